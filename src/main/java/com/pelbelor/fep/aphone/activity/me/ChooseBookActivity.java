/*
 * Lets the user pick one of eight grade and volume books and save it to the profile. Each button
 * carries a "grade_volume" tag string, and selectBook marks the matching button and parses the tag
 * into selectedGrade and selectedVolume. Request 125 loads availability; its answer disables
 * unavailable books and preselects the user's current one. Saving sends request 15, stores the
 * returned user, then sends request 61 for that book's data. Only after 61 succeeds are old
 * downloads cancelled, the download state reset and new downloads started before the screen
 * closes.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.common.BookStore;
import com.pelbelor.fep.aphone.common.Grade;
import com.pelbelor.fep.aphone.common.Volume;
import com.pelbelor.fep.aphone.download.DownloadState;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.entity.BookEnabledEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.util.BookDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

public class ChooseBookActivity extends BaseActivity implements RequestManager.RequestListener
{
	@ViewInject(R.id.tv_back)
	private TextView backButton;
	@ViewInject(R.id.btn_save)
	private Button saveButton;
	@ViewInject(R.id.btn_one)
	private Button oneButton;
	@ViewInject(R.id.btn_two)
	private Button twoButton;
	@ViewInject(R.id.btn_tree)
	private Button threeButton;
	@ViewInject(R.id.btn_four)
	private Button fourButton;
	@ViewInject(R.id.btn_five)
	private Button fiveButton;
	@ViewInject(R.id.btn_six)
	private Button sixButton;
	@ViewInject(R.id.btn_seven)
	private Button sevenButton;
	@ViewInject(R.id.btn_eight)
	private Button eightButton;
	@ViewInject(R.id.rl_loading)
	RequestLoadingView loadingView;
	/**
	 * Availability list from request 125; it stays null until that answer arrives with data.
	 */
	ArrayList<BookEnabledEntity> books;
	
	
	/**
	 * Both stay 0 until selectBook runs, and the save branch reads a grade of 0 as no selection.
	 */
	private int selectedGrade;
	private int selectedVolume;
	
	private List<Button> bookButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_choose_book_activity);
		ViewUtils.inject(this);
		setListeners();
		initViews();
	}

	@Override
	public void setListeners()
	{
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
		threeButton.setOnClickListener(this);
		fourButton.setOnClickListener(this);
		fiveButton.setOnClickListener(this);
		sixButton.setOnClickListener(this);
		sevenButton.setOnClickListener(this);
		eightButton.setOnClickListener(this);
		
		// Tags must be "<int>_<int>" strings: selectBook splits and parses them, and
		// markDisabledBooks compares them with grade_id+"_"+volume built the same way. They are
		// set here, before initViews, so they exist before any click or answer uses them.
		oneButton.setTag(Grade.GradeThree.getValue() + "_"+ Volume.VolumeFirst.getValue());
		twoButton.setTag(Grade.GradeThree.getValue() + "_" +Volume.VolumeSecond.getValue());
		threeButton.setTag(Grade.GradeFour.getValue() + "_" + Volume.VolumeFirst.getValue());
		fourButton.setTag(Grade.GradeFour.getValue() + "_" + Volume.VolumeSecond.getValue());
		fiveButton.setTag(Grade.GradeFive.getValue() + "_" + Volume.VolumeFirst.getValue());
		sixButton.setTag(Grade.GradeFive.getValue() + "_" +Volume.VolumeSecond.getValue());
		sevenButton.setTag(Grade.GradeSix.getValue() + "_" +Volume.VolumeFirst.getValue());
		eightButton.setTag(Grade.GradeSix.getValue() +"_"+ Volume.VolumeSecond.getValue());
	}

	@Override
	public void initViews()
	{
		
		// The fixed set of eight buttons that selectBook and markDisabledBooks walk.
		bookButtons = new ArrayList<Button>();
		bookButtons.add(oneButton);
		bookButtons.add(twoButton);
		bookButtons.add(threeButton);
		bookButtons.add(fourButton);
		bookButtons.add(fiveButton);
		bookButtons.add(sixButton);
		bookButtons.add(sevenButton);
		bookButtons.add(eightButton);
		
		loadingView.setOnReloadListener(new BookReloadListener(this));	
		executeRequest(RequestFactory.create(125), this);
		loadingView.showLoading("正在加载书本信息，请稍后...");
	}

	public void selectBook(String tag)
	{ 
		// Only the button whose tag equals the given string ends up selected. If none matches, all
		// are cleared, but the grade and volume are still parsed from the string.
		for(Button button : bookButtons)
		{
			if(tag.equals(button.getTag()))
			{
				button.setSelected(true);
			}
			else 
			{
				button.setSelected(false);
			}
		}
		
		// Example: "4_2" gives selectedGrade 4 and selectedVolume 2; a string that is not two ints
		// joined by an underscore throws here.
		String[] ids = tag.split("_");
		selectedGrade = Integer.parseInt(ids[0]);
		selectedVolume = Integer.parseInt(ids[1]);
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_one:
		case R.id.btn_two:
		case R.id.btn_tree:
		case R.id.btn_four:
		case R.id.btn_five:
		case R.id.btn_six:
		case R.id.btn_seven:
		case R.id.btn_eight:
			// Each book button's tag is a String set in setListeners, so the cast holds.
			selectBook((String)v.getTag());
			break;
		case R.id.btn_save:
			
		    int originGrade = OwnApplication.getUser().grade_id;
		    int originVolume = OwnApplication.getUser().volume;
		    
		    // When nothing is selected (the books did not load) or the selection equals the saved
		    // grade and volume, no request is sent and the screen just closes.
		    if(selectedGrade != 0 && (originGrade != selectedGrade || originVolume != selectedVolume))
		    {
				showLoadingDialog();
				executeRequest(RequestFactory.create(15, "grade_id", selectedGrade+"", selectedVolume+""), this);
		    }
		    else
		    {
		    	finish();
		    }
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData, ResponseResult result)
	{
		if (result.isSuccess())
		{
			switch (request.getRequestType())
			{
			case 15:
				hideLoadingDialog();
				UserEntity userEntity = (UserEntity) result.getData();
				// The new user must be stored first, because request 61 uses its grade_id and
				// volume, and the downloads below read them back from OwnApplication.
				OwnApplication.setUser(userEntity);
				executeRequest(RequestFactory.create(61,userEntity.grade_id,userEntity.volume), this);
				break;
			case 61:
				hideLoadingDialog();
				// Books for the new grade and volume are saved before any download for them
				// starts.
				BookStore.saveBooks((List) result.getData());

				showToast("更改信息成功");
				// Order matters: running downloads are cancelled, then the state is reset, then
				// downloads of types 1 and 2 for the new book are started.
				ResourceDownloader.cancelAll();
				
				DownloadState.reset();
				
				BookDownloader.create(OwnApplication.getUser().grade_id, OwnApplication.getUser().volume, 1).start();
				BookDownloader.create(OwnApplication.getUser().grade_id, OwnApplication.getUser().volume, 2).start();
				finish();
				break;
			
			case 125:
				loadingView.hideLoading();
				books = (ArrayList<BookEnabledEntity>)result.getData();
				if(books != null)
				{
					// Disabling runs before the selection, and selectBook does not check the
					// enabled state, so the user's current book is selected even when it is marked
					// unavailable.
					markDisabledBooks();
					this.initSelection();
				}
				
				/**
				 * 小延长点时间
				 */
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						hideLoadingDialog();
					}
				}, 500);
				break;
			default:
				break;
			}
		} else
		{
			// A refused answer is handled as a failed request.
			onRequestError(request, result.getMessage(), null);
		}
	}

	@Override
	public void onRequestError(Request request, String error, Exception exception)
	{
		hideLoadingDialog();
		showToast(error);
		switch (request.getRequestType())
		{
		// Only a failed or refused request 125 switches the page to the failure view. Every failure
		// shows a toast.
		case 125:
			this.loadingView.showFailure(error);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestCancelled(Request request)
	{
		hideLoadingDialog();
	}

	public static void start(Context context)
	{
		Intent intent = new Intent(context, ChooseBookActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * For each book with if_able 0, the button whose tag matches its grade and volume is disabled,
	 * made unclickable and given the unavailable background. Books with no matching button are
	 * ignored, and no button is re-enabled here.
	 */
	public void markDisabledBooks()
	{
		for(int i = 0; i < books.size(); i++)
		{
			BookEnabledEntity book = books.get(i);
			if(book.if_able == 0)
			{
				for(int j = 0; j < bookButtons.size(); j++)
				{
					if((bookButtons.get(j).getTag()).equals(book.grade_id+"_"+book.volume))
					{
						bookButtons.get(j).setEnabled(false);
						bookButtons.get(j).setClickable(false);
						bookButtons.get(j).setBackgroundResource(R.drawable.book_unenable_bg);
					}
				}
			}
		}
	}
	
	private void initSelection()
	{
		Collections.sort(books,new BookEnabledComparator(this));
		int grade = OwnApplication.getUser().grade_id;
		int volume = OwnApplication.getUser().volume;
		// Uses the saved profile values, so right after loading the selection equals the saved
		// grade and volume, and pressing save without a change just closes the screen.
		selectBook(grade + "_" +volume);
	}
}
