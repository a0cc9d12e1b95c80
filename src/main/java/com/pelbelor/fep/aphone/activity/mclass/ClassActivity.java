/*
 * Shows the current user's class ranking list. On creation it either asks a user with no class and
 * no message id to join a class, or sends request 25 for the user's class_id behind a loading
 * view. onRequestFinished puts the returned list into the rankings field, which RankingAdapter
 * reads on every call, and turns back on the pull-to-refresh that was off for the first load.
 * Pull-to-refresh sends the same request again. Failures go through onRequestError, which keeps
 * any list already shown.
 */
package com.pelbelor.fep.aphone.activity.mclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.GoldRankingEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.util.DialogUtil;
import com.pelbelor.refresh.autoload.PullToRefreshLayout;
import com.pelbelor.refresh.autoload.PullableListView;

import java.util.ArrayList;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

public class ClassActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, RequestManager.RequestListener
{
	@ViewInject(R.id.rl_refresh_view)
	PullToRefreshLayout refreshLayout;
	@ViewInject(R.id.pullable_list_view)
	private PullableListView listView;
	@ViewInject(R.id.rl_loading)
	RequestLoadingView loadingView;
	
	private RankingAdapter adapter;
	/**
	 * Starts empty so the adapter and the empty-state check work before any answer arrives;
	 * onRequestFinished replaces it with the returned list rather than adding to it.
	 */
	private List<GoldRankingEntity> rankings = new ArrayList<GoldRankingEntity>();
	
