/*
 * Shows one lesson's sentences in a list, plays a sentence's standard audio when its row is
 * clicked, records the learner reading the selected sentence through a speech evaluation engine,
 * and shows the returned score and per-word colours in that row. selectedPosition is the row the
 * user chose and currentPosition is the row being scored, so evaluation callbacks write to the
 * right sentence even if the selection moves. lastClickedPosition together with the localPlaying
 * and remotePlaying flags decides whether a replay click pauses, resumes or restarts audio.
 * Sequence playback chains rows: each completion callback scrolls to the next row and simulates a
 * click on it, and that click starts the row's standard audio. Scores are saved through
 * SentenceDao and also sent as request 107. Background threads and engine callbacks reach views
 * only through runOnUiThread.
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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.dao.SentenceDao;
import com.pelbelor.fep.aphone.entity.PCLine;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.PCWord;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.pelbelor.fep.aphone.ui.StressSpan;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.GuideHelper;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.voice.evaluation.sdk.core.engine.EvaluationEngine;
import com.voice.evaluation.sdk.core.engine.EvaluationEngineFactory;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;
import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

import de.greenrobot.event.EventBus;

/**
 * Acts as the evaluation engine's listener and as the request listener for the score upload; every
 * view click is routed through onClick.
 */
public class SpeakingPracticeActivity extends BaseActivity implements EvaluationEngine.EvaluationListener,
        RequestManager.RequestListener {
    
    /**
     * Read from the "lesson_id" extra; -1 means no extra was given, and then the sentence list
     * stays empty.
     */
    private int lessonId;
    /**
     * Backing list for the adapter, so a list position is also an index into this list; scoring,
     * playback and binding all read it.
     */
    private ArrayList<SpokenSentenceEntity> sentences = new ArrayList<SpokenSentenceEntity>();
    
    // all vivews
    @ViewInject(R.id.lv_practice_container)
    ListView practiceList;
    
    /**
     * Slides right by its own width when sequence playback starts and slides back when it stops,
     * each over 300 ms.
     */
    @ViewInject(R.id.rl_bottom_buttons)
    RelativeLayout bottomButtons;
    
    /**
     * Replay control for the learner's last recording; it shows a play or pause icon and the
     * fraction already played.
     */
    @ViewInject(R.id.pa_progress_record)
    ProgressArc progressArc;
    
    /**
     * Visible only while the selected row has a stored result (see ViewHolder.highlight), which
     * hides the replay arc for rows that were never scored.
     */
    @ViewInject(R.id.rl_progress_record)
    RelativeLayout progressRecordLayout;
    
    @ViewInject(R.id.sv_user_icon)
    private SimpleDraweeView avatarView;
    
    /**
     * Doubles as the record button: a click toggles scoring, and while scoring it shows the
     * engine's volume.
     */
    @ViewInject(R.id.rv_recorder)
    RecorderVisulizerView visualizer;
    
    @ViewInject(R.id.tv_back)
    private TextView backButton;
    
    @ViewInject(R.id.ib_play)
    ImageButton playButton;
    
    @ViewInject(R.id.ib_setting)
    private ImageView settingButton;
    
    /**
     * Opens SpeakingEmigratedActivity for the same lessonId.
     */
    @ViewInject(R.id.tv_emigrated)
    private TextView emigratedView;
    
    /**
     * Click toggles its selected state, which flips playOnce and swaps the label text.
     */
    @ViewInject(R.id.tv_cycle_state)
    private TextView cycleStateView;
    
    /**
     * Built on the first settings click, then reused and shown again on later clicks.
     */
    private Dialog settingDialog;
    
    // audio player
    AudioPlayer audioController;
    
    SpokenSentenceAdapter adapter;
    
    // click
    int selectedPosition = -1;
    /**
     * Row whose audio was last started by a play method; when it equals selectedPosition, a second
     * click toggles pause and resume instead of restarting. -1 forces the next click to restart.
     */
    int lastClickedPosition = -1;
    
    /**
     * Row being recorded and scored. startScoring pins it, so the onEvaluation callbacks keep
     * writing to that sentence while the user selects other rows.
     */
    int currentPosition = -1;
    /**
     * Opened on the first recorded data chunk. It is closed when the next recording starts, when a
     * result arrives, and on destroy.
     */
    private FileOutputStream audioOutput;

    // flags
    private boolean showWordColors = true;
    /**
     * When true, rows without a result draw a StressSpan over each word marked "[1]" in the
     * remark.
     */
    private boolean showStressMarks = false;
    private boolean wordMarkEnabled = false;
    /**
     * When true, the character after each linked word is replaced by "~" before the text is shown.
     */
    private boolean replaceLinkedWords = false;
    
    /**
     * Set by applyDisplayMode. These two flags choose which text views are visible, and
     * showEnglish also gates whether word colours are bound.
     */
    private boolean showEnglish = true;
    private boolean showChinese = false;
    
    /**
     * At the end of the list during sequence playback: true stops the sequence, false wraps back
     * to the first row.
     */
    boolean playOnce = true;
    /**
     * True while rows play one after another. The list, arc and mic are disabled during this time,
     * and SpeakingListener advances the rows.
     */
    boolean sequencePlaying = false;
    /**
     * True while standard audio started by a row click is playing; it selects which audio a
     * same-row toggle acts on.
     */
    public boolean remotePlaying = false;
    /**
     * True while the learner's own recording plays through progressArc. Only then does
     * ScorePlayerListener.onStart animate the arc.
     */
    public boolean localPlaying = false;
    
    /**
     * Listener for the shared player's completion and error events. Each play method installs it
     * again, because onResume clears it.
     */
    private AudioPlayer.PlayerListener playerCallback;
    /**
     * At most one thread is tracked here; it is interrupted before any new playback starts and
     * when a recording starts.
     */
    private Thread progressThread;
    
    /**
     * Per-play callback passed to every play call; it drives the arc icon and progress.
     */
    AudioPlayer.PlayerCallback playCallback;
    
    /**
     * Non-null while an evaluation session exists. stopRecording does not clear it; only the
     * result and error callbacks do, so startScoring refuses a new session until one of them
     * arrives.
     */
    EvaluationEngine recorder;
    /**
     * True between startScoring and stopRecording; it decides whether a mic click starts or stops
     * scoring.
     */
    private boolean isScoring;
    /**
     * Start of the current recording in wall-clock ms; stopRecording subtracts it to get the span
     * time.
     */
    private long recordStartTime;
    private int micBackground = R.drawable.bg_mic_orange;
    
    int playIcon = R.drawable.forum_btn_play;
    int pauseIcon = R.drawable.forum_btn_pause;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_practice_activity);
        // Injection must run before initViews, because initViews uses the injected views.
        // initViews must create the adapter before loadLesson notifies it.
        ViewUtils.inject(this);
        initViews();
        // Selecting row 0 clicks it and plays its standard audio. With an empty list, the
        // ScrollThread gives up after about one second and its bounds check skips the click.
        loadLesson();
        scrollToPosition(0);
    }
    
    /** 加载课程 */
    @Override
    public void loadLesson() {
        // The record directory is created up front because onEvaluationData creates files inside
        // it.
        File audioDir = new File(AudioFileUtils.getRecordDir());
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        lessonId = getIntent().getIntExtra("lesson_id", -1);
        
        if (lessonId != -1) {
            // Sentences are fetched for this lesson and the current user, so stored scores and
            // paths belong to that user.
            List<SpokenSentenceEntity> sentences = SentenceDao.getInstance().getSentences(lessonId,
                    OwnApplication.getUserId());
            
            if (sentences != null && sentences.size() != 0) {
                this.sentences.addAll((ArrayList<SpokenSentenceEntity>) sentences);
                // Nothing is refreshed when the DAO returns null or an empty list.
                adapter.notifyDataSetChanged();
            }
        }
        
    }
    
    @Override
    public void initViews() {
        initAudioController();
        
        adapter = new SpokenSentenceAdapter();
        practiceList.setAdapter(adapter);
        
        // The arc starts out showing the play icon; resetProgress returns it to this state.
        progressArc.setForegroundResource(playIcon);
        progressArc.setLineWidthDP(1);
        progressArc.setStyle(0);
        
        initVisualizer();
        
        // The avatar is set only when the user has a non-empty URL; otherwise the view keeps its
        // layout default.
        if (!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url))
            avatarView.setImageURI(AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url));
        
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        emigratedView.setOnClickListener(this);
        practiceList.setOnItemClickListener(new ItemClickListener());
        progressArc.setOnClickListener(this);
        visualizer.setOnClickListener(this);
        cycleStateView.setOnClickListener(this);
        
        // Attaches the guide overlay to the window's decor view so it covers the whole screen.
        GuideHelper.showSpeakingPracticeGuide(this, (ViewGroup) this.getWindow().getDecorView());
        
    }
    
    /**
     * AudioPlayer is a shared singleton, so this activity installs its listener again before each
     * play rather than relying on the one set here.
     */
    private void initAudioController() {
        audioController = AudioPlayer.getInstance();
        playerCallback = new SpeakingListener(this);
        audioController.setListener(playerCallback);
        
        playCallback = new ScorePlayerListener(this);
    }
    
    private void initVisualizer() {
        visualizer.setBackgroudnResource(micBackground);
        visualizer.setmProgressLineWidthSP(2);
        visualizer.setIntervalDP(2);
        visualizer.setProgressClockwise(true);
        visualizer.setmProgressColor(getResources().getColor(R.color.common_txt_orange));
    }
    
    /**
     * Clears the shared player's listener. playAudioFile, playRemoteAudio and playAudioFrom each
     * set playerCallback again before they play.
     */
    @Override
    protected void onResume() {
        audioController.setListener(null);
        super.onResume();
        
    }
    
    /**
     * Leaving the screen stops playback and any recording. recorder stays set until the engine
     * reports a result or an error.
     */
    @Override
    public void onPause() {
        audioController.stop();
        stopRecording(false);
        super.onPause();
    }
    
    /**
     * Stops the engine and drops its reference, then closes any recording stream that is still
     * open.
     */
    @Override
    protected void onDestroy() {
        audioController.release();
        
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        
        /* 释放 record file io */
        closeOutputStream();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            
            // These three radio ids belong to the settings dialog, whose buttons use this activity
            // as their click listener.
            case R.id.rb_show_ch:
                applyDisplayMode(true, false);
                break;
            
            case R.id.rb_show_en:
                applyDisplayMode(false, true);
                break;
            
            case R.id.rb_show_ch_en:
                applyDisplayMode(true, true);
                break;
            
            case R.id.tv_emigrated:
                SpeakingEmigratedActivity.start(this, lessonId);
                break;
            
            case R.id.tv_cycle_state:
                // Selected means looping. The label and playOnce are kept in step here.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    playOnce = false;
                    cycleStateView.setText("循环播放");
                    
                } else {
                    playOnce = true;
                    cycleStateView.setText("播放一次");
                    
                }
                
                break;
            
            case R.id.ib_play:
                onPlayClick(v);
                break;
            
            case R.id.rv_recorder:
                onRecordClick(v);
                break;
            
            case R.id.pa_progress_record:
                onProgressClick(v);
                break;
            
            case R.id.ib_setting:
                // The first click builds the dialog; every click shows it.
                if (settingDialog == null) {
                    showSettingDialog();
                }
                settingDialog.show();
                break;
            
        }
    }
    
    /**
     * Stopping the player and progress thread and clearing both flags means the next arc click on
     * the same row restarts playback rather than resuming it.
     */
    private void onRecordClick(View v) {
        audioController.stop(); // 暂停独立播放
        
        if (progressThread != null) {
            progressThread.interrupt();
        }
        remotePlaying = false;
        localPlaying = false;
        
        if (!isScoring) {
            startScoring();
        } else {
            stopRecording(true);
        }
    }
    
    /** 开始打分 */
    private void startScoring() {
        // Only one session runs at a time, because recorder is cleared only in the result and
        // error callbacks.
        if (recorder != null) {
            showToast("当前正在打分，请稍等一下");
            return;
        }
        
        // The selected row is pinned as the scored row before the engine starts, so later
        // selection changes do not redirect the callbacks.
        currentPosition = selectedPosition;
        // The scored text comes from ColorUtils.replaceMarks applied to the sentence's English
        // text and its remark.
        String replacedMarksText = ColorUtils.replaceMarks(sentences.get(currentPosition).english_text,
                sentences.get(selectedPosition).remark_text);
        
        // Empty text starts no session and leaves isScoring false.
        if (TextUtils.isEmpty(replacedMarksText)) {
            showToast("Empty Text!");
            return;
        } else {
            recordStartTime = System.currentTimeMillis();
            EvaluationTask task = ColorUtils.createEvaluationTask(replacedMarksText);
            // If no task can be built, no engine is created and isScoring stays false, so the next
            // mic click tries again.
            if (task != null) {
                recorder = EvaluationEngineFactory.create(this, task, this);
                isScoring = true;
                
                // 统计
                StatisticsAgent.recordEvent(3, sentences.get(currentPosition).sentence_id);
            }
            
        }
        
    }
    
    /**
     * Stops the engine and records the elapsed time as the current row's span time. For example, a
     * stop 4200 ms after the start stores 4200. isScoring is cleared even when there is no engine.
     */
    private void stopRecording(boolean showToast) {
        if (recorder != null) {
            recorder.stop();
            // The span time is later passed to AudioPlayer.play when the recording is replayed
            // from its URL.
            sentences.get(currentPosition).last_audio_span_time = (int) (System.currentTimeMillis() - recordStartTime);
        }
        
        isScoring = false;
    }
    
    /**
     * The first click starts the sequence: it disables input, slides the buttons away, swaps the
     * icon, and clicks the selected row to play it. A second click reverses each step and stops
     * the player.
     */
    private void onPlayClick(View v) {
        stopRecording(false);
        if (!sequencePlaying) {
            sequencePlaying = true;
            
            setControlsEnabled(false);
            
            // Translation goes from 0 to the layout's width, moving the buttons fully off to the
            // right.
            Animator sliding = ObjectAnimator.ofFloat(bottomButtons, "translationX",
                    0.0F, bottomButtons.getWidth());
            sliding.setDuration(300L);
            sliding.start();
            
            v.setBackgroundResource(R.drawable.media_pause_orange2);
            // Re-clicking the selected row starts its standard audio; completion then advances
            // through SpeakingListener.
            scrollToPosition(selectedPosition);
            
        } else {
            sequencePlaying = false;
            // Resetting it makes the next arc or row play restart instead of toggling.
            lastClickedPosition = -1;
            
            setControlsEnabled(true);
            Animator sliding = ObjectAnimator.ofFloat(bottomButtons, "translationX",
                    bottomButtons.getWidth(), 0.0F);
            sliding.setDuration(300L);
            sliding.start();
            audioController.stop();
            v.setBackgroundResource(R.drawable.media_start_orange2);
        }
    }
    
    /**
     * Touch on the list, arc and mic is disabled while sequence playback drives the list through
     * performItemClick.
     */
    private void setControlsEnabled(boolean enabled) {
        practiceList.setEnabled(enabled);
        progressArc.setEnabled(enabled);
        visualizer.setEnabled(enabled);
        
    }
    
    /**
     * A visible row is clicked directly after a smooth scroll. Otherwise the list jumps so the row
     * sits 300 px from the top, and a ScrollThread waits for the row's view and then clicks it.
     */
    private void scrollToPosition(int i) {
        LogUtil.log("getPostion", i + "'");
        int firstVisiblePosition = practiceList.getFirstVisiblePosition();
        
        // Visible rows run from the first visible position to that position plus childCount - 1.
        // For example, first 3 with 5 children covers 3 to 7, so row 8 takes the else branch.
        if (i <= (firstVisiblePosition + (practiceList.getChildCount()) - 1) && i >= firstVisiblePosition) {
            practiceList.smoothScrollToPosition(i);
            practiceList.performItemClick(practiceList.getChildAt(i - firstVisiblePosition), i, adapter.getItemId(i));
        } else {
            practiceList.setSelectionFromTop(i, 300);
            new ScrollThread(this, i).start();
        }
        
    }
    
    /**
     * A new row plays its recording. On the same row, a recording that is currently playing is
     * paused or resumed; anything else restarts the recording.
     */
    private void onProgressClick(View v) {
        if (lastClickedPosition != selectedPosition) {
            lastClickedPosition = selectedPosition;
            playCurrentAudio(v);
        }
        
        else { // last clicked same item
               // decide which audio to play
            if (localPlaying) {
                
                togglePlayPause((ProgressArc) v);
            } else
                playCurrentAudio(v);
            
        }
    }
    
    /**
     * Prefers the local file in last_audio_path. If that path is null, empty or missing on disk,
     * it plays last_audio_url with the stored span time instead.
     */
    private void playCurrentAudio(View v) {
        String path = getLastAudioPath(sentences.get(selectedPosition));
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            playAudioFrom((ProgressArc) v, sentences.get(selectedPosition).last_audio_url,
                    sentences.get(selectedPosition).last_audio_span_time);
        } else
            playAudioFile((ProgressArc) v, path);
    }
    
    /**
     * Same toggle scheme as onProgressClick, but for the row's standard audio and keyed on
     * remotePlaying.
     */
    private void togglePlayStandard(View v) {
        if (lastClickedPosition != selectedPosition) {
            lastClickedPosition = selectedPosition;
            playAudioFile((ProgressArc) v, audioPathFor(selectedPosition, true));
            
        } else if (remotePlaying) {
            togglePlayPause((ProgressArc) v);
            
        } else
            playAudioFile((ProgressArc) v, audioPathFor(selectedPosition, true));
        
    }
    
    /**
     * Resets the arc and progress thread, installs the listener, and marks local playback only
     * when the view is progressArc, then plays. If the player is busy it is stopped first, and the
     * play is posted 50 ms later.
     */
    private void playAudioFile(final ProgressArc v, String audioFile) {
        if (progressThread != null)
            progressThread.interrupt();
        
        resetProgress();
        
        audioController.setListener(playerCallback);
        
        if (v.equals(progressArc)) {
            localPlaying = true;
            remotePlaying = false;
        }
        
        lastClickedPosition = selectedPosition;
        
        // A playing player is stopped and the new play is queued through a Handler rather than
        // called right away.
        if (audioController.isPlaying()) {
            audioController.stop();
            new Handler().postDelayed(new DelayedPlayTask(this, audioFile), 50L);
        } else
            audioController.play(audioFile, playCallback);
    }
    
    /**
     * Plays a row's standard audio. It always marks remote playback, so
     * ScorePlayerListener.onStart leaves the arc still.
     */
    private void playRemoteAudio(String path) {
        if (progressThread != null) {
            progressThread.interrupt();
        }
        
        resetProgress();
        
        remotePlaying = true;
        localPlaying = false;
        
        audioController.setListener(playerCallback);
        
        lastClickedPosition = selectedPosition;
        
        if (audioController.isPlaying()) {
            audioController.stop();
            new Handler().postDelayed(new DelayedRemotePlayTask(this, path), 50L);
        } else
            audioController.play(path, playCallback);
    }
    
    /**
     * Like playAudioFile, but for the engine's voice URL. spanMs is passed through to the play
     * overload that takes it.
     */
    private void playAudioFrom(final ProgressArc v, String audioUrl, int spanMs) {
        if (progressThread != null)
            progressThread.interrupt();
        
        resetProgress();
        
        audioController.setListener(playerCallback);
        
        if (v.equals(progressArc)) {
            localPlaying = true;
            remotePlaying = false;
        }
        
        lastClickedPosition = selectedPosition;
        
        if (audioController.isPlaying()) {
            audioController.stop();
            new Handler().postDelayed(new DelayedLocalPlayTask(this, audioUrl, spanMs), 50L);
        } else
            audioController.play(audioUrl, playCallback, spanMs);
    }
    
    // standard audio of the given item, or the last recording of the selected item
    private String audioPathFor(int position, boolean remote) {
        if (remote) {
            // The standard audio file path is derived from the sentence's standard_audio_id.
            return AudioFileUtils.getStandardAudioPath(sentences.get(position).standard_audio_id);
        } else
            return getLastAudioPath(sentences.get(selectedPosition));
    }
    
    /**
     * Set in onEvaluationStart for each new recording; it is null until the row has been recorded.
     */
    private String getLastAudioPath(SpokenSentenceEntity entity) {
        return entity.last_audio_path;
    }
    
    /**
     * Pausing shows the play icon (only on progressArc) and freezes the arc at position/duration,
     * for example 1500 of 6000 ms gives 0.25. Resuming shows the pause icon and starts a new
     * progress thread.
     */
    private void togglePlayPause(ProgressArc v) {
        if (audioController.isPlaying()) {
            audioController.pause();
            if (v.equals(progressArc)) {
                v.setForegroundResource(playIcon);
            }
            // The running progress thread is not interrupted here; it skips updates while the
            // player is not playing.
            v.setProgress(audioController.getCurrentPosition() * 1.0F / audioController.getDuration(), false);
        } else {
            audioController.resume();
            if (v.equals(progressArc)) {
                v.setForegroundResource(pauseIcon);
            }
            startProgressThread(v);
        }
    }
    
    /**
     * Always resets progressArc, whichever view started playback.
     */
    final void resetProgress() {
        progressArc.setProgress(0.0F, false);
        progressArc.setForegroundResource(playIcon);
    }
    
    private void startProgressThread(ProgressArc view) {
        progressThread = new ProgressThread(this, view);
        progressThread.start();
    }
    
    /**
     * Rebinds every row so visibility and word colours follow the new mode. The dialog exists here
     * because these radio buttons live inside it.
     */
    private void applyDisplayMode(boolean showCh, boolean showEn) {
        showChinese = showCh;
        showEnglish = showEn;
        
        adapter.notifyDataSetChanged();
        settingDialog.dismiss();
    }
    
    /**
     * Builds the display-mode dialog once. Its three radio buttons route back to onClick, and it
     * is anchored bottom-right, 2 dp and 68 dp in from the corner.
     */
    private void showSettingDialog() {
        settingDialog = new Dialog(this, R.style.TalkSettingDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_talk_setting, null);
        
        RadioButton btnChOnly = (RadioButton) root.findViewById(R.id.rb_show_ch);
        RadioButton btnEnOnly = (RadioButton) root.findViewById(R.id.rb_show_en);
        RadioButton btnChEn = (RadioButton) root.findViewById(R.id.rb_show_ch_en);
        
        btnChOnly.setOnClickListener(this);
        btnEnOnly.setOnClickListener(this);
        btnChEn.setOnClickListener(this);
        // English-only is checked to match the initial showEnglish and showChinese values.
        btnEnOnly.setChecked(true);
        
        settingDialog.setContentView(root);
        settingDialog.setCancelable(true);
        settingDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = settingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        lp.x = ObjectUtils.dipToPx(this, 2.0F);
        lp.y = ObjectUtils.dipToPx(this, 68.0F);
        
        dialogWindow.setAttributes(lp);
    }
    
    public static void start(Context context, int lessonId) {
        Intent i = new Intent(context, SpeakingPracticeActivity.class);
        i.putExtra("lesson_id", lessonId);
        context.startActivity(i);
    }
    
    /**
     * Splits the remark on single spaces. "[1]" marks a stressed word and "[2]" a linked word, and
     * one token may carry both. For example, "go[1] on[2] home" gives stress ["go"] and link
     * ["on"]. Words keep their remark order, which callers rely on because they search the English
     * text with an advancing index. A null remark gives no words.
     */
    private void splitMarkedWords(String remark, ArrayList<String> stressWords, ArrayList<String> linkWords) {
        
        String separatedWords[] = remark == null ? new String[0] : remark.split(" ");
        
        for (int i = 0; i < separatedWords.length; i++) {
            
            // Tokens without a bracket, including the empty tokens produced by double spaces, are
            // skipped.
            if (separatedWords[i].contains("[")) {
                String wordWithoutMark = separatedWords[i].replace("[1]", "").replace("[2]", "");
                if (separatedWords[i].contains("[1]")) {
                    stressWords.add(wordWithoutMark);
                }
                if (separatedWords[i].contains("[2]")) {
                    linkWords.add(wordWithoutMark);
                }
                
            }
            
        }
    }
    
    /**
     * Returns the row view only while that row is laid out on screen, otherwise null. For example,
     * with first visible 2 and 4 children, rows 2 to 5 resolve and row 6 gives null.
     */
    private View getItemViewAt(int position) {
        View ret = null;
        
        int firstVisiblePosition = practiceList.getFirstVisiblePosition();
        int childCount = practiceList.getChildCount();
        if (firstVisiblePosition <= position && (firstVisiblePosition + childCount - 1 >= position)) {
            ret = practiceList.getChildAt(position - firstVisiblePosition);
        }
        
        return ret;
    }
    
    // speech evaluation engine callbacks: recording started
    @Override
    public void onEvaluationStart(EvaluationEngine engine, int sampleRate) {
        // The previous recording of this row is deleted before its path is replaced, because
        // deleteLastAudio reads last_audio_path. Any stream still open from the last session is
        // closed so the new data goes to a new file.
        deleteLastAudio();
        
        closeOutputStream();
        
        // The file itself is created lazily, when the first data chunk arrives.
        sentences.get(currentPosition).last_audio_path = AudioFileUtils.getRecordDir() + System.currentTimeMillis();
        
        LogUtil.log("pcly", "start");
        
    }
    
    // recorded audio data
    @Override
    public void onEvaluationData(EvaluationEngine engine, byte[] data, int offset, int len) {
        
        // Appends each chunk to the current row's recording file. An IOException is printed and
        // that chunk is dropped, and later chunks still try to write.
        try {
            /** 将录音写入文件 */
            File audioFile = new File(sentences.get(currentPosition).last_audio_path);
            if (!audioFile.exists()) {
                audioFile.createNewFile();
            }
            
            // The stream opens once per recording and stays open until closeOutputStream nulls it.
            if (audioOutput == null) {
                
                audioOutput = new FileOutputStream(audioFile);
            }
            
            audioOutput.write(data, offset, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    // recording finished
    @Override
    public void onEvaluationError(EvaluationEngine engine, EvaluationFailure failure, EvaluationEngine.EvaluationError error) {
        // Stops the recording and stores its span time, then shows the failure toast on the UI
        // thread.
        stopRecording(false);
        
        runOnUiThread(new ScoreFinishTask(this, failure.reason));
        
        // Clearing the engine lets the next mic click start a new session. The file stream stays
        // open until the next start or onDestroy.
        recorder = null;
    }
    
    // evaluation result
    @Override
    public void onEvaluationResult(EvaluationEngine engine, String pcJsonString, boolean success, String voicePath,
            EvaluationEngine.EvaluationResult evalResult) {
        
        // A recording that ended by itself is stopped here, which stores its span time and clears isScoring.
        if (isScoring)
            stopRecording(false);
        // Dropping the engine here lets startScoring accept the next session.
        recorder = null;
        visualizer.setVolume(0, false); // 清零
        
        // The engine's JSON is parsed once; the same string is stored so bindItem can rebuild the
        // result later.
        PCResult pcResult = new Gson().fromJson(pcJsonString, PCResult.class);
        
        SpokenSentenceEntity currentSentence = sentences.get(currentPosition);
        // This URL is the fallback that playCurrentAudio uses when the local file is missing.
        currentSentence.last_audio_url = voicePath;
        // Only the first line's score is stored, times 100 and truncated: 87.6 becomes 8760.
        currentSentence.last_score = (int) (pcResult.lines.get(0).score * 100.0);
        currentSentence.last_result_json = pcJsonString;
        SentenceDao.getInstance().save(currentSentence); // save score info
        
        // Sends request type 107 with the sentence and ScoreUtils' factor times 100, truncated, so
        // 0.85 becomes 85. Responses are ignored and errors are only logged.
        executeRequest(RequestFactory.create(107, currentSentence, (int) (ScoreUtils.getFactor() * 100.0F)), this);
        
        // Views are touched only on the UI thread, through ScoreShowTask.
        runOnUiThread(new ScoreShowTask(this, pcResult));
        
        // The recording file is complete once its stream closes here.
        closeOutputStream();
        
    }
    
    // volume changed
    @Override
    public void onEvaluationEnd(EvaluationEngine engine, int volume) {
        // Volume is shown only while scoring. Otherwise the visualizer is held at zero.
        if (isScoring)
            
            visualizer.setVolume(volume, true);
        else
            visualizer.setVolume(0, false);
        
    }
    
    /**
     * Handles real taps and the simulated clicks from scrollToPosition. It restyles the visible
     * rows, selects the row and plays its standard audio.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        
        private ItemClickListener() {}
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row ends any recording in progress; currentPosition still names the
            // scored row.
            if (isScoring)
                stopRecording(true);
            
            // Only laid-out children are restyled. Rows scrolled off screen get their state from
            // selectedPosition when getView binds them again.
            int firstVisiblePosition = practiceList.getFirstVisiblePosition();
            for (int i = 0; i < parent.getChildCount(); i++) {
                
                View v = parent.getChildAt(i);
                if (position != i + firstVisiblePosition) {
                    ((ViewHolder) v.getTag()).resetState();
                    
                }
                
                else {
                    ((ViewHolder) v.getTag()).highlight(position);
                }
            }
            
            practiceList.smoothScrollToPosition(position);
            selectedPosition = position;
            
            // A busy player is stopped, and the new row plays 300 ms later. DelayedItemPlayTask
            // reads selectedPosition only when it runs.
            if (audioController.isPlaying()) {
                audioController.stop();
                new Handler().postDelayed(new DelayedItemPlayTask(this), 300L);
                
            } else {
                playRemoteAudio(audioPathFor(selectedPosition, true));
                
            }
            
            // Statistics use event 2 for rows reached by sequence playback and event 1 for direct
            // selection.
            if (sequencePlaying)
                StatisticsAgent.recordEvent(2, sentences.get(selectedPosition).sentence_id);
            else
                StatisticsAgent.recordEvent(1, sentences.get(selectedPosition).sentence_id);
        }
    }
    
    /**
     * Nulling the field lets the next data chunk open a fresh stream.
     */
    private void closeOutputStream() {
        if (audioOutput != null) {
            try {
                audioOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioOutput = null;
        }
        
    }
    
    /**
     * Deletes the current row's previous recording file. Zero-length files and null or empty paths
     * are left alone.
     */
    private void deleteLastAudio() {
        String path = sentences.get(currentPosition).last_audio_path;
        if (path != null && !path.isEmpty()) {
            // delete last audio
            File audio = new File(path);
            if (audio.exists() && audio.length() != 0) {
                audio.delete();
            }
        }
        
    }
    
    /**
     * Inner, not static, so it can read sentences and the activity-wide progressRecordLayout.
     */
    public class ViewHolder {
        @ViewInject(R.id.rl_container)
        LinearLayout container;
        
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
        
        public void resetState() {
            leftContainer.setSelected(false);
            englishText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        
        /**
         * Also shows or hides the shared replay layout, depending on whether this row has a stored
         * result.
         */
        public void highlight(int i) { // highlight selected item
            if (sentences.get(i).last_result_json == null || sentences.get(i).last_result_json.isEmpty())
                progressRecordLayout.setVisibility(View.INVISIBLE);
            else
                progressRecordLayout.setVisibility(View.VISIBLE);
            leftContainer.setSelected(true);
            englishText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
    
    /**
     * Averages the line scores and truncates, so lines of 80 and 91 give 85.5 and show 85. A level
     * above 0 shows the number; otherwise the text is empty and a face background is shown. The
     * flip animation runs only when a score was already displayed.
     */
    private void bindScoreToHolder(PCResult pcResult, final ViewHolder holder, final boolean shouldAnimate) {
        
        float score = 0;
        for (int j = 0; j < pcResult.lines.size(); j++) {
            score += pcResult.lines.get(j).score;
        }
        // With no lines, the float division gives NaN and the int cast gives 0.
        score = score / pcResult.lines.size();
        final int lastScore = (int) score;
        final int scoreLevel = ScoreUtils.getLevel(score, ScoreUtils.ScoreLevel.PracticeSentence);
        if (scoreLevel > 0) {
            // On the first score the text is still empty, so the number is set directly without a
            // flip.
            if (shouldAnimate && !holder.resultText.getText().toString().isEmpty()) {
                ObjectAnimator oa = ObjectAnimator.ofFloat(holder.resultText, "rotationY", 0.0F, 360.0F).setDuration(300L);
                oa.addListener(new ScoreFlipListener(this, holder, lastScore));
                oa.start();
            } else {
                holder.resultText.setText(String.valueOf(lastScore));
                holder.resultText.setBackgroundResource(R.drawable.practice_score_icon);
                holder.resultText.setVisibility(View.VISIBLE);
                if (shouldAnimate)
                    progressRecordLayout.setVisibility(View.VISIBLE);
            }
            
        }
        
        else {
            holder.resultText.setText("");
            holder.resultText.setBackgroundResource(R.drawable.practice_side_face);
            holder.resultText.setVisibility(View.VISIBLE);
            if (shouldAnimate)
                progressRecordLayout.setVisibility(View.VISIBLE);
            
        }
    };
    
    /**
     * Rebuilds the English text, optionally linked with "~", then colours each scored word by its
     * level. Matching is positional and in order, so the result's words must follow the sentence
     * order.
     */
    private void bindWordsToHolder(int position, PCResult pcResult, ViewHolder holder) {
        
        ArrayList<String> stressMarks = new ArrayList<String>();
        ArrayList<String> linkMarks = new ArrayList<String>();
        splitMarkedWords(sentences.get(position).remark_text, stressMarks, linkMarks);
        // spannableEnglish
        String englishText = sentences.get(position).english_text;
        StringBuilder builder = new StringBuilder(englishText);
        
        // Example: "go on home" with link ["on"] finds "on" at 3 and replaces the character at 5
        // with "~", giving "go on~home". The search index advances so repeated linked words are
        // matched in order.
        if (replaceLinkedWords && linkMarks.size() != 0) {
            int linkIndex = -1;
            for (int m = 0; m < linkMarks.size(); m++) {
                String linkWord = linkMarks.get(m);
                linkIndex = builder.indexOf(linkWord, linkIndex + 1);
                builder.replace(linkIndex + linkMarks.get(m).length(), linkIndex + linkMarks.get(m).length() + 1, "~");
            }
        }
        
        SpannableString spannableEnglish = new SpannableString(builder.toString());
        
        List<PCWord> allWords = new ArrayList<PCWord>();
        // Words from every result line are merged into one sequence, matched against the whole
        // sentence.
        for (PCLine line : pcResult.lines)
            allWords.addAll(line.words);
       
        Iterator<PCWord> iter = allWords.iterator();
        while (iter.hasNext()) {
            PCWord word = iter.next();
            // Words whose type is 4 are removed before matching, so they get no colour and do not
            // advance the search.
            if (word.type == 4) {
                iter.remove();
            }
        }
        
        // End of the previous match; each search starts here, so a repeated word colours its next
        // occurrence.
        int lastMatchWordEnd = 0;
        for (int i = 0; i < allWords.size(); i++) {
            PCWord word = allWords.get(i);
            // 把连读标记去掉
            if (!replaceLinkedWords) {
                word.text = word.text.replace("~", " ");
            }
            int startIndex = builder.indexOf(word.text, lastMatchWordEnd);
            int endIndex;
            
            // A word that cannot be found is skipped and leaves the search position unchanged.
            if (startIndex != -1) {
                
                lastMatchWordEnd = startIndex + word.text.length();
                // The span takes one extra character when text remains. For "go on home.", "home"
                // at 6 with length 4 gives end 11 and covers the period.
                if (lastMatchWordEnd + 1 <= builder.length())
                    lastMatchWordEnd++;
                endIndex = lastMatchWordEnd;
                
                if (showWordColors) {
                    if (ScoreUtils.getLevel((float) word.score, ScoreUtils.ScoreLevel.PracticeWord) == 2) { // good
                        Object colorSpan = new ForegroundColorSpan(ColorUtils.ColorName.GREEN.color);
                        spannableEnglish.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    
                    else if (ScoreUtils.getLevel((float) word.score, ScoreUtils.ScoreLevel.PracticeWord) == 0) { // bad
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.ColorName.RED.color);
                        spannableEnglish.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                    }
                    
                    else { // normal
                        Object colorSpan = new ForegroundColorSpan(ColorUtils.ColorName.BLACK.color);
                        spannableEnglish.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        
                    }
                    
                }
                
            }
        }
        // Replaces the plain text bound earlier in bindItem with the coloured version.
        holder.englishText.setText(spannableEnglish);
        
    };
    
    /**
     * The score upload's reply is not used.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        
    }
    
    /**
     * A failed upload is only logged; the local save in SentenceDao has already happened.
     */
    @Override
    public void onRequestError(Request request, String msg, Exception e) {
        LogUtil.log("msg", msg);
        
    }
    
    @Override
    public void onRequestCancelled(Request request) {
        
    }
    
    
    /**
     * Rows are bound straight from sentences. Every row's selection, text and score state is
     * rebound on each getView because views are recycled.
     */
    public class SpokenSentenceAdapter extends BaseAdapter  {
        
       
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.log("listVIew", "new VIew");
            ViewHolder holder;
            // Inflates once per recycled view and caches the injected holder in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.speaking_practice_item, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            
            // Only the last row gets 40 px of bottom padding. Other rows reset it, because a
            // recycled view may have been the last row before.
            if (position == getCount() - 1)
                holder.container.setPadding(0, 0, 0, 40);
            else
                holder.container.setPadding(0, 0, 0, 0);
            
            bindItem(position, holder);
            
            return convertView;
        }
        
        /**
         * Rows with a stored result show coloured words and a score. Rows without one show
         * optional stress marks and hide the score. In both cases the selection and language
         * visibility are then applied.
         */
        private void bindItem(final int position, final ViewHolder holder) {
            holder.chineseText.setText(getSentence(position).chinese_text);
            holder.englishText.setText(getSentence(position).english_text);
            if (!ObjectUtils.isEmpty(getSentence(position).avatar_url)) {
                holder.iconView.setImageURI(AvatarUrlUtil.getUri(getSentence(position).avatar_url));
            }
            else {
                holder.iconView.setImageURI(AvatarUrlUtil.getResourceUri(R.drawable.default_head));
            }
            
            // The stored JSON is parsed on each bind.
            if (getSentence(position).last_result_json != null && !getSentence(position).last_result_json.isEmpty()) {
                LogUtil.log("lastResultJson", getSentence(position).last_result_json);
                PCResult pcResult = new Gson().fromJson(sentences.get(position).last_result_json, PCResult.class);
                
                holder.resultText.setVisibility(View.VISIBLE);
                
                
                    // Word colours are built only when English is visible.
                    if (showEnglish)
                    bindWordsToHolder(position, pcResult, holder);
                
                // Rebinding never animates; only a new result in ScoreShowTask flips the score.
                bindScoreToHolder(pcResult, holder, false);
                
                
            } else {
                // The Chinese text is trimmed only in this unscored branch.
                holder.chineseText.setText(getSentence(position).chinese_text.trim());
                String remark = getSentence(position).remark_text;
                String originalMsg = getSentence(position).english_text;
                if (remark != null && !remark.isEmpty()) {
                    
                    ArrayList<String> stressMarks = new ArrayList<String>();
                    ArrayList<String> linkMarks = new ArrayList<String>();
                    splitMarkedWords(remark, stressMarks, linkMarks);
                    // spannableEnglish
                    
                    StringBuilder builder = new StringBuilder(originalMsg);
                    
                    // Same "~" linking as bindWordsToHolder, so scored and unscored rows show
                    // identical text.
                    if (replaceLinkedWords && linkMarks.size() != 0) {
                        int linkIndex = -1;
                        for (int m = 0; m < linkMarks.size(); m++) {
                            String linkWord = linkMarks.get(m);
                            linkIndex = builder.indexOf(linkWord, linkIndex + 1);
                            builder.replace(linkIndex + linkMarks.get(m).length(), linkIndex + linkMarks.get(m).length()
                                    + 1, "~");
                        }
                    }
                    
                    SpannableString spannableEnglish = new SpannableString(builder.toString());
                    
                    // One search index is shared across the stress words. When a word is not found
                    // it returns to -1, and the next search restarts from the beginning.
                    int startIndex = -1;
                    if (showStressMarks && stressMarks.size() != 0) {
                        
                        for (int i = 0; i < stressMarks.size(); i++) {
                            startIndex = builder.indexOf(stressMarks.get(i), startIndex + 1);
                            int endIndex;
                            if (startIndex != -1) {
                                endIndex = startIndex + stressMarks.get(i).length();
                                Object stressSpan = new StressSpan(Color.BLACK, getResources().getDrawable(
                                        R.drawable.black_stress));
                                spannableEnglish.setSpan(stressSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                
                            }
                            
                        }
                    }
                    holder.englishText.setText(spannableEnglish);
                } else
                    holder.englishText.setText(getSentence(position).english_text);
                
                // Unscored rows hide the score view entirely.
                holder.resultText.setVisibility(View.GONE);
                
            }
            
            // Selection styling comes from selectedPosition, so a recycled view never keeps a
            // stale highlight.
            if (position != selectedPosition) {
                holder.resetState();
                holder.container.setSelected(false);
                
            }
            
            else {
                holder.highlight(position);
                holder.container.setSelected(true);
            }
            
            // Visibility follows the flags that applyDisplayMode sets.
            if (showChinese)
                holder.chineseText.setVisibility(View.VISIBLE);
            else
                holder.chineseText.setVisibility(View.GONE);
            
            if (showEnglish)
                holder.englishText.setVisibility(View.VISIBLE);
            else
                holder.englishText.setVisibility(View.GONE);
            
            
        }
        
        @Override
        public Object getItem(int position) {
            return getSentence(position);
        }
        
        @Override
        public int getCount() {
            return sentences.size();
        }
        
        public SpokenSentenceEntity getSentence(int position) {
            return sentences.get(position);
        }
        
        /**
         * The sentence id serves as the row id for performItemClick.
         */
        @Override
        public long getItemId(int position) {
            return sentences.get(position).sentence_id;
        }
        
    }

    /**
     * Static listener holding the activity. On completion it resets the arc and flags, then
     * advances sequence playback.
     */
    static class SpeakingListener implements AudioPlayer.PlayerListener {
        private final SpeakingPracticeActivity activity;
        
        SpeakingListener(SpeakingPracticeActivity activity) {
            this.activity = activity;
        }
        
        @Override
        public void onCompletion(MediaPlayer player) {
            activity.resetProgress();
            activity.remotePlaying = false;
            activity.localPlaying = false;
            if (activity.sequencePlaying) {
                // Example: with 5 sentences and row 4 selected, 5 < 5 fails, so the sequence
                // either stops or wraps.
                if (activity.selectedPosition + 1 < activity.sentences.size()) {
                    activity.scrollToPosition(activity.selectedPosition + 1);
                } else if (activity.playOnce) {
                    // With sequencePlaying true, onPlayClick takes its stop branch and restores
                    // the controls.
                    activity.onPlayClick(activity.playButton);
                } else {
                    activity.scrollToPosition(0);
                }
            }
        }
        
        /**
         * An error resets state but does not advance the sequence.
         */
        @Override
        public void onError(MediaPlayer player, int what, int extra) {
            activity.resetProgress();
            activity.remotePlaying = false;
            activity.localPlaying = false;
        }
    }
    
    /**
     * Static per-play callback. It animates the arc only for local recordings and clears it when
     * playback completes.
     */
    static class ScorePlayerListener implements AudioPlayer.PlayerCallback {
        private final SpeakingPracticeActivity activity;
        
        ScorePlayerListener(SpeakingPracticeActivity activity) {
            this.activity = activity;
        }
        
        /**
         * The icon and progress are tied to progressArc, so standard audio leaves the arc still.
         */
        @Override
        public void onStart() {
            if (activity.localPlaying) {
                activity.progressArc.setForegroundResource(activity.pauseIcon);
                activity.startProgressThread(activity.progressArc);
            }
        }
        
        /**
         * Interrupting before the reset stops queued updates from redrawing progress after the
         * reset.
         */
        @Override
        public void onComplete() {
            if (activity.progressThread != null) {
                activity.progressThread.interrupt();
            }
            activity.resetProgress();
        }
    }
    
    /**
     * Runs after the 50 ms delay posted by playAudioFile.
     */
    static class DelayedPlayTask implements Runnable {
        private final SpeakingPracticeActivity activity;
        private final String path;
        
        DelayedPlayTask(SpeakingPracticeActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }
        
        @Override
        public void run() {
            activity.audioController.play(path, activity.playCallback);
        }
    }
    
    /**
     * Plays exactly as DelayedPlayTask does; it is used by playRemoteAudio.
     */
    static class DelayedRemotePlayTask extends DelayedPlayTask {
        DelayedRemotePlayTask(SpeakingPracticeActivity activity, String path) {
            super(activity, path);
        }
    }
    
    /**
     * Carries spanMs to the play overload used for the engine's voice URL.
     */
    static class DelayedLocalPlayTask implements Runnable {
        private final SpeakingPracticeActivity activity;
        private final String url;
        private final int spanMs;
        
        DelayedLocalPlayTask(SpeakingPracticeActivity activity, String url, int spanMs) {
            this.activity = activity;
            this.url = url;
            this.spanMs = spanMs;
        }
        
        @Override
        public void run() {
            activity.audioController.play(url, activity.playCallback, spanMs);
        }
    }
    
    /**
     * The listener argument is not kept. run reads selectedPosition when it fires, so a newer
     * selection inside the delay wins.
     */
    class DelayedItemPlayTask implements Runnable {
        DelayedItemPlayTask(ItemClickListener listener) {
        }
        
        @Override
        public void run() {
            playRemoteAudio(audioPathFor(selectedPosition, true));
        }
    }
    
    /**
     * Waits until the list has laid out the row, then clicks it.
     */
    static class ScrollThread extends Thread {
        private final SpeakingPracticeActivity activity;
        private final int position;
        
        ScrollThread(SpeakingPracticeActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }
        
        @Override
        public void run() {
            // Polls at most 20 times, 50 ms apart, which is about one second. An interrupt ends
            // the thread without clicking.
            for (int tries = 0; tries < 20 && activity.getItemViewAt(position) == null; tries++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the click for an out-of-range position or a finishing activity, which
                    // covers an empty list.
                    if (position >= 0 && position < activity.sentences.size() && !activity.isFinishing()) {
                        activity.practiceList.performItemClick(activity.getItemViewAt(position), position,
                                activity.adapter.getItemId(position));
                    }
                }
            });
        }
    }
    
    /**
     * Every 80 ms, posts an arc update to the UI thread until interrupted.
     */
    static class ProgressThread extends Thread {
        private final SpeakingPracticeActivity activity;
        private final ProgressArc arc;
        
        ProgressThread(SpeakingPracticeActivity activity, ProgressArc arc) {
            this.activity = activity;
            this.arc = arc;
        }
        
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int duration = activity.audioController.getDuration();
                        // isInterrupted here refers to this thread, so updates queued before an
                        // interrupt are dropped. A zero duration is skipped; 3000 of 12000 ms
                        // gives 0.25.
                        if (!isInterrupted() && activity.audioController.isPlaying() && duration > 0) {
                            arc.setProgress(activity.audioController.getCurrentPosition() * 1.0F / duration, false);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Runs when the 360° flip ends; it writes the new score and reveals the replay layout.
     */
    static class ScoreFlipListener extends AnimatorListenerAdapter {
        private final SpeakingPracticeActivity activity;
        private final ViewHolder holder;
        private final int score;
        
        ScoreFlipListener(SpeakingPracticeActivity activity, ViewHolder holder, int score) {
            this.activity = activity;
            this.holder = holder;
            this.score = score;
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            holder.resultText.setText(String.valueOf(score));
            holder.resultText.setBackgroundResource(R.drawable.practice_score_icon);
            holder.resultText.setVisibility(View.VISIBLE);
            activity.progressRecordLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Shows a fresh result in the scored row.
     */
    static class ScoreShowTask implements Runnable {
        private final SpeakingPracticeActivity activity;
        private final PCResult result;
        
        ScoreShowTask(SpeakingPracticeActivity activity, PCResult result) {
            this.activity = activity;
            this.result = result;
        }
        
        @Override
        public void run() {
            // A row that is laid out is updated in place with the flip animation.
            View row = activity.getItemViewAt(activity.currentPosition);
            if (row != null) {
                ViewHolder holder = (ViewHolder) row.getTag();
                if (activity.showEnglish) {
                    activity.bindWordsToHolder(activity.currentPosition, result, holder);
                }
                activity.bindScoreToHolder(result, holder, true);
            } else {
                // An off-screen row rebinds from its stored JSON when it next appears.
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * The failure reason is not kept. The task only zeroes the visualizer and shows a toast asking
     * the user to record again.
     */
    static class ScoreFinishTask implements Runnable {
        private final SpeakingPracticeActivity activity;
        
        ScoreFinishTask(SpeakingPracticeActivity activity, EvaluationFailure.Reason reason) {
            this.activity = activity;
        }
        
        @Override
        public void run() {
            activity.visualizer.setVolume(0, false);
            activity.showToast("打分失败，请重新录音");
        }
    }
    
}
