/*
 * Runs a spoken-sentence practice screen: it loads a lesson's sentences from LessonDao using the
 * "lesson_id" intent extra, lists them, plays the standard audio or the learner's last recording
 * for the selected row, and records and scores new attempts through an evaluation engine. Three
 * indexes hold shared state: currentPosition is set by ItemClickHandler and drives playback,
 * playingPosition picks between restart and pause/resume, and recordingPosition is captured at
 * startRecording so later engine callbacks write to that sentence. The isMediaPlaying and
 * isRecordPlaying flags tell the player listener and progress thread which ProgressArc to update.
 * In play mode, PlayerCallbackImpl.onComplete calls scrollToPosition, whose simulated item click
 * plays the next sentence, and this chains through the list.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.PCWord;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.ui.DrawableSpan;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.pelbelor.fep.aphone.ui.StressSpan;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.fep.aphone.R;
import com.voice.evaluation.sdk.core.engine.EvaluationEngine;
import com.voice.evaluation.sdk.core.engine.EvaluationEngineFactory;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;
import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;

/**
 * Receives audio chunks, volume and scores from the evaluation engine, and acts as listener for
 * the score upload request, whose callbacks do nothing.
 */
public class SpeakingScenePracticeActivity extends BaseActivity implements EvaluationEngine.EvaluationListener,
		RequestManager.RequestListener {
	@ViewInject(R.id.lv_practice_container)
	ListView listView;
	/**
	 * One shared row of buttons, inflated once and moved between list rows by ViewHolder.select
	 * and deselect, so at most one row shows it at a time.
	 */
	private LinearLayout itemButtons;
	@ViewInject(R.id.rl_bottom_buttons)
	RelativeLayout bottomButtons;
	@ViewInject(R.id.pa_progress_media)
	ProgressArc mediaProgress;
	@ViewInject(R.id.pa_progress_record)
	ProgressArc recordProgress;
	@ViewInject(R.id.rl_progress_record)
	RelativeLayout recordProgressLayout;
	@ViewInject(R.id.sv_user_icon)
	private SimpleDraweeView userIcon;
	@ViewInject(R.id.rv_recorder)
	RecorderVisulizerView recorderView;
	@ViewInject(R.id.tv_back)
	private TextView backView;

	@ViewInject(R.id.ib_play)
	ImageButton playButton;
	@ViewInject(R.id.ib_setting)
	private ImageView settingButton;
	@ViewInject(R.id.tv_cycle_state)
	private TextView cycleStateView;
	@ViewInject(R.id.tv_emigrated)
	private TextView emigratedView;
	private Dialog settingDialog;

	SentenceAdapter adapter;
	private ArrayList<SpokenSceneSentenceEntity> sentences = new ArrayList<SpokenSceneSentenceEntity>();
	int currentPosition = -1;// 被点击的条目的位置,打分后高亮该条目
	int playingPosition = -1;// 正在播放的声音所在条目的位置
	int recordingPosition = -1;// 正在录音所在条目的位置
	private boolean colorByScore = true;//着色区分标记
	private boolean showStress = false;//重音标记
	private boolean showFluency = false;//线段标记
	private boolean showLinking = false;//连读标记
	/**
	 * Set by setTextMode; they control row text visibility, and showEnglish also decides whether
	 * highlightWords runs for scored rows.
	 */
	private boolean showEnglish = true;
	private boolean showChinese = false;
	/**
	 * When play mode finishes the last sentence, true leaves play mode and false wraps back to the
	 * first sentence; toggled by tv_cycle_state.
	 */
	boolean playOnce = true;
	private int lessonId;
	/**
	 * Non-null while a recording is being scored; startRecording refuses to start another until
	 * the result or error callback sets it back to null.
	 */
	EvaluationEngine evaluator;// 评测引擎
	private FileOutputStream recordStream;// 录制的音频文件输出流
	/**
	 * Auto-play through the list: controls are disabled, the bottom buttons slide away, and each
	 * completed clip advances to the next row.
	 */
	boolean isPlayMode = false;
	private boolean isRecording;
	/**
	 * Tell which arc the current playback belongs to; PlayerStateListenerImpl.onPrepared reads
	 * them to choose the arc whose icon and progress it drives.
	 */
	public boolean isMediaPlaying = false;
	public boolean isRecordPlaying = false;
	AudioPlayer audioPlayer;
	private AudioPlayer.PlayerListener playerListener;// 播放监听

	/**
	 * Start/pause icons belong to mediaProgress (standard audio), and play/pause icons belong to
	 * recordProgress (the learner's recording).
	 */
	int startIconRes = R.drawable.media_start_orange2;
	int pauseIconRes = R.drawable.media_pause_orange2;
	int playIconRes = R.drawable.forum_btn_play;
	int recordPauseIconRes = R.drawable.forum_btn_pause;
	private int micBackgroundRes = R.drawable.bg_mic_orange;

	/**
	 * Taken at startRecording; stopRecording subtracts it to store last_audio_span_time in
	 * milliseconds, which later limits remote playback of the recording.
	 */
	private long recordStartTime;
	AudioPlayer.PlayerCallback playerCallback;
	/**
	 * Polls player position into an arc; each new playback interrupts it first so no more than one
	 * thread updates the arcs.
	 */
	private Thread playThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaking_practice_activity);
		// Injection must come first because initViews uses the injected views.
		ViewUtils.inject(this);
		initViews();
		// Sentences are loaded after initViews because loadLessonSentences notifies the adapter
		// created there.
		loadLessonSentences();
		// At this point the list has no children, so for index 0 the visible range is 0..-1 and
		// scrollToPosition takes its off-screen branch; ScrollRetryThread then clicks row 0 after
		// 100 ms, which selects it and plays its standard audio.
		scrollToPosition(0);
	}

	@Override
	public void initViews() {
		initAudioPlayer();
		adapter = new SentenceAdapter();
		listView.setAdapter(adapter);
		// The row has no parent yet; inject binds this activity's annotated fields to views found
		// inside it, before the arcs and recorder view are configured below.
		itemButtons = (LinearLayout) View.inflate(this, R.layout.speaking_practice_item_buttons, null);
		ViewUtils.inject(this, itemButtons);
		mediaProgress.setForegroundResource(startIconRes);
		mediaProgress.setLineWidthDP(2);
		mediaProgress.setPaddingDP(2, 2, 2, 1);
		mediaProgress.setStyle(0);
		recordProgress.setForegroundResource(playIconRes);
		recordProgress.setLineWidthDP(2);
		recordProgress.setStyle(0);
		initRecorderView();
		// The header avatar is set only when the user has a non-empty avatar URL.
		if(!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url)){
			userIcon.setImageURI(AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url));
		}

		backView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		listView.setOnItemClickListener(new ItemClickHandler());
		mediaProgress.setOnClickListener(this);
		recordProgress.setOnClickListener(this);
		recorderView.setOnClickListener(this);
		cycleStateView.setOnClickListener(this);
		emigratedView.setOnClickListener(this);
	}

	private void initAudioPlayer() {
		// The player is a singleton, so this listener replaces any earlier one; playFile and
		// playFileFrom set it again before each playback.
		audioPlayer = AudioPlayer.getInstance();
		playerListener = new PlayerStateListenerImpl(this);
		audioPlayer.setListener(playerListener);
		playerCallback = new PlayerCallbackImpl(this);
	}

	private void initRecorderView() {
		recorderView.setBackgroudnResource(micBackgroundRes);
		recorderView.setmProgressLineWidthSP(2);
		recorderView.setIntervalDP(2);
		recorderView.setProgressClockwise(true);
		recorderView.setmProgressColor(getResources().getColor(R.color.common_txt_orange));
	}

	@Override
	public void loadLessonSentences() {
		// The recording directory must exist before onEvaluationStart builds file paths inside it.
		File file = new File(AudioFileUtils.getRecordDir());
		if (!file.exists()) {
			file.mkdirs();
		}

		// -1 means no lesson id was passed, and the list then stays empty.
		lessonId = getIntent().getIntExtra("lesson_id", -1);
		if (lessonId != -1) {
			ArrayList<SpokenSceneSentenceEntity> list = (ArrayList<SpokenSceneSentenceEntity>) LessonDao.getInstance()
					.getSentences(lessonId, OwnApplication.getUserId());
			if (list != null && list.size() != 0) {
				sentences.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is cleared here and only restored when playFile or playFileFrom starts the
		// next clip, so onPrepared has no effect until then.
		audioPlayer.setListener(null);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Leaving the foreground stops playback and any recording in progress.
		audioPlayer.stop();
		stopRecording(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared player, stops any unfinished evaluation and closes the open
		// recording file.
		audioPlayer.release();
		if (evaluator != null) {
			evaluator.stop();
			evaluator = null;
		}
		closeRecordStream();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:
			finish();
			break;

		case R.id.rb_show_ch:
			setTextMode(true, false);
			break;
		case R.id.rb_show_en:
			setTextMode(false, true);
			break;

		case R.id.rb_show_ch_en:
			setTextMode(true, true);
			break;

		case R.id.tv_emigrated:
			SpeakingSceneEmigratedActivity.start(this, lessonId);
			break;
		case R.id.tv_cycle_state:
			// Selected state means loop mode, and playOnce is kept as its inverse.
			view.setSelected(!view.isSelected());
			if (view.isSelected()) {
				playOnce = false;
				cycleStateView.setText("循环播放");
			} else {
				playOnce = true;
				cycleStateView.setText("播放一次");
			}

			break;
		case R.id.ib_play:
			onPlayClick(view);
			break;
		case R.id.rv_recorder:
			onRecordClick(view);
			break;
		case R.id.pa_progress_record:
			onRecordProgressClick(view);
			break;
		case R.id.ib_setting:
			// The dialog is built on the first tap and reused on later taps.
			if (settingDialog == null) {
				showSettingDialog();
			}
			settingDialog.show();
			break;
		case R.id.pa_progress_media:
			onMediaProgressClick(view);
			break;

		default:
			break;
		}

	}

	/**
	 * 点击麦克风开始录音/停止录音
	 */
	private void onRecordClick(View view) {
		// Playback and its progress thread are stopped and both play flags cleared before
		// recording toggles, so onPrepared does not start driving an arc while recording.
		audioPlayer.stop();
		if (playThread != null) {
			playThread.interrupt();
		}
		isMediaPlaying = false;
		isRecordPlaying = false;

		if (!isRecording) {
			startRecording();
		} else {
			stopRecording(true);
		}
	}

	private void startRecording() {
		// A non-null evaluator means the previous attempt is still being scored, so nothing new
		// starts.
		if (evaluator != null) {
			showToast("当前正在打分，请稍等一下");
		}

		else {
			// The row is captured here because the engine callbacks run later and must update this
			// sentence even if the selection changes meanwhile.
			recordingPosition = currentPosition;
			// 提交评测，准备录音
			String evaluationText = ColorUtils.replaceMarks(sentences.get(currentPosition).english_text,
					sentences.get(currentPosition).remark_text);
			// With empty evaluation text, only a toast is shown; no engine is created and
			// isRecording stays false.
			if (TextUtils.isEmpty(evaluationText)) {
				Toast.makeText(this, "Empty Text!", Toast.LENGTH_LONG).show();
				return;
			}
			recordStartTime = System.currentTimeMillis();
			EvaluationTask task = ColorUtils.createEvaluationTask(evaluationText);
			// A null task leaves no engine and isRecording false, so the next microphone tap tries
			// startRecording again.
			if (task != null) {
				/* 创建评测引擎 */
				evaluator = EvaluationEngineFactory.create(this, task, this);
				isRecording = true;
				StatisticsAgent.recordEvent(3, sentences.get(recordingPosition).sentence_id);
			}
		}
	}

	private void stopRecording(boolean result) {
		if (evaluator != null) {
			evaluator.stop();
			// For example, a start at 10000 ms and a stop at 13500 ms store 3500, which
			// playLastAudio passes as the span when playing the remote URL.
			sentences.get(recordingPosition).last_audio_span_time = (int) (System.currentTimeMillis() - recordStartTime);
		}
		isRecording = false;
	}

	private void onPlayClick(View view) {
		stopRecording(false);
		// Entering play mode slides the bottom buttons right by their own width over 300 ms,
		// disables the list and arcs, and scrolls to the current row; the resulting item click
		// replays that row because the isPlayMode branch in onItemClick applies.
		if (!isPlayMode) {
			isPlayMode = true;
			setControlsEnabled(false);
			Animator animator = ObjectAnimator.ofFloat(bottomButtons, "translationX", new float[] { 0.0F,
					bottomButtons.getWidth() });
			animator.setDuration(300L);
			animator.start();
			view.setBackgroundResource(R.drawable.media_pause_orange);
			scrollToPosition(currentPosition);

		} else {
			// Leaving play mode reverses the slide and stops audio; playingPosition -1 makes the
			// next arc tap start a fresh clip instead of toggling.
			isPlayMode = false;
			playingPosition = -1;
			setControlsEnabled(true);
			Animator animator = ObjectAnimator.ofFloat(bottomButtons, "translationX", new float[] {
					bottomButtons.getWidth(), 0.0F });
			animator.setDuration(300L);// 设置动画时长
			animator.start();
			audioPlayer.stop();
			view.setBackgroundResource(R.drawable.media_start_orange);
		}

	}

	private void setControlsEnabled(boolean enabled) {
		listView.setEnabled(enabled);
		mediaProgress.setEnabled(enabled);
		recordProgress.setEnabled(enabled);
		recorderView.setEnabled(enabled);
	}

	private void scrollToPosition(int index) {

		LogUtil.log("getPostion", index + "'");
		int firstVisibleIndex = listView.getFirstVisiblePosition();// ListView开始显示的位置
		// Visible rows span firstVisibleIndex to firstVisibleIndex+childCount-1: with first 5 and
		// 4 children that is 5..8, so index 9 jumps there and clicks after a 100 ms retry, while
		// index 7 scrolls smoothly and clicks child 2 at once.
		if (index > (listView.getChildCount() + firstVisibleIndex - 1) || index < firstVisibleIndex) {
			listView.setSelectionFromTop(index, 300);
			new ScrollRetryThread(this, index).start();
		} else {
			listView.smoothScrollToPosition(index);
			listView.performItemClick(listView.getChildAt(index - firstVisibleIndex), index, adapter.getItemId(index));
		}

	}

	/**
	 * A new row starts its recording; on the same row, a playing recording is paused or resumed,
	 * and otherwise it is played again from the start.
	 */
	private void onRecordProgressClick(View v) {
		if (playingPosition != currentPosition) {
			playingPosition = currentPosition;
			playLastAudio(v);
		} else if (isRecordPlaying) {
			togglePlayback((ProgressArc) v);
		} else {
			playLastAudio(v);
		}
	}

	private void playLastAudio(View v) {
		String lastAudioPath = getLastAudioPath(sentences.get(currentPosition));
		// The local recording is preferred. Otherwise the remote URL is played for the stored span
		// time.
		if (lastAudioPath != null && !lastAudioPath.isEmpty() && new File(lastAudioPath).exists()) {
			playFile((ProgressArc) v, lastAudioPath);
		} else {
			playFileFrom((ProgressArc) v, sentences.get(currentPosition).last_audio_url,
					sentences.get(currentPosition).last_audio_span_time);
		}
	}

	/**
	 * Same decision as onRecordProgressClick, but for the selected sentence's standard audio on
	 * mediaProgress.
	 */
	private void onMediaProgressClick(View v) {
		if (playingPosition != currentPosition) {
			playingPosition = currentPosition;
			playFile((ProgressArc) v, getAudioPath(currentPosition, true));
		} else if (isMediaPlaying) {
			togglePlayback((ProgressArc) v);
		} else {
			playFile((ProgressArc) v, getAudioPath(currentPosition, true));
		}

	}

	private void playFile(ProgressArc playControl, String path) {

		if (playThread != null) {
			playThread.interrupt();
		}

		// Both arcs go back to zero with their idle icons; onPrepared switches the active one to
		// its pause icon.
		resetProgress();

		audioPlayer.setListener(playerListener);

		// The arc passed in decides which flag is set; onPrepared reads the flags to pick the arc
		// to animate.
		if (playControl.equals(mediaProgress)) {
			isMediaPlaying = true;
			isRecordPlaying = false;
		} else if (playControl.equals(recordProgress)) {
			isRecordPlaying = true;
			isMediaPlaying = false;
		}
		playingPosition = currentPosition;

		// When a clip is already playing, the new clip waits 50 ms after stop instead of starting
		// on the same call.
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			new Handler().postDelayed(new DelayedPlayTask(this, path), 50);
		} else {
			audioPlayer.play(path, playerCallback);
		}
	}

	/**
	 * Works like playFile but plays a URL, passing spanMs (the stored recording length) to the
	 * player.
	 */
	private void playFileFrom(ProgressArc playControl, String url, int spanMs) {

		if (playThread != null) {
			playThread.interrupt();
		}
		resetProgress();

		audioPlayer.setListener(playerListener);

		if (playControl.equals(mediaProgress)) {
			isMediaPlaying = true;
			isRecordPlaying = false;
		} else if (playControl.equals(recordProgress)) {
			isRecordPlaying = true;
			isMediaPlaying = false;
		}
		playingPosition = currentPosition;

		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
			new Handler().postDelayed(new DelayedPlayFromTask(this, url, spanMs), 50);
		} else {
			audioPlayer.play(url, playerCallback, spanMs);
		}
	}

	// 得到音乐的路径
	private String getAudioPath(int pos, boolean standard) {
		// Only the standard branch is used in this class; it resolves the file from the sentence's
		// standard_audio_id.
		if (standard) {
			return AudioFileUtils.getStandardAudioPath(sentences.get(pos).standard_audio_id);
		} else {
			return getLastAudioPath(sentences.get(currentPosition));
		}
	}

	private String getLastAudioPath(SpokenSceneSentenceEntity spokenSceneSentenceEntity) {
		return spokenSceneSentenceEntity.last_audio_path;
	}

	private void togglePlayback(ProgressArc v) {
		// On pause the arc keeps the reached fraction, e.g. 1500 of 6000 ms gives 0.25; on resume
		// a new progress thread continues from the player's position.
		if (audioPlayer.isPlaying()) {
			audioPlayer.pause();

			if (v.equals(mediaProgress)) {
				v.setForegroundResource(startIconRes);
			} else if (v.equals(recordProgress)) {
				v.setForegroundResource(playIconRes);
			}
			v.setProgress(audioPlayer.getCurrentPosition() * 1f / audioPlayer.getDuration(), false);
		} else {
			audioPlayer.resume();

			if (v.equals(mediaProgress)) {
				v.setForegroundResource(pauseIconRes);
			} else if (v.equals(recordProgress)) {
				v.setForegroundResource(recordPauseIconRes);
			}
			startPlayThread(v);
		}
	}

	/**
	 * Both arcs are reset, whichever of them was active.
	 */
	final void resetProgress() {
		mediaProgress.setProgress(0.0F, false);
		mediaProgress.setForegroundResource(startIconRes);
		recordProgress.setProgress(0.0F, false);
		recordProgress.setForegroundResource(playIconRes);
	}

	private void startPlayThread(ProgressArc v) {
		playThread = new PlayThread(this, v);
		playThread.start();
	}

	/**
	 * 设置文本样式
	 */
	private void setTextMode(boolean ch, boolean en) {
		showChinese = ch;
		showEnglish = en;
		adapter.notifyDataSetChanged();
		// The dialog always exists here, because the radio buttons that call this live only inside
		// it.
		settingDialog.dismiss();
	}

	/**
	 * 设置显示样式的dialog
	 */
	private void showSettingDialog() {
		settingDialog = new Dialog(this, R.style.TalkSettingDialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_talk_setting, null);
		RadioButton ch = (RadioButton) layout.findViewById(R.id.rb_show_ch);
		RadioButton en = (RadioButton) layout.findViewById(R.id.rb_show_en);
		RadioButton ch_en = (RadioButton) layout.findViewById(R.id.rb_show_ch_en);

		ch.setOnClickListener(this);
		en.setOnClickListener(this);
		ch_en.setOnClickListener(this);

		// English-only is checked at first to match the defaults showEnglish=true and
		// showChinese=false.
		en.setChecked(true);

		settingDialog.setContentView(layout);
		settingDialog.setCancelable(true);
		settingDialog.setCanceledOnTouchOutside(true);
		Window window = settingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog sits at the bottom-right corner with a 2 dp inset, raised by the settings
		// button's height so it opens above the button.
		window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		lp.x = ObjectUtils.dipToPx(this, 2.0F);
		lp.y = ObjectUtils.dipToPx(this, 2.0F) + settingButton.getHeight();
		window.setAttributes(lp);
	}

	// 启动本页面并传入课程id
	public static void start(Context context, int lessonId) {
		Intent intent = new Intent(context, SpeakingScenePracticeActivity.class);
		intent.putExtra("lesson_id", lessonId);
		context.startActivity(intent);

	}

	private void parseAccentWords(String remark_text, ArrayList<String> accent1words, ArrayList<String> accent2words) {

		// Tokens are split on single spaces and only those containing "[" are kept, marker
		// removed: "[1]" adds the word to accent1words (stress) and "[2]" to accent2words
		// (linking). For example "I [1]love it[2] all" gives ["love"] and ["it"]; a token with
		// both markers goes to both lists.
		String[] accentwords = remark_text.split(" ");
		for (int i = 0; i < accentwords.length; i++) {
			if (accentwords[i].contains("[")) {
				String accentword = accentwords[i].replace("[1]", "").replace("[2]", "");
				if (accentwords[i].contains("[1]")) {
					accent1words.add(accentword);
				}
				if (accentwords[i].contains("[2]")) {
					accent2words.add(accentword);
				}
			}
		}
	}

	// 获取给定位置的itemView
	private View getItemViewAt(int position) {
		View itemView = null;
		int firstVisibleIndex = listView.getFirstVisiblePosition();// ListView开始显示的位置
		int childrenCount = listView.getChildCount();
		// Maps an adapter position to its row view; ViewGroup.getChildAt returns null for an index
		// out of range, so rows that are off screen give null.
		if (firstVisibleIndex <= position && (childrenCount + position - 1) >= position)
			itemView = listView.getChildAt(position - firstVisibleIndex);
		return itemView;
	}

	/**
	 * Items are the shared sentences list; item ids are sentence_id values, which the simulated
	 * clicks pass along.
	 */
	public class SentenceAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getSentence(position);
		}

		@Override
		public int getCount() {
			return sentences.size();
		}

		public SpokenSceneSentenceEntity getSentence(int position) {
			return sentences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return sentences.get(position).sentence_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through the holder tag, so bindView has to reset every part of a
			// row, including its selection and visibility.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.speaking_practice_item, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(position, holder);

			return convertView;
		}

		/**
		 * Scored sentences are drawn from their stored result (colored words plus a badge without
		 * animation); unscored ones show the plain text, or the text with linking and stress marks
		 * taken from remark_text.
		 */
		private void bindView(int position, ViewHolder holder) {
			holder.chineseText.setText(getSentence(position).chinese_text);
			holder.englishText.setText(getSentence(position).english_text);
			if (!ObjectUtils.isEmpty(getSentence(position).avatar_url)){
				holder.iconView.setImageURI(AvatarUrlUtil.getUri(getSentence(position).avatar_url));
			}else {
				holder.iconView.setImageURI(Uri.parse("res:///" + R.drawable.default_head));
			}

			if (getSentence(position).last_result_json != null && !getSentence(position).last_result_json.isEmpty()) {
				LogUtil.log("lastResultJson", getSentence(position).last_result_json);
				// The stored result JSON is parsed again on every bind, so highlightWords gets a
				// fresh word list to prune.
				PCResult pcResult = new Gson().fromJson(sentences.get(position).last_result_json, PCResult.class);
				holder.resultText.setVisibility(View.VISIBLE);
				if (showEnglish) {
					highlightWords(position, pcResult, holder);
				}
				showScoreBadge(pcResult, holder, false);
			}
			else {
				holder.chineseText.setText(getSentence(position).chinese_text);
				String remark_text = getSentence(position).remark_text;
				String english_text = getSentence(position).english_text;
				if (remark_text == null || remark_text.isEmpty()) {
					holder.englishText.setText(getSentence(position).english_text);
				}

				else {
					ArrayList<String> accentword1 = new ArrayList<String>();
					ArrayList<String> accentword2 = new ArrayList<String>();
					parseAccentWords(remark_text, accentword1, accentword2);
					StringBuilder builder = new StringBuilder(english_text);
					// For each linked word, the one character after it is replaced with "~": "want
					// to go" with ["want"] becomes "want~to go". Searching from the previous match
					// +1 matches repeated words in order.
					if (showLinking) {
						if (accentword2.size() != 0) {
							int index = -1;
							for (int j = 0; j < accentword2.size(); j++) {
								index = builder.indexOf(accentword2.get(j), index + 1);
								builder.replace(index + accentword2.get(j).length(), index + accentword2.get(j).length()
										+ 1, "~");
							}
						}
					}

					SpannableString spanText = new SpannableString(builder.toString());
					// The "~" replacement keeps the length unchanged, so indexes found in builder
					// line up with spanText.
					if (showStress) {
						if (accentword1.size() != 0) {
							int index = -1;
							for (int j = 0; j < accentword1.size(); j++) {
								LogUtil.log("accentword", accentword1.get(j));
								index = builder.indexOf(accentword1.get(j), index + 1);
								if (index != -1) {
									Drawable stressIcon = getResources().getDrawable(R.drawable.black_stress);
									spanText.setSpan(new StressSpan(Color.BLACK, stressIcon), index, index
											+ accentword1.get(j).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								}

							}
						}
					}
					holder.englishText.setText(spanText);

				}

				holder.resultText.setVisibility(View.GONE);

			}

			// The shared button row follows currentPosition even after views are recycled.
			if (position != currentPosition) {
				holder.deselect();
			}

			else {
				holder.select(position);
			}

			if (showChinese) {
				holder.chineseText.setVisibility(View.VISIBLE);
			} else {
				holder.chineseText.setVisibility(View.GONE);
			}

			if (showEnglish) {
				holder.englishText.setVisibility(View.VISIBLE);
			} else {
				holder.englishText.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Stops recording, marks only the clicked visible row as selected, then plays the standard
	 * audio: on a new row always, and on the same row only in play mode.
	 */
	class ItemClickHandler implements AdapterView.OnItemClickListener {
		private ItemClickHandler() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int firstVisibleIndex = listView.getFirstVisiblePosition();
			if (isRecording) {
				stopRecording(true);
			}
			// 只有被点击的条目处于选中状态
			for (int j = 0; j < parent.getChildCount(); j++) {
				View childAt = parent.getChildAt(j);
				// Child j of the list shows adapter position j+firstVisibleIndex.
				if (position != j + firstVisibleIndex) {
					((ViewHolder) childAt.getTag()).deselect();
				} else {
					((ViewHolder) childAt.getTag()).select(position);
				}
			}
			listView.smoothScrollToPosition(position);
			if (currentPosition != position) {
				currentPosition = position;
				if (audioPlayer.isPlaying()) {
					audioPlayer.stop();
					// When a clip is already playing, the new row's audio starts after a 300 ms
					// delay following the stop.
					new Handler().postDelayed(new DelayedItemPlayTask(this), 300L);
				} else {
					playFile(mediaProgress, getAudioPath(currentPosition, true));
				}
			} else if (isPlayMode) {
				playFile(mediaProgress, getAudioPath(currentPosition, true));
			}
		}
	}

	public class ViewHolder {
		@ViewInject(R.id.rl_container)
		LinearLayout rootLayout;
		@ViewInject(R.id.tv_english)
		TextView englishText;
		@ViewInject(R.id.tv_chinese)
		TextView chineseText;
		@ViewInject(R.id.tv_result)
		TextView resultText;
		@ViewInject(R.id.ll_left_container)
		LinearLayout leftContainer;
		@ViewInject(R.id.sdv_icon)
		SimpleDraweeView iconView;

		public void deselect() {
			rootLayout.removeView(itemButtons);
			leftContainer.setSelected(false);
			englishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}

		// 点哪一条，就把当前位置传递过来
		public void select(int position) {
			// A view can have only one parent and addView throws if it already has one, so the
			// button row is detached from its old row first.
			if (itemButtons.getParent() != null) {
				((ViewGroup) itemButtons.getParent()).removeView(itemButtons);
			}
			// The recording arc is shown only when the sentence has a stored result, meaning there
			// is a recording to replay.
			if (sentences.get(position).last_result_json != null && !sentences.get(position).last_result_json.isEmpty()) {

				recordProgressLayout.setVisibility(View.VISIBLE);
			} else {
				recordProgressLayout.setVisibility(View.INVISIBLE);

			}
			leftContainer.setSelected(true);
			englishText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rootLayout.addView(itemButtons);
		}
	}

	/**
	 * 更新分数显示
	 */
	private void showScoreBadge(final PCResult pcResult, final ViewHolder holder, boolean animation) {
		// The score comes from the first line and is truncated, so 72.9 shows 72. Only values
		// above 60 get the number badge; 60 and below show an empty badge with the face
		// background.
		int scoreInt = (int) (pcResult.lines.get(0).score);
		if (scoreInt > 60) {
			// With animation and an existing badge, the badge flips 360 degrees over 300 ms and
			// ScoreAnimationListener writes the number at the end; otherwise it is set at once.
			if (animation && (!holder.resultText.getText().toString().isEmpty())) {

				ObjectAnimator animator = ObjectAnimator.ofFloat(holder.resultText, "rotationY", new float[] { 0.0F, 360.0F })
						.setDuration(300L);

				animator.addListener(new ScoreAnimationListener(this, holder, scoreInt));
				animator.start();

			} else {
				holder.resultText.setText(String.valueOf(scoreInt));
				holder.resultText.setBackgroundResource(R.drawable.practice_score_icon);
				holder.resultText.setVisibility(View.VISIBLE);
				if (animation) {
					recordProgressLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		else {
			holder.resultText.setText("");
			holder.resultText.setBackgroundResource(R.drawable.practice_side_face);
			holder.resultText.setVisibility(View.VISIBLE);
			if (animation) {
				recordProgressLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 重音,连读，语调，标色
	 * 
	 */

	private void highlightWords(int pos, PCResult pcResult, ViewHolder holder) {
		ArrayList<String> accentword1 = new ArrayList<String>();
		ArrayList<String> accentword2 = new ArrayList<String>();
		if (sentences.get(pos).remark_text != null) {
			parseAccentWords(sentences.get(pos).remark_text, accentword1, accentword2);
		}
		String english_text = sentences.get(pos).english_text;
		StringBuilder builder = new StringBuilder(english_text);
		if (showLinking) {
			if (accentword2.size() != 0) {
				int index = -1;
				for (int j = 0; j < accentword2.size(); j++) {
					index = builder.indexOf(accentword2.get(j), index + 1);
					builder.replace(index + accentword2.get(j).length(), index + accentword2.get(j).length() + 1, "~");
				}
			}
		}

		SpannableString spanText = new SpannableString(builder.toString());

		// Each search starts where the last match ended, so repeated words map to their own
		// occurrences in order.
		int offset = 0;
		List<PCWord> words = pcResult.lines.get(0).words;
		// Removing words here changes the list inside pcResult itself.
		for (Iterator<PCWord> it = words.iterator(); it.hasNext();) {
			PCWord word = it.next();
			if (word.type == 1 || word.type == 2) {
				continue;
			} else {
				it.remove();
			}

		}
		// When the reference result is null, wordsyun stays empty and the fluency branch is
		// skipped.
		PCResult yun = new Gson().fromJson(sentences.get(pos).yun_audio_json, PCResult.class);
		List<PCWord> wordsyun = new ArrayList<PCWord>();
		if (yun != null) {
			wordsyun = yun.lines.get(0).words;
			for (Iterator<PCWord> it = wordsyun.iterator(); it.hasNext();) {
				PCWord word = it.next();
				if (word.type == 1 || word.type == 2) {
					continue;
				} else {
					it.remove();
				}

			}

			if (accentword2.size() != 0) {

				int i = 0;
				// Adjacent reference words are merged: "want" then "to" with accent2 ["want"]
				// become one word "want~to" ending when "to" ends, and i moves to the next linked
				// word.
				for (Iterator<PCWord> it = wordsyun.iterator(); it.hasNext();) {
					PCWord word = it.next();
					if (word.text.equals(accentword2.get(i)) && it.hasNext()) {
						PCWord word2 = it.next();
						word.end = word2.end;
						word.text = word.text + "~" + word2.text;
						it.remove();
						LogUtil.log("pcWord.text", word.text);
						if (++i >= accentword2.size()) {
							break;
						}
					}

				}

			}
		}

		for (int m = 0; m < words.size(); m++) {
			PCWord pcWord = words.get(m);
			if (!showLinking) {
				// With linking off, the text has spaces instead of "~", so merged word text is
				// converted back to match it.
				pcWord.text = pcWord.text.replace("~", " ");
			}
			int index = builder.indexOf(pcWord.text, offset);
			int endIndex = -10;
			if (index != -1) {
				// The span reaches one character past the word to include its separator, but stops
				// at the text end: for length 10, "go" at 8 gives 8+2+1=11 > 10, so endIndex is
				// 10.
				if (pcWord.text.length() + index + 1 <= builder.length()) {
					endIndex = pcWord.text.length() + index + 1;
				} else {
					endIndex = pcWord.text.length() + index;
				}
				if (colorByScore) {
					// Level 2 is painted green, level 0 red, and any other level black.
					if (ScoreUtils.getLevel((float) pcWord.score, ScoreUtils.ScoreLevel.PracticeWord) == 2)// 绿色
					{
						spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.GREEN.color), index, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
					} else if (ScoreUtils.getLevel((float) pcWord.score, ScoreUtils.ScoreLevel.PracticeWord) == 0) {
						spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.RED.color), index, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.BLACK.color), index, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else if (showFluency && wordsyun.size() != 0) {
						LogUtil.log(
								"isFluency",
								"isFluency"
										+ builder.substring(pcWord.text.length() + index,
												pcWord.text.length() + index + 1));
						if (m < words.size() - 1) {
							if (builder.substring(pcWord.text.length() + index, pcWord.text.length() + index + 1)
									.equals(" ")) {
								double duratoinYao = words.get(m + 1).begin - words.get(m).end;
								double durationyun = wordsyun.get(m + 1).begin - wordsyun.get(m).end;
								LogUtil.log("duartion", duratoinYao + "  " + durationyun);
								if (duratoinYao > 1.5 * durationyun) {
									spanText.setSpan(new DrawableSpan(getResources().getDrawable(R.drawable.fluency_span_icon)),
											pcWord.text.length() + index, pcWord.text.length() + index + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							} else {
								double duratoinYao = words.get(m + 1).begin - words.get(m).end;
								double durationyun = wordsyun.get(m + 1).begin - wordsyun.get(m).end;
								LogUtil.log("duartion", duratoinYao + "  " + durationyun);
								if (duratoinYao > 1.5 * durationyun) {
									spanText.setSpan(new DrawableSpan(getResources().getDrawable(R.drawable.fluency_span_icon)),
											pcWord.text.length() + index + 1, pcWord.text.length() + index + 2,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}

						}

							// A merged word containing a space gets a mark on its inner space when
							// its duration is over 1.5 times the reference word's duration.
							if (words.get(m).text.contains(" ")) {
								if (words.get(m).end - words.get(m).begin > 1.5
										* (wordsyun.get(m).end - wordsyun.get(m).begin)) {
									spanText.setSpan(new DrawableSpan(getResources().getDrawable(R.drawable.fluency_span_icon)),
											pcWord.text.indexOf(' ') + index, pcWord.text.indexOf(' ') + index + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							}

				} else if (showStress && pcWord.StressOfSent != null) {
						Drawable stressIcon = null;
						// StressOfSent is parsed as an integer: 0 selects the red stress icon and
						// any other value the black one.
						if (Integer.valueOf(pcWord.StressOfSent) == 0) {
							stressIcon = getResources().getDrawable(R.drawable.red_stress);
						} else {

							stressIcon = getResources().getDrawable(R.drawable.black_stress);
						}
						spanText.setSpan(new StressSpan(Color.BLACK, stressIcon), index, index + pcWord.text.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else if (showLinking && accentword2.size() != 0 && pcWord.text.contains("~")) {
							if (ScoreUtils.getLevel((float) pcWord.score, ScoreUtils.ScoreLevel.PracticeWord) == 2)// 绿色
							{
								spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.GREEN.color), index, endIndex,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
							} else if (ScoreUtils.getLevel((float) pcWord.score, ScoreUtils.ScoreLevel.PracticeWord) == 0) {
								spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.RED.color), index, endIndex,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								spanText.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.BLACK.color), index, endIndex,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
				}
				// Only matched words move the offset, so a word not found leaves the next search
				// starting at the same place.
				offset = index + pcWord.text.length();
			}
		}
		holder.englishText.setText(spanText);

	}

	private void closeRecordStream() {
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set to null so the next onEvaluationData opens a new stream.
			recordStream = null;
		}
	}

	/**
	 * Removes the previous recording of the row being recorded, only when that file exists and is
	 * not empty.
	 */
	private void deleteLastAudio() {
		String lastAudioFile = sentences.get(recordingPosition).last_audio_path;
		if (lastAudioFile != null && !lastAudioFile.isEmpty()) {
			File lastFile = new File(lastAudioFile);
			if (lastFile.exists() && lastFile.length() != 0) {
				lastFile.delete();
			}
		}
	}

	// ******************evaluation engine callback******************

	@Override
	public void onEvaluationStart(EvaluationEngine engine, int sampleRate) {
		deleteLastAudio();
		closeRecordStream();
		// Each attempt gets a new file named by the current millisecond in the recording
		// directory; the stream was closed just above so the data goes to this new file.
		sentences.get(recordingPosition).last_audio_path = AudioFileUtils.getRecordDir() + System.currentTimeMillis();
		LogUtil.log("pcly", "start");
	}

	@Override
	public void onEvaluationData(EvaluationEngine engine, byte[] data, int offset, int length) {
		try {
			// 存储音频文件到指定路径
			File file = new File(sentences.get(recordingPosition).last_audio_path);
			if (!file.exists()) {
				file.createNewFile();
			}
			if (recordStream == null) {
				recordStream = new FileOutputStream(file);
			}
			recordStream.write(data, offset, length);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onEvaluationError(EvaluationEngine engine, EvaluationFailure failure, EvaluationEngine.EvaluationError error) {
		// The evaluator is cleared so a new recording can start; the toast is posted to the UI
		// thread with the failure reason.
		stopRecording(false);
		runOnUiThread(new ShowResultTask(this, failure.reason));
		evaluator = null;
	}

	@Override
	public void onEvaluationResult(EvaluationEngine engine, String result, boolean end, String fullAudioUrl,
			EvaluationEngine.EvaluationResult evaluationResult) {
		// Clearing the evaluator first lets the next recording start even while this result is
		// still being handled.
		evaluator = null;
			recorderView.setVolume(0, false);
		PCResult pcResult = new Gson().fromJson(result, PCResult.class);

			SpokenSceneSentenceEntity sentence = sentences.get(recordingPosition);
			sentence.last_audio_url = fullAudioUrl;
			// Stored as the truncated score times 100, e.g. (int)(0.853*100.0)=85; the sentence is
			// then saved locally and sent with request type 114.
			sentence.last_score = (int) (pcResult.lines.get(0).score * 100.0);
			sentence.last_result_json = result;
			LessonDao.getInstance().saveSentence(sentence);

			executeRequest(RequestFactory.create(114, sentence,
					(int) (ScoreUtils.getFactor() * 100.0F)), this);

		// Drawing happens on the UI thread; the file stream is closed after it is posted.
		runOnUiThread(new ShowScoreTask(this, pcResult));
		closeRecordStream();
	}

	@Override
	public void onEvaluationEnd(EvaluationEngine engine, int volume) {
		if (isRecording) {
			recorderView.setVolume(volume, true);
		} else {
			recorderView.setVolume(0, false);
		}

	}

	/**
	 * Results of the upload request are ignored.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle result, ResponseResult info) {
	}

	@Override
	public void onRequestError(Request request, String message, Exception e) {
	}

	@Override
	public void onRequestCancelled(Request request) {
	}


	/**
	 * When a clip is prepared, it switches the active arc to its pause icon and starts the
	 * progress thread for that arc.
	 */
	static class PlayerStateListenerImpl implements AudioPlayer.PlayerListener {
		private final SpeakingScenePracticeActivity activity;

		PlayerStateListenerImpl(SpeakingScenePracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPrepared(MediaPlayer player) {
			if (activity.isMediaPlaying) {
				activity.mediaProgress.setForegroundResource(activity.pauseIconRes);
				activity.startPlayThread(activity.mediaProgress);
			} else if (activity.isRecordPlaying) {
				activity.recordProgress.setForegroundResource(activity.recordPauseIconRes);
				activity.startPlayThread(activity.recordProgress);
			}
		}
	}

	static class PlayerCallbackImpl implements AudioPlayer.PlayerCallback {
		private final SpeakingScenePracticeActivity activity;

		PlayerCallbackImpl(SpeakingScenePracticeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete() {
			if (activity.playThread != null) {
				activity.playThread.interrupt();
			}
			activity.resetProgress();
			activity.isMediaPlaying = false;
			activity.isRecordPlaying = false;
			if (activity.isPlayMode) {
				if (activity.currentPosition + 1 < activity.sentences.size()) {
					activity.scrollToPosition(activity.currentPosition + 1);
				} else if (activity.playOnce) {
					activity.onPlayClick(activity.playButton);
				} else {
					activity.scrollToPosition(0);
				}
			}
		}
	}

	/**
	 * Waits 100 ms so the list can lay out after setSelectionFromTop, then clicks the row on the
	 * UI thread; the count check skips the click when the list is too short, e.g. index 0 on an
	 * empty list.
	 */
	static class ScrollRetryThread extends Thread {
		private final SpeakingScenePracticeActivity activity;
		private final int index;

		ScrollRetryThread(SpeakingScenePracticeActivity activity, int index) {
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (index < activity.adapter.getCount()) {
						activity.listView.performItemClick(activity.getItemViewAt(index), index, activity.adapter.getItemId(index));
					}
				}
			});
		}
	}

	/**
	 * Starts a clip after the 50 ms gap that follows stopping the previous one.
	 */
	static class DelayedPlayTask implements Runnable {
		private final SpeakingScenePracticeActivity activity;
		private final String path;

		DelayedPlayTask(SpeakingScenePracticeActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public void run() {
			activity.audioPlayer.play(path, activity.playerCallback);
		}
	}

	static class DelayedPlayFromTask implements Runnable {
		private final SpeakingScenePracticeActivity activity;
		private final String url;
		private final int span;

		DelayedPlayFromTask(SpeakingScenePracticeActivity activity, String url, int span) {
			this.activity = activity;
			this.url = url;
			this.span = span;
		}

		@Override
		public void run() {
			activity.audioPlayer.play(url, activity.playerCallback, span);
		}
	}

	/**
	 * Posts a progress update to the UI thread every 100 ms until interrupted; updates still
	 * queued after an interrupt are dropped by the isInterrupted check, and none are drawn while
	 * the duration isn't positive.
	 */
	static class PlayThread extends Thread {
		private final SpeakingScenePracticeActivity activity;
		private final ProgressArc arc;

		PlayThread(SpeakingScenePracticeActivity activity, ProgressArc arc) {
			this.activity = activity;
			this.arc = arc;
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int duration = activity.audioPlayer.getDuration();
						if (!isInterrupted() && duration > 0) {
							arc.setProgress(activity.audioPlayer.getCurrentPosition() * 1f / duration, false);
						}
					}
				});
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Reads currentPosition when it runs, so after the 300 ms delay it plays the row selected most
	 * recently.
	 */
	class DelayedItemPlayTask implements Runnable {
		DelayedItemPlayTask(ItemClickHandler handler) {
		}

		@Override
		public void run() {
			playFile(mediaProgress, getAudioPath(currentPosition, true));
		}
	}

	/**
	 * Applies the score text, badge background and recording arc when the flip animation ends.
	 */
	static class ScoreAnimationListener extends AnimatorListenerAdapter {
		private final SpeakingScenePracticeActivity activity;
		private final ViewHolder holder;
		private final int score;

		ScoreAnimationListener(SpeakingScenePracticeActivity activity, ViewHolder holder, int score) {
			this.activity = activity;
			this.holder = holder;
			this.score = score;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			holder.resultText.setText(String.valueOf(score));
			holder.resultText.setBackgroundResource(R.drawable.practice_score_icon);
			holder.resultText.setVisibility(View.VISIBLE);
			activity.recordProgressLayout.setVisibility(View.VISIBLE);
		}
	}

	static class ShowScoreTask implements Runnable {
		private final SpeakingScenePracticeActivity activity;
		private final PCResult result;

		ShowScoreTask(SpeakingScenePracticeActivity activity, PCResult result) {
			this.activity = activity;
			this.result = result;
		}

		@Override
		public void run() {
			// When the recorded row is off screen, the adapter is refreshed and bindView draws the
			// result from the stored last_result_json.
			View item = activity.getItemViewAt(activity.recordingPosition);
			if (item == null) {
				activity.adapter.notifyDataSetChanged();
				return;
			}
			ViewHolder holder = (ViewHolder) item.getTag();
			if (activity.showEnglish) {
				activity.highlightWords(activity.recordingPosition, result, holder);
			}
			activity.showScoreBadge(result, holder, true);
		}
	}

	/**
	 * Runs on the UI thread after a failure: it resets the visualizer volume and shows the failure
	 * reason.
	 */
	static class ShowResultTask implements Runnable {
		private final SpeakingScenePracticeActivity activity;
		private final EvaluationFailure.Reason reason;

		ShowResultTask(SpeakingScenePracticeActivity activity, EvaluationFailure.Reason reason) {
			this.activity = activity;
			this.reason = reason;
		}

		@Override
		public void run() {
			activity.recorderView.setVolume(0, false);
			activity.showToast("打分失败：" + reason.message);
		}
	}
}
