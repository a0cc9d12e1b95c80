/*
 * Shows the leaderboard for one spoken scene test: a header with the user's best score and a
 * ranked list whose rows each have a control that plays a sequence of recorded segments. The scene
 * arrives as an Intent extra (see start), and loadScene reads the user's locally saved result and
 * sends a request. onRequestFinished then fills the header texts, decides whether the header plays
 * local files or server audio, and fills billboardItems for BillboardAdapter. Playback goes
 * through one shared AudioPlayer: playAll and playItem set totalMillis and hand a path list to
 * playSegments or playSegmentsFrom, which chain segments by starting the next one from each
 * completion callback. playingIndex, playingArc, playedMillis and totalMillis are shared by these
 * methods, onClick, togglePlayback and getView, which redraws the playing row's arc from them.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.dao.SceneResultManager;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.BillboardSceneEntity;
import com.pelbelor.fep.aphone.entity.BillboardSceneItemEntity;
import com.pelbelor.fep.aphone.entity.SceneEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.CacheCleaner;

import java.util.ArrayList;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

/**
 * <p>
 * <b>场景测试排行榜</b>
 * </p>
 * 
 */

public class SpeakingSceneBillboardActivity extends BaseActivity implements RequestManager.RequestListener
{
	/**
	 * Backing list for BillboardAdapter; it starts empty and is filled from the response's
	 * rank_list, so adapter positions equal indexes here.
	 */
	private ArrayList<BillboardSceneItemEntity> billboardItems = new ArrayList<BillboardSceneItemEntity>();
	private BillboardAdapter adapter;

	private SpokenSceneEntity sceneEntity;
	private SceneResultEntity sceneResult;
	private BillboardSceneEntity billboardEntity;
	/**
	 * Built in loadScene from em_sentence_results, one entry per sentence; each path has the span
	 * at the same index in topAudioSpanTimes.
	 */
	private ArrayList<String> topScorePaths;
	private ArrayList<Integer> topAudioSpanTimes;

