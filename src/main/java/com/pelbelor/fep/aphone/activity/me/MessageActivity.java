/*
 * Shows the user's messages, keeping a local copy through MessageDao and adding to it from the
 * server. On start, up to 20 stored messages are shown, and request 10 asks for messages after the
 * first one's add_time, or for a first batch when nothing is stored. Pull-to-refresh repeats
 * request 10. Reaching the end of the list reads the next 20 stored messages, and when fewer than
 * 20 come back, request 11 asks the server for older ones. Both answers are saved to the database
 * and added to the messages list the adapter reads: request 10 results at the front, request 11
 * results at the end.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.db.MessageDao;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.refresh.autoload.PullToRefreshLayout;
import com.pelbelor.refresh.autoload.PullableListView;

import java.util.ArrayList;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

public class MessageActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener, RequestManager.RequestListener
{
	@ViewInject(R.id.tv_back)
	private View backButton;
	@ViewInject(R.id.rl_refresh_view)
	PullToRefreshLayout refreshLayout;
	@ViewInject(R.id.pullable_list_view)
	private PullableListView listView;
	@ViewInject(R.id.rl_loading)
	RequestLoadingView loadingView;
	
	private MessageDao messageDao;
	private MessageAdapter adapter;
	
	private int page = 1;
	/**
	 * Request 10 answers are inserted at index 0, and request 11 answers and stored pages are
	 * appended, so index 0 supplies the refresh cursor and the last index the load-more cursor.
	 */
	List<MessageEn> messages = new ArrayList<MessageEn>();
	
	
	public static MessageActivity newInstance()
	{
		return new MessageActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_message_activity);
		ViewUtils.inject(this);
		this.setListeners();
		initViews();
	}