	@ViewInject(R.id.tv_back)
	private  TextView backButton;
	@ViewInject(R.id.tv_class_name)
	private TextView classNameText;
	ConfirmDialog dialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_main_ft);
        // Injection fills the annotated view fields, so it must run before setListeners and
        // initViews, which use them.
        ViewUtils.inject(this);
        this.setListeners();
        initViews();
    }

	@Override
    public void setListeners() 
    {
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
    }
    
    @Override
    public void initViews()
    {
		classNameText.setText(OwnApplication.getUser().class_name+"排行榜");
		findViewById(R.id.head_view).setBackgroundColor(getResources().getColor(R.color.common_title_bg_color));
    	listView.setCanLoadMore(false);//不显示尾部加载更多
    	
    	loadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
		loadingView.setOnReloadListener(new ClassReloadListener(this));
		
    	adapter = new RankingAdapter();
		listView.setAdapter(adapter);
		
		// The user counts as having no class only when both ids are 0; if only class_id is 0, the
		// request below is still sent with class_id 0.
		if(OwnApplication.getUser().class_id == 0 && OwnApplication.getUser().message_id == 0)
		{
			// The list is still empty here, so this shows the empty-state text behind the dialog.
			loadingView.showContentOrEmpty(rankings, "暂无排行信息");
			dialog = DialogUtil.showConfirmDialog
   			 (
   					 this,
   					 "你还没有加入任何班级，赶紧加入班级吧",
   					 new ClassDialogConfirmListener(this),
   					 new ClassDialogCancelListener(this)
   			);
		}
		else
		{
			loadingView.showLoading();
			// Pull-to-refresh stays off until the first answer; onRequestFinished turns it back
			// on.
			refreshLayout.setCanRefresh(false);
			executeRequest(RequestFactory.create(25, OwnApplication.getUser().class_id),this);
		}
		
    }
    
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_back:
				finish();
				break;
		}
		
	}
	
	public static void start(Context context)
	{
        Intent intent = new Intent(context, ClassActivity.class);
        context.startActivity(intent);
	}
	

	@Override
	public void onRefresh(PullToRefreshLayout v)
	{
		// The loading view is hidden because the pull header drives this reload, and refreshFinish
		// later closes it.
		loadingView.hideLoading();
		executeRequest(RequestFactory.create(25, OwnApplication.getUser().class_id),this);	
	}

	@Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) 
    {
		int req_id = request.getRequestType();
		if (result.isSuccess()) 
		{
			switch (req_id) 
			{				
				case 25:
					
					ArrayList<GoldRankingEntity> newRankings = (ArrayList<GoldRankingEntity>) result.getData();
					// A null payload keeps the previous rankings, so a refresh that returns
					// nothing does not clear the list.
					if(newRankings != null)
					{
						rankings = newRankings;
					}
					adapter.notifyDataSetChanged();
					// 0 closes the pull header as a success; onRequestError passes 1 for a
					// failure.
					refreshLayout.refreshFinish(0);
					refreshLayout.setCanRefresh(true);
					loadingView.showContentOrEmpty(rankings,"暂无排行信息");
					break;
					
				default:
					break;
			}
			
		} 
		else 
		{
			// A refused answer takes the same path as a transport error, with the server message
			// as the error text.
			this.onRequestError(request, result.getMessage(), null);
		}
    }

	@Override
	public void onRequestError(Request request, String error, Exception exception)
	{		
		this.hideLoadingDialog();
		loadingView.hideLoading();
		switch (request.getRequestType()) 
		{
			case 25:
				refreshLayout.refreshFinish(1);
				// Earlier rankings stay on screen after a failed reload; the failure view replaces
				// only an empty list, and type 25 failures show no toast.
				if(rankings == null || rankings.size() == 0)
					loadingView.showFailure();
				break;
			default:
				showToast(error);
				break;
		}
	}

    @Override
    public void onRequestCancelled(Request request) 
    {
    	this.hideLoadingDialog();
    }
    
    /**
     * Rows keep the server order, and the first three positions get medal badges instead of a
     * number.
     */
    public class RankingAdapter extends BaseAdapter
    {
		@Override
		public Object getItem(int index)
		{	
			return getEntity(index);
		}

		@Override
		public int getCount()
		{
			return rankings.size();
		}

		public GoldRankingEntity getEntity(int position)
		{
			return rankings.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{		
			RankingViewHolder holder;
			// When an old row view is passed in it is reused with its stored holder; a new row is
			// inflated and its holder injected only when there is none.
			if(view == null)
			{			
				view = LayoutInflater.from(ClassActivity.this).inflate(R.layout.class_main_ft_item, parent, false);
				holder = new RankingViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}
			else
			{
				holder = (RankingViewHolder) view.getTag();
			}
			
			GoldRankingEntity entity = getEntity(position);
			
			// Every branch sets the text, badge, score colour and weight, because a recycled row
			// may still carry a medal style from another position. For example, position 3 clears
			// any badge and shows "4" in normal black.
			switch(position)
			{
				case 0:
					holder.sortText.setText("");
					holder.sortText.setBackgroundResource(R.drawable.mclass_frist);
					holder.scoreText.setTextColor(getResources().getColor(R.color.common_txt_orange));
					holder.scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					break;
					
				case 1:
					holder.sortText.setText("");
					holder.sortText.setBackgroundResource(R.drawable.mclass_second);
					holder.scoreText.setTextColor(getResources().getColor(R.color.common_txt_orange));
					holder.scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					break;
					
				case 2:
					holder.sortText.setText("");
					holder.sortText.setBackgroundResource(R.drawable.mclass_third);
					holder.scoreText.setTextColor(getResources().getColor(R.color.common_txt_orange));
					holder.scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					break;
					
				default:
					holder.sortText.setText(""+(position+1));
					holder.sortText.setBackgroundResource(android.R.color.transparent);
					holder.scoreText.setTextColor(getResources().getColor(R.color.common_txt_black));
					holder.scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			holder.nameText.setText(entity.user_name);
			// An empty or null image_url falls back to the bundled default head image.
			if(!TextUtils.isEmpty(entity.image_url))
				holder.headImage.setImageURI(AvatarUrlUtil.getUri(entity.image_url));
			else
				holder.headImage.setImageURI(AvatarUrlUtil.getResourceUri(R.drawable.default_head));
			// Integer division drops the remainder, so a gold_value of 250 shows 2 and 99 shows 0.
			holder.scoreText.setText(String.valueOf(entity.gold_value/100));//整除100
			
			return view;
		}

    	public class RankingViewHolder
    	{
    		@ViewInject(R.id.tv_sort)
    		private TextView sortText;
    		@ViewInject(R.id.iv_head)  
    		private SimpleDraweeView headImage;
    		@ViewInject(R.id.tv_name)
    		private TextView nameText;
    		@ViewInject(R.id.tv_score) 
    		private TextView scoreText;
    	}
    }
}