	int playingIndex = -1; // 正在播放的Index,-1:没有播放;-2:播放头部的音频
	/**
	 * Starts true and is recomputed only when the response has audio; while true, the header plays
	 * the local topScorePaths instead of the server's audio_url list.
	 */
	private boolean hasMyBest = true;
	/**
	 * Set true in loadScene when local top-score files are listed, then overwritten by the
	 * response depending on whether the server sent any audio_url entries.
	 */
	private Boolean hasAudio = false;
	int playedMillis = 0;// 当前段之前已播放的时长
	int totalMillis = 0;// 总时长
	/**
	 * Shared singleton from AudioPlayer.getInstance(); onDestroy stops and releases it.
	 */
	com.pelbelor.fep.aphone.util.AudioPlayer player;
	/**
	 * The arc of the header or of the row now playing; completion callbacks draw progress on it,
	 * and stopPlayer resets its icon before another starts.
	 */
	ProgressArc playingArc;
	private AudioPlayer.PlayerListener playerListener;
	@ViewInject(R.id.lv_billboard_list) private ListView billboardList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaking_billboard_activity);
		ViewUtils.inject(this);
		// loadScene runs before setupViews, so sceneEntity and sceneResult are already set when
		// setupHeader reads them to fill the header.
		loadScene();
		setupViews();
	}

	@Override
	public void setupViews()
	{
		player = AudioPlayer.getInstance();
		playerListener = new AudioPlayer.PlayerListener() {
			@Override
			public void onPrepared(MediaPlayer mp)
			{
			}

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Redraws the rows so getView can move the playing row's arc to its new progress.
				adapter.notifyDataSetChanged();
			}
		};
		player.setListener(playerListener);

		backView.setOnClickListener(this);

		// Inflated with the list as parent but not attached, so its layout params fit the list;
		// addHeaderView then puts it above the rows.
		View header = getLayoutInflater().inflate(R.layout.speaking_billboard_header, billboardList, false);
		setupHeader(header);
		billboardList.addHeaderView(header);

		adapter = new BillboardAdapter();
		billboardList.setAdapter(adapter);
	}
	
	@ViewInject(R.id.tv_back) private TextView backView;
	@ViewInject(R.id.sdv_billbord_image) private SimpleDraweeView imageView;
	@ViewInject(R.id.sdv_billbord_header_icon) private SimpleDraweeView headerIconView;
	@ViewInject(R.id.ib_billbord_header_icon) private ProgressArc headerPlayArc;
	@ViewInject(R.id.tv_billbord_header_sort) private TextView headerSortView;
	@ViewInject(R.id.tv_billbord_header_score) private TextView headerScoreView;
	@ViewInject(R.id.v_billbord_header_cutline) private View cutlineView;
	@ViewInject(R.id.tv_billbord_header_tips) private TextView headerTipsView;

	private void setupHeader(View header)
	{
		// Binds the header's views into this activity's fields, which is why those fields hold
		// views from the header layout and not the content layout.
		ViewUtils.inject(this, header);

		headerPlayArc.setIntervalDP(0);
		headerPlayArc.setLineWidthDP(2);

		if (sceneEntity != null)
		{
			imageView.setImageURI(Uri.parse(sceneEntity.image_url));
		}

		if (!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url))
		{
			headerIconView.setImageURI(AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url));
		}

		// A local result means there is a local top score to show; without one, only the tips text
		// shows until the response replaces the header.
		if (sceneResult != null)
		{ // 显示最高分
			headerScoreView
					.setText(Html.fromHtml("最高分<br><b><font color=\"#FF6C00\"><big>" + sceneResult.top_score / 100 + "</big>分</font></b>"));
			headerPlayArc.setForegroundResource(R.drawable.forum_btn_play);
		}
		else
		{
			headerTipsView.setVisibility(View.VISIBLE);
		}
		// The cut line and beat-rate text stay hidden until the response supplies a beat_rate.
		cutlineView.setVisibility(View.GONE);
		headerSortView.setVisibility(View.GONE);

		// 添加监听
		headerPlayArc.setOnClickListener(this);
		headerScoreView.setOnClickListener(this);
		headerSortView.setOnClickListener(this);
	}

	@Override
	public void loadScene()
	{
		// Same key that start uses; without this extra no local result is read and no request is
		// sent, so the list stays empty.
		sceneEntity = (SpokenSceneEntity) getIntent().getSerializableExtra("lessonEntity");
		if(sceneEntity!=null){
			sceneResult = SceneResultManager.getInstance().getResult(sceneEntity.scene_id, OwnApplication.getUserId());
			// Only a saved result with at least one top-score path counts as local audio; every
			// other case leaves hasAudio false.
			if (sceneResult!=null && sceneResult.top_score_paths!=null && !sceneResult.top_score_paths.isEmpty())
			{
				topScorePaths = new ArrayList<String>();
				topAudioSpanTimes = new ArrayList<Integer>();
				for (SceneEmSentenceEntity emEntity : sceneResult.em_sentence_results)
				{
					topScorePaths.add(emEntity.top_score_path);
					topAudioSpanTimes.add(emEntity.top_audio_span_time);
				}
				hasAudio = true;
			}
			else
			{
				hasAudio = false;
			}
			// Request type 116 is matched by case 116 in onRequestFinished.
			Request request = RequestFactory.create(116, sceneEntity.scene_id);
			executeRequest(request, this);
		}
	}

	@Override
	public void onPause()
	{
		player.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		player.stop();
		player.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_back:
			finish();
			break;
		case R.id.ib_billbord_header_icon:
			// Header taps do nothing until hasAudio is true, which needs local paths or, after the
			// response, server audio.
			if (hasAudio)
			{ // 服务器有音频
				if (playingIndex == -2) // 播放过,则暂停或继续
				{
					togglePlayback();
				}
				else
				{
					playAll(v);
				}
			}
			break;
		case R.id.tv_billbord_header_score: // 跳转至我的最高成绩页面
		case R.id.tv_billbord_header_sort:
			// Opens the detail page only when the header is backed by local top-score recordings.
			if (hasAudio && hasMyBest)
			{
				SpeakingSceneEmResultActicity.start(this, sceneResult, false);
			}
			break;
		case R.id.ib_billboard_icon:
			// The tag is the row position set in getView, so it equals playingIndex when the same
			// row is tapped again.
			Integer index = (Integer) v.getTag();
			if (playingIndex == index)
			{
				togglePlayback();
			}
			else
			{
				playItem(v);
			}
			break;
		}
	}

	// play the header's recording
	private void playAll(View v)
	{
		// Stops any current playback and restores its play icon before the header takes over
		// playingIndex.
		stopPlayer();
		playingIndex = -2;
		if (hasMyBest)
		{
			totalMillis = 0;
			// totalMillis is the sum of all segment spans, e.g. spans 3000 and 2500 give 5500;
			// getView divides played time by it.
			for (int index = 0; index < topAudioSpanTimes.size(); index++)
			{
				totalMillis += topAudioSpanTimes.get(index);
			}
			playSegmentsFrom(v, topScorePaths, 0);
		}
		else
		{
			totalMillis = 0;
			for (int index = 0; index < billboardEntity.audio_span_time.size(); index++)
			{
				totalMillis += billboardEntity.audio_span_time.get(index);
			}
			playSegments(v, billboardEntity.audio_url, billboardEntity.audio_span_time, 0);
		}
	}

	// click one item to play
	private void playItem(View v)
	{
		// Resets the previously playing arc so only one control shows the pause icon.
		stopPlayer();
		Integer index = (Integer) v.getTag();
		if (index == null)
		{
			return;
		}
		else
		{
			playingIndex = index;
			totalMillis = 0;
			// The row's audio_span_time and audio_url are used as parallel lists, one span per
			// segment path.
			ArrayList<Integer> audioSpanTimes = (ArrayList<Integer>) billboardItems.get(index).audio_span_time;
			for (int i = 0; i < audioSpanTimes.size(); i++)
			{
				totalMillis += audioSpanTimes.get(i);
			}
			playSegments(v, (ArrayList<String>)billboardItems.get(index).audio_url, audioSpanTimes, 0);
		}

	}

	/**
	 * audioPaths:语音文件路径
	 * audioSpanTimes:每段的时长
	 * startIndex:播放开始的Index
	 */
	final void playSegments(final View v, final ArrayList<String> audioPaths, final ArrayList<Integer> audioSpanTimes, final int startIndex)
	{
		// The view passed in must be a ProgressArc; the chain keeps drawing on it through
		// playingArc.
		playingArc = (ProgressArc) v;
		playingArc.setForegroundResource(R.drawable.forum_btn_pause);
		playedMillis = 0;
		// playedMillis is the time already covered by earlier segments, e.g. startIndex 2 with
		// spans 3000, 2500, 4000 gives 5500.
		if (startIndex > 0)
		{
			for (int i = 0; i < startIndex; i++)
			{
				playedMillis += audioSpanTimes.get(i);
			}
		}
		// Every segment but the last starts the next one from its completion callback, so the
		// whole list plays as one recording.
		if (startIndex < audioPaths.size() - 1)
		{
			player.play(audioPaths.get(startIndex), new com.pelbelor.fep.aphone.util.AudioPlayer.PlayerListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
				}

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Fills the arc when a segment ends, just before the next segment starts.
					playingArc.setProgress(1.0f, true);
					playSegments(v, audioPaths, audioSpanTimes, startIndex + 1);
				}

			}, audioSpanTimes.get(startIndex));
		}
		else
		{
			// 最后一段播放
			player.play(audioPaths.get(startIndex), new com.pelbelor.fep.aphone.util.AudioPlayer.PlayerListener() {

				@Override
				public void onPrepared(MediaPlayer mp)
				{
				}

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// After the last segment the icon goes back to play and playedMillis returns
					// to 0 for the next run.
					playingArc.setProgress(1.0f, true);
					playingArc.setForegroundResource(R.drawable.forum_btn_play);
					playedMillis = 0;
				}

			}, audioSpanTimes.get(startIndex));
		}
	}

	Thread playThread;

	/**
	 * 播放从 startIndex 起的音频,从一开始动画
	 */
	private void playSegmentsFrom(final View v, final ArrayList<String> audioPaths, final int startIndex)
	{
		// Works like playSegments but reads spans from topAudioSpanTimes and does not pass a span
		// to player.play.
		playingArc = (ProgressArc) v;
		playingArc.setForegroundResource(R.drawable.forum_btn_pause);
		playedMillis = 0;
		if (startIndex > 0)
		{
			for (int i = 0; i < startIndex; i++)
			{
				playedMillis += topAudioSpanTimes.get(i);
			}
		}
		// Same chaining rule as playSegments: each non-final segment's completion starts
		// startIndex + 1.
		if (startIndex < audioPaths.size() - 1)
		{
			player.play(audioPaths.get(startIndex), new com.pelbelor.fep.aphone.util.AudioPlayer.PlayerListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
				}

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					playingArc.setProgress(1.0f, true);
					playSegmentsFrom(v, audioPaths, startIndex + 1);
				}

			});
		}
		else
		{
			// 最后一段播放
			player.play(audioPaths.get(startIndex), new com.pelbelor.fep.aphone.util.AudioPlayer.PlayerListener() {
				@Override
				public void onPrepared(MediaPlayer mp)
				{
				}

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// On the final segment the arc is filled and reset to play, and resumeOffset
					// is cleared so a replay starts from the first segment.
					playingArc.setProgress(1.0f, true);
					playingArc.setForegroundResource(R.drawable.forum_btn_play);
					resumeOffset = 0;
					playedMillis = 0;
				}
			});
		}
	}

	private void stopPlayer()
	{
		// The shared player is stopped before the arc is reset, so its current run ends first.
		player.stop();
		// The stopped arc (header or row) gets its play icon back.
		if (playingArc != null)
		{
			playingArc.setForegroundResource(R.drawable.forum_btn_play);
		}
	}

	int resumeOffset = 0;

	private void togglePlayback()
	{
		// A tap on the control that is playing pauses it; a tap on a paused or finished one
		// continues or restarts it.
		if (player.isPlaying())
		{
			player.pause(); // 暂停当前播放
		}
		else
		{
			// 已播放完毕则重新播放
			if (player.getState().equals(AudioPlayer.PlayerState.MEDIA_FINISHED)){
				// A finished header run restarts from resumeOffset on the same source playAll
				// chose; a finished row restarts from its first segment.
				if (playingIndex == -2)
				{
					if (hasMyBest)
					{
						totalMillis = 0;
						for (int index = 0; index < topAudioSpanTimes.size(); index++)
						{
							totalMillis += topAudioSpanTimes.get(index);
						}
						playSegmentsFrom(playingArc, topScorePaths, resumeOffset);
					}
					else
					{
						totalMillis = 0;
						for (int index = 0; index < billboardEntity.audio_span_time.size(); index++)
						{
							totalMillis += billboardEntity.audio_span_time.get(index);
						}
						playSegments(playingArc, billboardEntity.audio_url, billboardEntity.audio_span_time, resumeOffset);
					}
				}
				else if (playingIndex != -1)
				{
					ArrayList<Integer> audioSpanTimes = (ArrayList<Integer>) billboardItems.get(playingIndex).audio_span_time;
					ArrayList<String> audioPaths = (ArrayList<String>) billboardItems.get(playingIndex).audio_url;
					playSegments(playingArc, audioPaths, audioSpanTimes, 0);
				}
			}
			// Runs in every non-playing case, including right after a restart, to continue the
			// player.
			player.resume(); // 继续当前播放
		}
	}

	/**
	 * Puts the scene under the key that loadScene reads, so this is the way to open the screen
	 * with data.
	 */
	public static void start(Context context, SpokenSceneEntity scene)
	{
		Intent intent = new Intent(context, SpeakingSceneBillboardActivity.class);
		intent.putExtra("lessonEntity", scene);
		context.startActivity(intent);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData, ResponseResult response)
	{
		// On a failed response nothing is shown, but the loading dialog below is still hidden.
		if (response.isSuccess())
		{
			switch (request.getRequestType())
			{
			case 116:
				billboardEntity = (BillboardSceneEntity) response.getData();
				if (billboardEntity != null)
				{
					// With no server audio the header falls back to the tips text and a
					// transparent play icon, and header taps are ignored.
					if (billboardEntity.audio_url == null || billboardEntity.audio_url.size() == 0)
					{
						hasAudio = false;
						headerScoreView.setVisibility(View.GONE);
						cutlineView.setVisibility(View.GONE);
						headerSortView.setVisibility(View.GONE);
						headerTipsView.setVisibility(View.VISIBLE);
						headerPlayArc.setForegroundResource(R.color.transparent);
					}
					else
					{
						// Server audio makes the header show the server score and beat rate,
						// replacing the local score set in setupHeader.
						hasAudio = true;
						headerScoreView.setText(Html.fromHtml("最高分<br><b><font color=\"#FF6C00\"><big>" + billboardEntity.score / 100
								+ "</big>分</font></b>"));
						// Keeps only the text before the first dot, e.g. "87.5" becomes "87" and
						// "90" stays "90".
						String beatRate = billboardEntity.beat_rate.indexOf(".") < 0 ? billboardEntity.beat_rate
								: billboardEntity.beat_rate.substring(0, billboardEntity.beat_rate.indexOf("."));
						headerSortView.setText(Html.fromHtml("击败了<br><b><font color=\"#FF6C00\"><big>"
								+ beatRate + "%</big>的同学</font></b>"));
						headerScoreView.setVisibility(View.VISIBLE);
						cutlineView.setVisibility(View.VISIBLE);
						headerSortView.setVisibility(View.VISIBLE);
						headerTipsView.setVisibility(View.GONE);
						headerPlayArc.setForegroundResource(R.drawable.forum_btn_play);

						//判断最高成绩音频是否缺失
						if (sceneResult != null && sceneResult.top_score == billboardEntity.score)
						{
							// The header plays the local recordings only when the local top score
							// equals the server score and there are local files and every one still
							// exists. Otherwise hasMyBest is false and the server's audio_url list is
							// played.
							hasMyBest = topScorePaths != null && topScorePaths.size() > 0;
							if(topScorePaths != null && topScorePaths.size()>0){
								for(String path : topScorePaths){    //一个本地没有就从服务器下最高分
									if(!CacheCleaner.fileExists(path)){
										hasMyBest = false;
										break;
									}
								}
							}
						}
						else
						{
							hasMyBest = false;
						}
					}
					// The rank list is added whether or not audio exists, and the adapter is told
					// to redraw the rows.
					billboardItems.addAll(billboardEntity.rank_list);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
		hideLoadingDialog();
	}

	@Override
	public void onRequestError(Request request, String responseMsg, Exception e)
	{
		// Errors and cancellations both hide the dialog and show the same toast.
		hideLoadingDialog();
		ObjectUtils.showToast(SpeakingSceneBillboardActivity.this, "网络请求失败");
	}

	@Override
	public void onRequestCancelled(Request request)
	{
		hideLoadingDialog();
		ObjectUtils.showToast(SpeakingSceneBillboardActivity.this, "网络请求失败");

	}

	/**
	 * Draws one row per billboardItems entry; all play taps go to the activity's onClick, which
	 * finds the row by the arc's tag.
	 */
	class BillboardAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return billboardItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return billboardItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder;
			// Recycled rows reuse their ItemHolder from the view tag, so injection and the click
			// listener are set up once per inflated row.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.speaking_billboard_item, parent, false);
				holder = new ItemHolder();
				ViewUtils.inject(holder, convertView);
				holder.playArc.setOnClickListener(SpeakingSceneBillboardActivity.this);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}
			holder.bindItem((BillboardSceneItemEntity) getItem(position));
			// The tag is set on every bind because a recycled arc may now stand for another
			// position.
			holder.playArc.setTag(position);
			// A recycled view can show the playing row, so playingArc is pointed at this row's arc
			// each time it is bound.
			if(position == playingIndex){  //正在播的  设置状态
	        	playingArc = holder.playArc;
	        	holder.playArc.setStyle(0);
	        	// Progress is played time over total, e.g. playedMillis 3000 plus position 1000
	        	// over totalMillis 5500 is about 0.73.
	        	playingArc.setProgress(((float)(playedMillis + player.getCurrentPosition())) / totalMillis,false);
	        }else{
	        	// Rows other than the one playing get style -1 so a reused view does not keep
	        	// another row's playing look.
	        	holder.playArc.setStyle(-1);
	        }
			return convertView;
		}

		private class ItemHolder
		{
			@ViewInject(R.id.ib_billboard_icon) private ProgressArc playArc;
			@ViewInject(R.id.tv_billboard_ranking) private TextView rankView;
			@ViewInject(R.id.tv_billboard_score) private TextView scoreView;
			@ViewInject(R.id.tv_billboard_date) private TextView dateView;
			@ViewInject(R.id.tv_billboard_name) private TextView nameView;
			@ViewInject(R.id.tv_billboard_prise) private TextView praiseView;
			@ViewInject(R.id.sdv_billboard_icon) private SimpleDraweeView iconView;

			public void bindItem(BillboardSceneItemEntity entity)
			{
				rankView.setText(entity.sort+"");
				// Ranks 1 to 3 (sort below 4) are orange; the rest are green.
				if(entity.sort < 4){
					//橙色
					rankView.setTextColor(getResources().getColor(R.color.common_txt_orange));
				}else{
					//绿色
					rankView.setTextColor(getResources().getColor(R.color.common_txt_green));
				}
				// Every bind resets the arc to the play icon and the same drawing sizes as the
				// header arc.
				playArc.setForegroundResource(R.drawable.forum_btn_play);
				playArc.setIntervalDP(0);
				playArc.setLineWidthDP(2);

				nameView.setText(entity.user_name);
				dateView.setText(entity.test_time_str);
				scoreView.setText(Html.fromHtml("<big>" + entity.score / 100 + "</big>分"));
				iconView.setImageURI(Uri.parse(entity.image_url));
				praiseView.setText(String.valueOf(entity.praise_count));
				praiseView.setSelected(entity.if_has_praise == 1);
				praiseView.setTag(entity);
				// The tag holds the bound entity, so a recycled view changes the item it now shows
				// and not the one it was first built for.
				praiseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// 切换点赞状态
						BillboardSceneItemEntity item = (BillboardSceneItemEntity) v.getTag();
						// Flips the flag and moves the count by one, e.g. 5 unliked becomes 6
						// liked; only the in-memory item and this view change.
						item.if_has_praise = (item.if_has_praise == 1 ? 0 : 1);
						item.praise_count += (item.if_has_praise == 1 ? 1 : -1);
						((TextView) v).setText(String.valueOf(item.praise_count));
						v.setSelected(item.if_has_praise == 1);
					}
				});
			}
		}

	}
}