@Override
public void initViews() 
	{
	   messageDao = MessageDao.getInstance();
	   
       loadingView.setOnReloadListener(new MessageReloadListener(this));
    	
       adapter = new MessageAdapter();
       listView.setAdapter(adapter);
       
	   this.loadMessages(); 
	}

	@Override
	public void setListeners()
	{
		backButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}
	
	private void loadMessages()
	{
       // First stored page of up to 20 items, with 0 as the starting cursor.
       messages = messageDao.getMessages(0L, 20);
      
       if(messages != null && messages.size() > 0)
       {
    	   // A short first page means the database has no more, so load-more is turned off until a
    	   // successful request 10 turns it back on.
    	   if(messages.size() != 20)
    	   {
    		   listView.setCanLoadMore(false);  
    	   }
    	   adapter.notifyDataSetChanged();
    	   // Refresh stays off while the first request runs; both the answer and the error path
    	   // turn it back on.
    	   refreshLayout.setCanRefresh(false);
    	   loadingView.showLoading("消息获取中，请稍后...");
    	   executeRequest(RequestFactory.create(10,1,messages.get(0).getAdd_time()), this);
       }
       else
       {
    	   refreshLayout.setCanRefresh(false);
    	   loadingView.showLoading("消息获取中，请稍后...");
    	   // Replaces a possible null from getMessages so the later size checks and addAll work.
    	   messages = new ArrayList<MessageEn>();
    	   // Integer.MAX_VALUE is the cursor used whenever the list is empty, here and in onLoad
    	   // and onRefresh.
    	   executeRequest(RequestFactory.create(10,2,Integer.MAX_VALUE), this);
       }
	}
	@Override
	public void onLoad(PullableListView listView)
	{
		if(messages == null || messages.size() == 0)
		{
			executeRequest(RequestFactory.create(10,2,Integer.MAX_VALUE), this);
		}
		else
		{
		 // The cursor is the add_time of the last shown message, so the stored page continues
		 // after it.
		 List<MessageEn> storedPage = messageDao.getMessages(messages.get(messages.size() - 1).getAdd_time(), 20);
		
		 // A full page of 20 means the database may hold more, so loading finishes without
		 // contacting the server.
		 if(storedPage.size() == 20)
		 {
			//数据库
			 messages.addAll(storedPage);
			 adapter.notifyDataSetChanged();
			 this.listView.finishLoading(0);
		 }	
		 else
		 {
			//服务器 
			 messages.addAll(storedPage);
			 adapter.notifyDataSetChanged();
			 // The cursor is read after addAll, so it covers the stored rows just added. Example:
			 // with 20 shown and 7 more stored, the list grows to 27 rows and request 11 starts
			 // from the 27th row's time. The footer stays open until the answer or the error calls
			 // finishLoading.
			 executeRequest(RequestFactory.create(11, 2, messages.get(messages.size() - 1).getAdd_time()), this); 
			 
		 }
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout v)
	{
		if(messages == null || messages.size() == 0)
		{
			executeRequest(RequestFactory.create(10,2,Integer.MAX_VALUE),this);
		}
		else
		{
			// The cursor is the first shown message, matching how request 10 answers are inserted
			// at the front.
			executeRequest(RequestFactory.create(10,1,messages.get(0).getAdd_time()),this);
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
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
   
	@Override
    protected void onResume()
    {
        super.onResume();
    }


	public static void start(Context context)
	{
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData, ResponseResult result)
	{
		int req_id = request.getRequestType();
	
		if (result.isSuccess()) 
		{
			switch (req_id) 
			{	
				case 10:
					ArrayList<MessageEn> newMessages = (ArrayList<MessageEn>) result.getData();
					// With nothing listed, onLoad sends type 10 too, so its load ends here.
					if(messages.size() == 0)
					{
						listView.finishLoading(0);
					}
					if(newMessages != null && newMessages.size() > 0)
					{
						try
						{
							// A database failure is only printed; the new messages are still shown
							// but not stored.
							messageDao.saveOrUpdateAll(newMessages);
						}
						catch (DbException e)
						{
							e.printStackTrace();
						}
						messages.addAll(0,newMessages);
						showToast("更新了"+newMessages.size()+"条新消息");
					}
					// Load-more is turned on after every successful request 10, even when
					// loadMessages turned it off for a short first page.
					listView.setCanLoadMore(true);
					refreshLayout.refreshFinish(0);
					refreshLayout.setCanRefresh(true);
					loadingView.showContentOrEmpty(messages,"暂无消息");
					adapter.notifyDataSetChanged();
					break;
					
				case 11:
					ArrayList<MessageEn> olderMessages = (ArrayList<MessageEn>) result.getData();
					// A null or empty answer means no older messages, so load-more stays off until
					// the next successful request 10.
					if(olderMessages != null && olderMessages.size() != 0)
					{
						try
						{
							messageDao.saveOrUpdateAll(olderMessages);
						}
						catch (DbException e)
						{
							e.printStackTrace();
						}
						messages.addAll(olderMessages);
						adapter.notifyDataSetChanged();
					}
					else
					{
						listView.setCanLoadMore(false);
					}
					// Called on both branches so the list footer always closes.
					listView.finishLoading(0);
					break;
					
				default:
					break;
			}
			
		} 
		else 
		{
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
		   	case 10:
		   		// Refresh is turned back on after a failure as well, so a failed first load can be
		   		// retried by pulling. Type 10 and 11 failures show no toast.
		   		refreshLayout.setCanRefresh(true);
		   		refreshLayout.refreshFinish(1);
		   		if(messages == null || messages.size() == 0)
		   		{
		   			// With nothing listed, a type 10 sent from onLoad is still holding the footer
		   			// open, so the footer is closed as failed here.
		   			listView.finishLoading(1);
		   			loadingView.showFailure("请求消息失败");
		   		}
		   		break;
		   		
		   	case 11:
		   		listView.finishLoading(1);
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
	 * Reads the activity's messages field on every call, so a list replaced in loadMessages shows
	 * after notifyDataSetChanged.
	 */
	public class MessageAdapter extends BaseAdapter
	{
		@Override
		public Object getItem(int index)
		{
			return getMessage(index);
		}

		@Override
		public int getCount()
		{
			return messages.size();
		}

		public MessageEn getMessage(int position)
		{
			return messages.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			MessageViewHolder holder;
			if(view == null)
			{
				// Inflated with a null parent, so the row root's layout_ attributes are ignored.
				view = LayoutInflater.from(mContext).inflate(R.layout.me_message_activity_item, null);
				holder = new MessageViewHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}
			else
			{
				holder = (MessageViewHolder) view.getTag();
			}	
			MessageEn entity = getMessage(position);
			
			// is_read 0 shows the unread dot and any other value hides it, which also clears the
			// dot on recycled rows.
			if(entity.getIs_read() == 0)
			{
				holder.redDot.setVisibility(View.VISIBLE);
	
			}
			else
			{
				holder.redDot.setVisibility(View.GONE);
			}
			
			holder.titleText.setText(entity.getTitle());
			holder.timeText.setText(entity.getAdd_time_str());
			holder.contentText.setText(entity.getContent());
			// A new listener is bound on every bind, so a recycled row always acts on its current
			// message.
			view.setOnClickListener(new MessageItemClickListener(this, entity));
			return view;
		}
		
		/**
		 * If markAsRead throws, notifyDataSetChanged is skipped and the row keeps its current dot.
		 */
		void markRead(MessageEn entity)
		{
			try
			{
				messageDao.markAsRead(entity);
				notifyDataSetChanged();
			}
			catch (DbException e)
			{
				e.printStackTrace();
			}
		}
		
		public class MessageViewHolder
		{
			@ViewInject(R.id.red_dot)
			ImageView redDot;
			@ViewInject(R.id.txt_msg_title)
			TextView titleText;
			@ViewInject(R.id.txt_msg_time)
			TextView timeText;
			@ViewInject(R.id.message)
			TextView contentText;
			@ViewInject(R.id.linear)
			View container;
		}
	}


}
