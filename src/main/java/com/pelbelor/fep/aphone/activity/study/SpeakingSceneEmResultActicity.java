/*
 * Shows the scored result of an immersive spoken-scene practice: it reads a SceneResultEntity from
 * the launching intent, loads the scene's sentences from LessonDao and copies each sentence's
 * recorded attempt into them. It can show either the last attempt or the best one. A header shows
 * the star rating, and each list row shows a sentence with its words colored by score and an
 * average score badge. Tapping a row plays that recording, and SceneAudioCallback drives the row's
 * progress bar. The share button serializes the per-sentence scores to JSON and encodes them into
 * a share URL. loadData must run before initViews, because the header and the adapter read the
 * state it fills.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.dao.SpokenSceneManager;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.PCWord;
import com.pelbelor.fep.aphone.entity.ResultShareEntity;
import com.pelbelor.fep.aphone.entity.SceneEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.ScoreLogger;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.fep.aphone.util.SimpleShareListener;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zhl.common.share.ShareUtils;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.ObjectUtils;

/**
 * 功能：沉浸结果界面
 */
public class SpeakingSceneEmResultActicity extends BaseActivity {

	@ViewInject(R.id.lv_results)
	private ListView listView;
	@ViewInject(R.id.rb_speaking_stars)
	private RatingBar ratingBar;
	@ViewInject(R.id.iv_image)
	private ImageView imageView;
	@ViewInject(R.id.tv_share)
	private TextView shareView;
	@ViewInject(R.id.tv_back)
	private TextView backView;

	/**
	 * Filled from the "result" intent extra in loadData; the scene id, scores and star rating all
	 * come from here.
	 */
	SceneResultEntity sceneResult;
	AudioPlayer audioPlayer;
	Thread playThread;

	/**
	 * True selects the last attempt and false selects the top attempt; it defaults to true when
	 * the extra is absent.
	 */
	private boolean showLast;
	private AudioPlayer.PlayerListener playCallback;
	private UMShareListener shareListener;
	/**
	 * The adapter index (header excluded) of the sentence being played, or -1 when none is
	 * playing; DelayedPlayRunnable sets it and SceneAudioCallback.onCompletion clears it.
	 */
	int playingIndex = -1;
	/**
	 * The progress bar of the row that is playing; bindItem reassigns it when the playing row is
	 * rebound, because ListView recycles row views.
	 */
	ProgressBar playingProgressBar = null;
	/**
	 * Backs the adapter; loadData overwrites each entry's last_* fields with either last or top
	 * attempt data, so the rest of the class only reads last_*.
	 */
	ArrayList<SpokenSceneSentenceEntity> sentences = new ArrayList<SpokenSceneSentenceEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaking_em_result_acticity);
		ViewUtils.inject(this);

		loadData();
		initViews();
	}

	@Override
	public void loadData() {
		sceneResult=(SceneResultEntity)getIntent().getSerializableExtra("result");
		showLast = getIntent().getBooleanExtra("isShowLast",true);
		// The scene score is logged only in last-attempt mode.
		if(showLast){
			ScoreLogger.saveScore(ScoreLogger.LogType.SPOKEN_SCENE, sceneResult.scene_id,
					sceneResult.last_score);
		}
		sentences =(ArrayList<SpokenSceneSentenceEntity>)LessonDao.getInstance().getSentences(sceneResult.scene_id, OwnApplication.getUserId());
		if(sentences==null||sentences.size()==0||sceneResult==null||sceneResult.em_sentence_results==null)return;

		// Matches each sentence to its result by sentence_id with a nested scan; the break keeps
		// the first match when ids repeat.
		for(int i=0;i<sentences.size();i++){
			SpokenSceneSentenceEntity pratice=	sentences.get(i);
			boolean isfind=false;

			for(int j=0;j< sceneResult.em_sentence_results.size();j++){
				if(sceneResult.em_sentence_results.get(j).sentence_id==pratice.sentence_id){
					isfind=true;
					SceneEmSentenceEntity result = sceneResult.em_sentence_results.get(j);
					// Both modes write into the same last_* fields, so display, playback and
					// sharing need no mode check.
					if(showLast){
						pratice.last_audio_path=result.last_score_path;
						pratice.last_audio_span_time=result.last_audio_span_time;
						pratice.last_result_json=result.last_score_json;
						pratice.last_audio_url=result.last_score_url;
					}else {
						pratice.last_audio_path = result.top_score_path;
						pratice.last_audio_span_time = result.top_audio_span_time;
						pratice.last_result_json = result.top_score_json;
						pratice.last_audio_url = result.top_score_url;
					}
					break;
				}
			}
			// A sentence without a result gets empty path, JSON and URL and a zero span, so
			// bindItem shows it as unanswered and buildShareUrl scores it 0.
			if(!isfind){
				pratice.last_audio_path="";
				pratice.last_audio_span_time=0;
				pratice.last_result_json="";
				pratice.last_audio_url="";
			}
		}
	}

	@Override
	public void initViews() {
		addHeaderView();

		shareView.setOnClickListener(this);
		backView.setOnClickListener(this);

		listView.setAdapter(new SentenceAdapter());
		listView.setOnItemClickListener(new ItemClickListener());

		// A shared player instance; onPause stops it and onDestroy releases it.
		this.audioPlayer = AudioPlayer.getInstance();
		this.playCallback = new SceneAudioCallback(this);

		shareListener = new ShareCallback(this);
	}

	private void addHeaderView() {
		View headerView = View.inflate(this, R.layout.speaking_em_result_header, null);
		ViewUtils.inject(this, headerView);
		// The last score is divided by 100 as a float before the star lookup, e.g. 8500 becomes
		// 85.0; top-attempt mode uses the stored star value directly.
		if(showLast){
			ratingBar.setRating(ScoreUtils.getStar(((float) sceneResult.last_score) / 100, ScoreUtils.ScoreLevel.Emigrated));
		}else {
			ratingBar.setRating(sceneResult.star);
		}
		// Sharing is offered only when at least one star was earned.
		if(ratingBar.getRating()>= 1){
			shareView.setVisibility(View.VISIBLE);
		}else{
			shareView.setVisibility(View.GONE);
		}
		listView.addHeaderView(headerView);
	}

	@Override
	public void onPause() {
		audioPlayer.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		audioPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				finish(); break;
			case R.id.tv_share:
				String path= "http://e.hiphotos.baidu.com/baike/c0%3Dbaike80%2C5%2C5%2C80%2C26/sign=dfc72f8159afa40f28cbc68fca0d682a/37d3d539b6003af396b044d3362ac65c1038b67f.jpg";
				SocializeShareEntity entity=new SocializeShareEntity();
				// share_url is null when buildShareUrl cannot find the scene.
				entity.share_url=buildShareUrl();
				entity.title="分享";
				entity.content="fenxiang";
				entity.image_url=path;
				ShareUtils.share(entity, SpeakingSceneEmResultActicity.this, shareListener);
				break;
		}
	}

	/**
	 * Starts this screen; the extra keys must match those read in loadData, and the result travels
	 * as a Serializable.
	 */
	public static void start(Context context, SceneResultEntity sceneResult,boolean showLast) {
		Intent intent = new Intent(context, SpeakingSceneEmResultActicity.class);
		intent.putExtra("result", sceneResult);
		intent.putExtra("isShowLast",showLast);
		context.startActivity(intent);
	}

	/**
	 * Collects scene info, a user display name and per-sentence texts, audio URLs and scores into
	 * a ResultShareEntity, turns it into JSON with Gson, URL-encodes it and appends it as the
	 * query string; returns null when the scene is not found.
	 */
	private String buildShareUrl() {
		 SpokenSceneEntity scene = SpokenSceneManager.getInstance().getScene(
				sceneResult.scene_id, OwnApplication.getUserId());
		if(scene==null)return null;
		ResultShareEntity shareEntity=new ResultShareEntity();
		shareEntity.add_time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		shareEntity.lesson_title=scene.name;
		shareEntity.lesson_img=scene.image_url;
		UserEntity userEntity=  OwnApplication.getUser();
		// The display name falls back from nick_name to real_name to the numeric user_id.
		String nick_name=null;
		if(!ObjectUtils.isEmpty(userEntity.nick_name)){
			nick_name=userEntity.nick_name;
		}
		else{
			if (!ObjectUtils.isEmpty(userEntity.real_name)){
				nick_name=userEntity.real_name;
			}
			else {
				nick_name=String.valueOf(userEntity.user_id);
			}
		}
		shareEntity.user_name=nick_name;
		shareEntity.user_head_url=OwnApplication.getUser().avatar_url;

		ArrayList<String> ch_texts=new ArrayList<String>();
		ArrayList<String> en_texts=new ArrayList<String>();
		ArrayList<String> audio_urls=new ArrayList<String>();
		ArrayList<Integer> sentence_scores=new ArrayList<Integer>();
		ArrayList<List<Integer>> word_scores=new ArrayList<List<Integer>>();
		// The five lists get exactly one entry per sentence in the same order, so index i in each
		// list refers to the same sentence.
		for(int i=0;i< sentences.size();i++){
			ch_texts.add(sentences.get(i).chinese_text);
			en_texts.add(sentences.get(i).english_text);
			audio_urls.add(sentences.get(i).last_audio_url);
			if(!ObjectUtils.isEmpty(sentences.get(i).last_result_json)){
				PCResult result = new Gson().fromJson(
						sentences.get(i).last_result_json, PCResult.class);
				// Only the first line's score is used, truncated to int, e.g. 87.6 becomes 87.
				sentence_scores.add((int)result.lines.get(0).score);
				List<PCWord> pcWords=result.lines.get(0).words;
					ArrayList<Integer> scores=new ArrayList<Integer>();
					for(int j=0;j< pcWords.size();j++){
						// only word types 1 and 2 are scored; a word containing "~" counts twice
						if(pcWords.get(j).type==1||pcWords.get(j).type==2) {
							if(pcWords.get(j).text.contains("~")){
								scores.add((int)pcWords.get(j).score);
							}
							scores.add((int)pcWords.get(j).score);
						}
					}
					word_scores.add(scores);
 			}else{
				// An unscored sentence gets 0 and a one-element word list [0], which keeps the
				// parallel lists aligned.
				sentence_scores.add(0);
				ArrayList<Integer> emptyscore=new ArrayList<Integer>();
				emptyscore.add(0);
				word_scores.add(emptyscore);
			}
		}
		shareEntity.ch_text=ch_texts;
		shareEntity.en_text=en_texts;
		shareEntity.audio_url=audio_urls;
		shareEntity.sentence_score=sentence_scores;
		shareEntity.word_score=word_scores;
		// The total follows the same last/top choice made in loadData, scaled down by 100.
		if(showLast){
			shareEntity.total_score=sceneResult.last_score/100;
		}else {
			shareEntity.total_score=sceneResult.top_score/100;
		}
		String url= "http://www.baidu.com?"+ URLEncoder.encode(new Gson().toJson(shareEntity));
		return url;
	}

	/**
	 * Adapter positions are plain indices into sentences; the header row is not counted here, and
	 * ItemClickListener removes its offset.
	 */
	private class SentenceAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getSentence(position);
		}

		@Override
		public int getCount() {
			// An empty list is shown when sentences is null.
			return sentences != null ? sentences.size() : 0;
		}

		public SpokenSceneSentenceEntity getSentence(int position) {
			return sentences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and injects a ViewHolder once per new row; recycled rows reuse the holder
			// stored in the tag.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.speaking_em_result_item, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindItem(position, holder);
			return convertView;
		}

		private void bindItem(int position, ViewHolder holder) {
			holder.chineseView.setText(getSentence(position).chinese_text);
			holder.englishView.setText(getSentence(position).english_text);

			// A sentence with no score JSON is shown with red text, an empty badge and the
			// side-face background.
			if (getSentence(position).last_result_json==null ||
					getSentence(position).last_result_json.isEmpty()) {
				holder.englishView.setTextColor(ColorUtils.ColorName.RED.color);
				holder.resultView.setText("");
				holder.resultView.setBackgroundResource(R.drawable.practice_side_face);
			} else {
				holder.englishView.setTextColor(ColorUtils.ColorName.BLACK.color);
				// The JSON is parsed again on every bind and is not cached.
				PCResult result = new Gson().fromJson(
						sentences.get(position).last_result_json, PCResult.class);
				holder.resultView.setVisibility(View.VISIBLE);
				highlightWords(position, result, holder);
				bindScore(result, holder);
			}

			// Only the playing row shows a progress bar; a recycled view now bound to another
			// position is reset to 0 and hidden.
			if (position != playingIndex) {
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				playingProgressBar = holder.progressBar;
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Averages the score of every line, e.g. lines scoring 80 and 90 give 85. The truncated
		 * value is shown on the score icon only when getStar at PracticeSentence level returns
		 * more than zero; otherwise the side-face background is shown.
		 */
		private void bindScore(PCResult result, ViewHolder viewHolder) {
			if (result == null || result.lines == null || result.lines.size() == 0) {
				return;
			}

			float totalScore = 0;
			for (int i = 0; i < result.lines.size(); ++i) {
				totalScore += result.lines.get(i).score;
			}
			float score = totalScore / result.lines.size();

			int intScore = (int) score;
			if (ScoreUtils.getStar(score, ScoreUtils.ScoreLevel.PracticeSentence) > 0) {
				viewHolder.resultView.setText(String.valueOf(intScore));
				viewHolder.resultView.setBackgroundResource(R.drawable.practice_score_icon);
			} else {
				viewHolder.resultView.setText("");
				viewHolder.resultView.setBackgroundResource(R.drawable.practice_side_face);
			}
		}
		/**
		 * Colors each scored word inside english_text by ScoreUtils.getLevel at PracticeWord
		 * level: level 2 is green, level 0 is red and any other level is black. Only the first
		 * line's words are used.
		 */
		private void highlightWords(int position, PCResult result, ViewHolder holder) {
			String text = sentences.get(position).english_text;

			// sb is only searched; the spans go onto msp, which holds the same text.
			StringBuilder sb = new StringBuilder(text);
			SpannableString msp = new SpannableString(sb.toString());

			if (result != null && result.lines != null
					&& result.lines.get(0).words != null) {
				List<PCWord> pcWords = result.lines.get(0).words;

				int fromIndex = 0;
				for (int i = 0; i < pcWords.size(); ++i) {
					PCWord pcWord = pcWords.get(i);
					// skip silence entries
					if (pcWord.text.equals("sil") || pcWord.type == 3)
						continue;

					// Searching from the previous match lets a repeated word map to its next
					// occurrence instead of always the first. fromIndex moves to the match end.
					int indexOfString = sb.indexOf(pcWord.text, fromIndex);
					if (indexOfString == -1)
						continue;
					else
						fromIndex = indexOfString + pcWord.text.length();

					// The span end is pushed one character past the word when text remains, so the
					// following character is colored too; e.g. in "hello," the word "hello" ends
					// at 5 and the span covers 0 to 6, including the comma.
					int lastIndexOfString = indexOfString + pcWord.text.length();
 					if(lastIndexOfString+1<=sb.length()){
						lastIndexOfString++;
					}

					if (ScoreUtils.getLevel((float) pcWord.score,
							ScoreUtils.ScoreLevel.PracticeWord) == 2) {
						msp.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.GREEN.color),
								indexOfString, lastIndexOfString, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else if (ScoreUtils.getLevel((float) pcWord.score,
							ScoreUtils.ScoreLevel.PracticeWord) == 0) {
						msp.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.RED.color),
								indexOfString, lastIndexOfString, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						msp.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.BLACK.color),
								indexOfString, lastIndexOfString, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// The spanned text replaces the plain text set earlier in bindItem.
			holder.englishView.setText(msp);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		private ItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header added in addHeaderView.
			if (position == 0) {
				return; // header
			}
			// Shifts the ListView position to an index into sentences.
			--position;

			// Stops any current playback before the new sentence is queued.
			audioPlayer.stop();

			// Takes the tapped row's bar from its holder so SceneAudioCallback updates the right
			// row.
			playingProgressBar = ((ViewHolder) view.getTag()).progressBar;
			audioPlayer.setListener(playCallback);
			// Playback starts 100 ms later through a Handler on the current thread's looper, after
			// the stop call above.
			new Handler().postDelayed(new DelayedPlayRunnable(this, position), 100);
		}
	}

	public class ViewHolder {
		@ViewInject(R.id.tv_chinese)
		TextView chineseView;
		@ViewInject(R.id.tv_english)
		TextView englishView;
		@ViewInject(R.id.tv_result)
		TextView resultView;
		@ViewInject(R.id.pb_play)
		ProgressBar progressBar;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share API so that share callbacks are delivered.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
	}

	/**
	 * Holds an explicit reference to the activity and updates whichever progress bar is current,
	 * so it follows the row that is playing.
	 */
	static class SceneAudioCallback implements AudioPlayer.PlayerListener {
		private final SpeakingSceneEmResultActicity activity;

		SceneAudioCallback(SpeakingSceneEmResultActicity activity) {
			this.activity = activity;
		}

		@Override
		public void onPlaying(int percent) {
			if (activity.playingProgressBar != null) {
				activity.playingProgressBar.setProgress(percent);
			}
		}

		@Override
		public void onCompletion(MediaPlayer player) {
			// Clearing playingIndex makes later binds hide the progress bar on every row.
			activity.playingIndex = -1;
			if (activity.playingProgressBar != null) {
				activity.playingProgressBar.setProgress(0);
				activity.playingProgressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onError(MediaPlayer player, int what, int extra) {
			// An error is handled like a completion, so the bar is hidden and playingIndex is
			// cleared.
			onCompletion(player);
		}
	}

	static class ShareCallback extends SimpleShareListener {
		ShareCallback(SpeakingSceneEmResultActicity activity) {
		}
	}

	/**
	 * Plays one sentence's recording after the click delay: it uses the local file when its path
	 * is non-empty and the file exists, and otherwise streams last_audio_url with the stored span
	 * time.
	 */
	class DelayedPlayRunnable implements Runnable {
		private final int index;

		DelayedPlayRunnable(ItemClickListener listener, int index) {
			this.index = index;
		}

		@Override
		public void run() {
			// Set before playback so that rebinding this row keeps its progress bar visible.
			playingIndex = index;
			playingProgressBar.setVisibility(View.VISIBLE);
			SpokenSceneSentenceEntity sentence = sentences.get(index);
			if (!ObjectUtils.isEmpty(sentence.last_audio_path) && new File(sentence.last_audio_path).exists()) {
				audioPlayer.play(sentence.last_audio_path);
			} else {
				audioPlayer.play(sentence.last_audio_url, (AudioPlayer.PlayerCallback) null, sentence.last_audio_span_time);
			}
		}
	}
}
