/*
 * Plays a lesson's dialogue line by line, records the user after each line's standard audio,
 * scores the recordings in a queue, then stores and submits the result. A count-down starts the
 * run. From there scrollToNext, ScrollThread and TalkHandler move to the next list row,
 * playSentence plays its audio, and PlayerCallbackImpl starts the recording, which a tap on the
 * recorder view ends. RecordListener then queues the sentence for evaluation and either scrolls on
 * or calls submitScore. Evaluations run one at a time from pendingIndexes and add their line
 * scores to totalScore and scoreCount. When every sentence is evaluated, saveResults,
 * saveLocalFiles and request type 108 finish the run and open the result screen.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.util.AvatarUrlUtil;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.dao.LessonManager;
import com.pelbelor.fep.aphone.dao.SentenceDao;
import com.pelbelor.fep.aphone.dao.SpokenResultManager;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.dialog.CountDownDialog;
import com.pelbelor.fep.aphone.event.RefreshEvent;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.SpokenEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.ui.RecorderVisulizer;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.CacheCleaner;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.EnglishTextUtil;
import com.pelbelor.fep.aphone.util.RecordManager;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.voice.evaluation.sdk.core.engine.EvaluationEngine;
import com.voice.evaluation.sdk.core.engine.EvaluationEngineFactory;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

import de.greenrobot.event.EventBus;

/**
 * Runs a lesson's dialogue as a timed talk: rows scroll up one at a time, the user records each
 * line, and recordings are evaluated one after another through the EvaluationListener callbacks below.
 */
public class SpeakingEmigratedActivity extends BaseActivity implements RequestManager.RequestListener,EvaluationEngine.EvaluationListener{

    /**
     * Positions are 0 for a spacer, 1..n for the sentences and n+1 for a spacer. getView sets each
     * row's view id to its position, so ScrollListener can find the current row with
     * findViewById(currentIndex).
     */
    @ViewInject(R.id.lv_talk_item_container) ListView talkItemContainer;
    /**
     * Visible only while a line is being recorded; tapping it ends the recording through
     * startRecording.
     */
    @ViewInject(R.id.rv_talk_recorder) RecorderVisulizer recorderVisualizer;
    @ViewInject(R.id.ib_pause) private ImageButton pauseButton;
    @ViewInject(R.id.tv_change_role) private TextView changeRoleText;

    /**
     * Shared by scrollToNext, the adapter and ScrollListener. Each new fade replaces the
     * reference, so only the latest one is kept.
     */
    ObjectAnimator alphaAnimator;

	/**
	 * The evaluation in progress, or null when none runs. evaluateNext starts one only while this
	 * is null. Every callback compares its engine with this field, so results from an engine that
	 * restart has dropped are ignored.
	 */
	EvaluationEngine engine;
	/**
	 * Temp file that receives the current evaluation's audio. onEvaluationData opens it on the
	 * first chunk; it is closed at each evaluation's start and result and in onDestroy.
	 */
	private FileOutputStream audioOutput;
	Dialog pauseDialog;
	private CountDownDialog countDownDialog;
	private AudioPlayer.PlayerCallback playListener;
	AudioPlayer player;
	RecordManager recorder;
	
	/**
	 * List position of the row being played or recorded, 0 before the first scroll. Its sentence
	 * is sentences[currentIndex - 1], and the row's view id equals this value.
	 */
	int currentIndex;
	/**
	 * True when the sentences use more than one avatar URL. Then left rows show the sentence's
	 * avatar and right rows the user's; otherwise the two are swapped.
	 */
	boolean alternateAvatars = true;
	/**
	 * Milliseconds for each scroll and fade, and also ScrollThread's wait before the next row
	 * plays.
	 */
	int scrollDuration = 1500;
	
	SentenceAdapter adapter;
	private int lessonId;
	/**
	 * Recorded file names indexed by sentence, written by recordSentence and read by evaluateNext
	 * relative to the audio directory.
	 */
	private String[] audioPaths;
	/**
	 * Stored result for this lesson and user, loaded or created in loadData and rewritten by
	 * saveResults.
	 */
	private SpokenResultEntity result;
	/**
	 * Sentence whose evaluation is running; set in onEvaluationStart and cleared when its result
	 * arrives or it is skipped.
	 */
	private SpokenSentenceEntity currentSentence;
	private Boolean isTopScore=false;
	/**
	 * Set once the last recording ends, so onEvaluationFinished knows to send request 108.
	 */
	private boolean shareRequested;
	/**
	 * Cleared before the activity leaves on purpose (back key, the pause dialog's back button,
	 * opening results), so onPause does not show the pause dialog in those cases.
	 */
	private boolean shouldPauseOnPause = true;

	
	/**
	 * Queue of sentence indexes waiting for evaluation. The head stays in the list while it is
	 * evaluated and is removed only when its result arrives or its last retry fails.
	 */
	ArrayList<Integer> pendingIndexes = new ArrayList<>();
	ArrayList<SpokenSentenceEntity> sentences =new ArrayList<>();
	
	/**
	 * Number of evaluations started this run. A retry cancels its own count, so reaching
	 * sentences.size() means each sentence has been started once.
	 */
	int evaluatedCount = 0;
	/**
	 * Divisor for the per-line average: one per scored result line plus one per skipped sentence.
	 */
	int scoreCount = 0;
	/**
	 * Sum of line scores times 100; saveResults divides it by scoreCount.
	 */
	double totalScore = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_emigrated_activity);
        ViewUtils.inject(this);
        initViews();
        // Nothing plays yet; the run begins in onResume, which starts the count-down.
        loadData();
    }

    @Override
    public void initViews() {
        setupRecorderView();
        setupRecorder();
        setupPauseDialog();
        setupCountDownDialog();

        changeRoleText.setVisibility(View.GONE);

        player = AudioPlayer.getInstance();
        // Completion of each played sentence goes to this callback, which starts the recording.
        playListener = new PlayerCallbackImpl(this);

        pauseButton.setOnClickListener(this);
        recorderVisualizer.setOnClickListener(this);

        adapter = new SentenceAdapter();
        talkItemContainer.setAdapter(adapter);
        // Disabled so the user cannot scroll; rows move only through scrollToNext.
        talkItemContainer.setEnabled(false);
        talkItemContainer.setOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void loadData() {
        // Evaluation audio copies are written into this directory by onEvaluationData.
        new File(AudioFileUtils.getTempDir()).mkdirs();
        lessonId=getIntent().getIntExtra("lessonId", -1);
        // With the -1 default no sentences load, and the adapter shows only its two spacer rows.
        if (lessonId != -1) {
            ArrayList<SpokenSentenceEntity> listSentence = (ArrayList<SpokenSentenceEntity>) SentenceDao.getInstance().getSentences(lessonId, OwnApplication.getUserId());
            if(listSentence!=null&&listSentence.size()!=0){
                sentences.addAll(listSentence);
                alternateAvatars=!allAvatarsSame();
                // One slot per sentence, filled by recordSentence.
                audioPaths = new String[sentences.size()];
                // Reusing the stored result keeps the previous top score and top file paths, so
                // this run can be compared with them. Per-sentence entries are added by
                // saveSentenceResult when no entry with the same sentence_id exists.
                result= SpokenResultManager.getInstance().getResult(lessonId,OwnApplication.getUserId());
                if(result==null){
                    result=new SpokenResultEntity();
                    result.lesson_id=lessonId;
                    result.uid=OwnApplication.getUserId();
                    ArrayList<SpokenEmSentenceEntity> emSentenceEntities=new ArrayList<>();
                    for (int i=0;i<listSentence.size();i++){
                        SpokenEmSentenceEntity entity=new SpokenEmSentenceEntity();
                        entity.lesson_id=lessonId;
                        entity.uid=OwnApplication.getUserId();
                        entity.sentence_id=listSentence.get(i).sentence_id;
                    }
                    result.em_sentence_results=emSentenceEntities;

                }
            }
        }
        currentIndex = 0;
    }


    /**
     * An empty list counts as all the same. Otherwise each avatar_url is compared with the first,
     * so A, A, B returns false.
     */
    private boolean allAvatarsSame() {
    	if (sentences.size() == 0) {
			return true;
		}
    	String avatarUrl = sentences.get(0).avatar_url;
		for (int i = 0; i < sentences.size(); i++) {
			if (!sentences.get(i).avatar_url.equals(avatarUrl)) {
				return false;
			}
		}
		return true;
	}

	@Override
    protected void onResume() {
        // When the activity returns while the pause dialog from onPause is still up, the user
        // resumes through the dialog instead of a new count-down.
        if (!pauseDialog.isShowing()) {
            countDownDialog.start();
        } else {
            countDownDialog.dismiss();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Only unplanned leaves (another app, screen off) pause the talk and show the dialog.
        if (shouldPauseOnPause) {
            if (countDownDialog.isShowing()) {
                countDownDialog.dismiss();
            }
            pause();
        }
        // Playback and recording stop whatever the flag is, so no audio keeps running in the
        // background.
        player.stop();
        recorder.cancelRecording();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.log("onDestory","onDestory");
        player.release();
        recorder.release();
        // Closes a temp file an evaluation may still have open.
        closeAudioOutput();
        pauseDialog.dismiss();
        countDownDialog.dismiss();
        super.onDestroy();
    }

    private void setupRecorderView() {
        recorderVisualizer.setBackgroudnResource(R.drawable.bg_mic_orange);
        // Hidden until recordSentence shows it.
        recorderVisualizer.setVisibility(View.GONE);
        recorderVisualizer.setShowProgress(true);
        recorderVisualizer.setProgressClockwise(true);
        recorderVisualizer.setmProgressLineWidthSP(2);
        recorderVisualizer.setmProgressColor(getResources().getColor(R.color.content_yellow_bg));
        recorderVisualizer.setIntervalDP(3);
    }

    private void setupRecorder() {
        recorder = new RecordManager();

        VolumeListener vl = new VolumeListener(this);
        // The visualizer polls the recorder's level through this provider.
        recorderVisualizer.setGerVolume(vl);

        RecordListener listener = new RecordListener(this);
        // The recorder reports the end of each recording to RecordListener, which drives the next
        // step.
        recorder.setListener(listener);
    }

    private void setupCountDownDialog() {
        countDownDialog = new CountDownDialog(this, R.style.FullScreenTimeCountDownDialog);
        // The count-down's finish triggers the first scrollToNext.
        countDownDialog.setListener(new CountDownListener(this));
    }

    private void setupPauseDialog() {
        LinearLayout pauseDialogRoot = (LinearLayout) getLayoutInflater().inflate(R.layout.speaking_dialog_emigrated_pause, null);
        // All three dialog buttons route to onClick.
        pauseDialogRoot.findViewById(R.id.tv_dialog_back).setOnClickListener(this);
        pauseDialogRoot.findViewById(R.id.tv_dialog_continue).setOnClickListener(this);
        pauseDialogRoot.findViewById(R.id.tv_dialog_restart).setOnClickListener(this);
        pauseDialog = new Dialog(this, R.style.TalkPauseDialog);
        // Not cancelable, so only its buttons close it.
        pauseDialog.setCancelable(false);
        pauseDialog.setContentView(pauseDialogRoot);
    }

    /**
     * Stops playback, cancels any recording, jumps the list to the current row so no half-done
     * scroll is left, and shows the dialog. continueTalk later replays this row from its standard
     * audio.
     */
    private void pause() {
        player.stop();
        recorder.cancelRecording();
        talkItemContainer.setSelection(currentIndex);
        recorderVisualizer.setVisibility(View.GONE);
        pauseDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_back:
                // Cleared before finish so the following onPause does not show the pause dialog
                // again.
                shouldPauseOnPause=false;
                finish();
                break;
            case R.id.tv_dialog_restart:
                restart();
                break;
            case R.id.tv_dialog_continue:
                continueTalk();
                break;
            case R.id.rv_talk_recorder:
                startRecording();
                break;
            case R.id.ib_pause:
                pause();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	shouldPauseOnPause = false;
            recorderVisualizer.setVisibility(View.GONE);
            // A bare Handler does nothing with messages. A ScrollThread still waiting therefore
            // posts to it, and the talk no longer advances while the activity closes.
            handler = new Handler();
		}
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Hides the recorder view and stops the recorder, ending the current line's recording.
     */
    private void startRecording() {
        recorderVisualizer.setVisibility(View.GONE);
        recorder.stopRecording();
    }
    
    /**
     * Sends currentIndex to TalkHandler. A nonzero value replays that row and records again; 0,
     * after a pause before the first scroll, runs scrollToNext. The dialog must be dismissed
     * first, because TalkHandler drops messages while it shows.
     */
    private void continueTalk() {
        pauseDialog.dismiss();
        handler.sendEmptyMessage(currentIndex);
    }
    
    /**
     * Resets position, queue, start count and the scores so far, then replays the count-down. Pending
     * evaluations are dropped, and a result of the evaluation still running is ignored.
     */
    private void restart() {
        talkItemContainer.setSelection(0);
        player.stop();
        // Back to 0, so the count-down's scrollToNext lands on row 1 again.
        currentIndex =0;
        recorderVisualizer.setVisibility(View.GONE);
        recorder.cancelRecording();
        alternateAvatars=!allAvatarsSame();
        pauseDialog.dismiss();
        // Its finish starts the first scroll, as at launch.
        countDownDialog.start();
        pendingIndexes.clear();
        evaluatedCount = 0;
        engine = null;
        retryCount = 0;
        scoreCount = 0;
        totalScore = 0;
    }
    
    final void scrollToNext() {
    	// Advance first, so ScrollThread and ScrollListener both read the new row's position.
    	currentIndex++;
    	// Scrolling by the first visible row's bottom plus one pixel pushes that row past the top.
    	// At the start that row is the full-height spacer, so sentence row 1 moves to the top. The
    	// leaving row fades out while ScrollThread waits the same time before asking to play.
    	int bottom = talkItemContainer.getChildAt(0).getBottom();
    	talkItemContainer.smoothScrollBy(bottom+1, scrollDuration);
    	alphaAnimator = ObjectAnimator.ofFloat(talkItemContainer.getChildAt(0), "alpha", 1F, 0F);
    	alphaAnimator.setDuration(scrollDuration);
    	alphaAnimator.start();
        new ScrollThread(this).start();
    }
    
    /**
     * i is a list position, so the audio played is sentences[i - 1]'s. PlaybackThread shows the
     * change-role hint 200 ms later.
     */
    private void playSentence(int i) {
        recorderVisualizer.setVisibility(View.GONE);
    	player.play(AudioFileUtils.getStandardAudioPath(sentences.get(i-1).standard_audio_id), playListener);
    	new PlaybackThread(this).start();
    }
    
    final void showChangeRoleHint() {
        // Fades from full to none over 2000 ms; hideChangeRoleHint removes it when playback
        // completes.
        changeRoleText.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(2000);
        changeRoleText.startAnimation(alphaAnimation);
    }
    
    final void hideChangeRoleHint() {
        changeRoleText.setVisibility(View.GONE);
        changeRoleText.clearAnimation();
    }
    
    final void submitScore() {
    	// The flag makes onEvaluationFinished send the request later. When called from
    	// onRecordFinish, the last index has just been queued, so the list is not empty and that
    	// later path is the one used.
    	shareRequested = true;
    	showLoadingDialog("正在打分");
    	if (pendingIndexes.size() == 0) {
    		executeRequest(RequestFactory.create(108,result, ContentType.Emigrated,(int)(100*ScoreUtils.getFactor())),this);
		}
    }
    
    final void evaluateNext() {
    	// Only one evaluation runs at a time. Each result or skip calls this again to take the
    	// next head, and RecordListener calls it after queuing.
    	if(engine!=null||pendingIndexes.size()<=0){
            return;
        }
        evaluatedCount++;
    	// The head is read, not removed, so a retry evaluates the same sentence again.
    	int index = pendingIndexes.get(0);
		// The task joins the sentence text with its remark marks and points at the recorded file.
		engine = EvaluationEngineFactory.create(this, ColorUtils.createEvaluationTask(ColorUtils.replaceMarks(sentences.get(index).english_text, sentences.get(index).remark_text), AudioFileUtils.getAudioDir()+audioPaths[index]),this);
    }
    
    
    private void recordSentence(int index) {
		// A time-based name keeps each take in its own file; saveLocalFiles later clears this
		// directory.
		String fileName = System.currentTimeMillis()+".pcm";
    	// index is a list position, so the sentence slot is index - 1.
    	audioPaths[index-1] = fileName;
        recorder.startRecording(AudioFileUtils.getAudioDir(), fileName, EnglishTextUtil.normalize(sentences.get(index-1).english_text));
        // onRecordFinish subtracts this to get the line's spoken length.
        recordStartTime = System.currentTimeMillis();
        recorderVisualizer.setVisibility(View.VISIBLE);
        // Event type 1 is logged with the sentence id for each recording started.
        StatisticsAgent.recordEvent(1, sentences.get(index-1).sentence_id);
    }

	/**
	 * Consecutive failures of the head sentence; reset on a result or a skip.
	 */
	int retryCount = 0;
	private long recordStartTime;

	/**
	 * Bound to the main looper; onKeyDown replaces it.
	 */
	Handler handler = new TalkHandler(this);
		
    private void openResult() {
    	// Cleared before finish so leaving for the result screen does not show the pause dialog.
    	shouldPauseOnPause = false;
    	SpeakingEmResultActicity.start(this, result, true);
    	finish();
    }
    
	/**
	 * The lessonId extra is read by loadData; without it nothing loads.
	 */
	public static void start(Context context, int lessonId) {
		Intent intent = new Intent(context, SpeakingEmigratedActivity.class);
		intent.putExtra("lessonId", lessonId);
		context.startActivity(intent);
	}

    @Override
    public void onEvaluationStart(EvaluationEngine evaluationEngine, int sampleRate) {
        if (evaluationEngine != engine) {
            return;
        }
        // Closes any file left by an earlier evaluation, so the first data chunk opens a new one.
        closeAudioOutput();
        // Ties this evaluation to the sentence at the head of the queue, which callbacks then fill
        // in.
        int index = pendingIndexes.get(0);
        currentSentence = sentences.get(index);
    }

    @Override
    public void onEvaluationData(EvaluationEngine evaluationEngine, byte[] bytes, int offset, int length) {
        if (evaluationEngine != engine) {
            return;
        }
        try {
            // The file is created on the first chunk, named by the time, and its path is kept as
            // the sentence's last_audio_path.
            if (audioOutput == null) {
                String filePath=AudioFileUtils.getTempDir()+System.currentTimeMillis();
                File file=new File(filePath);
                file.createNewFile();
                audioOutput = new FileOutputStream(file);
                currentSentence.last_audio_path=filePath;
            }
            audioOutput.write(bytes, offset, length);
        }catch (Exception e){
            LogUtil.log("onAudioData","error");
            e.printStackTrace();
        }
    }

    private void closeAudioOutput() {
        if (audioOutput != null) {
            try {
                audioOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioOutput=null;
        }
    }

    @Override
    public void onEvaluationError(EvaluationEngine evaluationEngine, EvaluationFailure evaluationFailure, EvaluationEngine.EvaluationError evaluationError) {
        if (evaluationEngine != engine) {
            return;
        }
    	// Failures one and two retry the same head. The third, with retryCount 3, skips it: the
    	// sentence keeps empty result strings and adds to scoreCount with no score. One line at 80
    	// and one skipped sentence give 8000 / 2 = 4000.
    	retryCount++;
    	engine = null;
        LogUtil.log("评测失败","评测失败");
    	if(retryCount>2){
            LogUtil.log("评测失败","跳过");
    		scoreCount++;
    		retryCount = 0;
            currentSentence.last_audio_url="";
            currentSentence.last_audio_path="";
            currentSentence.last_result_json="";
            currentSentence=null;
    		pendingIndexes.remove(0);
    		if (evaluatedCount == sentences.size()) {
            	onEvaluationFinished();
            }else{
                evaluateNext();
            }
    	}else{
            LogUtil.log("评测失败","重新开始");
            // Cancels the count evaluateNext is about to add again for the same sentence.
            evaluatedCount--;
    		evaluateNext();
    	}
    }

    @Override
    public void onEvaluationResult(EvaluationEngine evaluationEngine, String lastResultJson, boolean success, String lastAudioUrl, EvaluationEngine.EvaluationResult evaluationResult) {
        if (evaluationEngine != engine) {
            return;
        }
    	// Cleared first so evaluateNext below can start the next head.
    	retryCount = 0;
    	engine = null;
    	closeAudioOutput();
    	if (pendingIndexes.size() > 0) {
            LogUtil.log("onStop","onStop");
            PCResult pcResult = new Gson().fromJson(lastResultJson, PCResult.class);
            currentSentence.last_result_json=lastResultJson;
            currentSentence.last_audio_url=lastAudioUrl;
            // Every line in the result counts separately, so the average is per line, not per
            // sentence. Lines scoring 80 and 60 add 14000 to totalScore and 2 to scoreCount.
            for (int i = 0; i < pcResult.lines.size(); i++) {
                totalScore += pcResult.lines.get(i).score * 100.0;
                scoreCount++;
            }
            pendingIndexes.remove(0);
            currentSentence=null;
            if (pendingIndexes.size() > 0) {
                evaluateNext();
            } else {
                // If the queue is empty before every sentence was started, the user is still
                // recording, and RecordListener's next evaluateNext continues.
                if (evaluatedCount == sentences.size()) {
                    onEvaluationFinished();
                }
            }
        }
    }
    
    private void onEvaluationFinished() {
        LogUtil.log("评测完成","评测完成");
    	// Reset so a run after restart counts from zero.
    	evaluatedCount = 0;
        String lastPaths;
        String topPaths;
    	// Old paths are read before saveResults overwrites them, so saveLocalFiles can compare the
    	// previous sets with the new top set.
    	lastPaths =result.last_score_paths==null?"":result.last_score_paths;
    	topPaths =result.top_score_paths==null?"":result.top_score_paths;
    	saveResults();//保存到本地
    	saveLocalFiles(lastPaths, topPaths);
    	if (shareRequested) {
            executeRequest(RequestFactory.create(108,result, ContentType.Emigrated,(int)(100*ScoreUtils.getFactor())),this);
		}
	}
	
	private void saveLocalFiles(String lastScorePaths, String topScorePaths) {
		// Clears the raw recordings. The evaluation copies live in the temp directory and are
		// handled by path below.
		CacheCleaner.clean(AudioFileUtils.getAudioDir());
		// The previous run's files go unless they became the top set. If this run is the new top,
		// both the previous last and previous top sets are deleted; if not, the previous last set
		// is deleted and the unchanged top set stays.
		if (!lastScorePaths.equals(result.top_score_paths )) {
			deleteFiles(lastScorePaths);
		}
		if (!topScorePaths.equals(result.top_score_paths)) {
			deleteFiles(topScorePaths);
		}
	}
	
	private void saveResults() {
		//计算本次的分数，修改result对象
		result.last_score = (int) (totalScore / scoreCount);
		String lastScoreJsons=new String();
		String lastScoreUrls=new String();
		String lastScorePaths=new String();
		String lastAudioSpanTimes=new String();

		// The fields are joined with a ￥ separator and no trailing mark, so sentences a, b, c give
		// "a￥b￥c". deleteFiles splits on the same mark.
		for (int i = 0; i < sentences.size(); i++) {
			SpokenSentenceEntity entity=sentences.get(i);
			if(i<sentences.size()-1){
				lastScoreJsons+=entity.last_result_json+"￥";
				lastScoreUrls+=entity.last_audio_url+"￥";
				lastScorePaths+=entity.last_audio_path+"￥";
				lastAudioSpanTimes+=entity.last_audio_span_time+"￥";
			}else{
				lastScoreJsons+=entity.last_result_json;
				lastScoreUrls+=entity.last_audio_url;
				lastScorePaths+=entity.last_audio_path;
				lastAudioSpanTimes+=entity.last_audio_span_time;
			}
			saveSentenceResult(entity);
		}
		result.last_score_jsons=lastScoreJsons;
		result.last_score_urls=lastScoreUrls;
		result.last_score_paths=lastScorePaths;
		result.audio_span_times=lastAudioSpanTimes;
		
		//如果新成绩不低于最高成绩则更新result对象并把新分语音标记为top分
		if(result.last_score >= result.top_score){
			isTopScore = true;
			result.top_score = (int)(totalScore / scoreCount);
			result.top_score_jsons=lastScoreJsons;
			result.top_score_urls=lastScoreUrls;
			result.top_score_paths=lastScorePaths;
			result.top_audio_span_times=lastAudioSpanTimes;
			// Copies each sentence entry's last fields into its top fields, so the per-sentence
			// top data matches the top strings above.
			for(int i=0;i<result.em_sentence_results.size();i++){
				result.em_sentence_results.get(i).top_audio_span_time=result.em_sentence_results.get(i).last_audio_span_time;
				result.em_sentence_results.get(i).top_score_json=result.em_sentence_results.get(i).last_score_json;
				result.em_sentence_results.get(i).top_score_url=result.em_sentence_results.get(i).last_score_url;
				result.em_sentence_results.get(i).top_score_path=result.em_sentence_results.get(i).last_score_path;
			}
		}
		
		// The star level is derived from the score on the 0..100 scale, for example 8500 becomes 85.
		result.star = ScoreUtils.getStar((float)result.last_score/100, ScoreUtils.ScoreLevel.Emigrated);
        SpokenLessonEntity lessonEntity = LessonManager.getInstance().getLesson(lessonId, OwnApplication.getUserId());
        // The lesson's star only ever goes up; the event tells listeners to refresh.
        if (lessonEntity != null && lessonEntity.star < result.star) {
            lessonEntity.star = result.star;
            EventBus.getDefault().post(new RefreshEvent());
            LessonManager.getInstance().update(lessonEntity);
        }
	}

    private void saveSentenceResult(SpokenSentenceEntity entity) {
        if(result.em_sentence_results==null){
            result.em_sentence_results=new ArrayList<>();
        }
        boolean isFind=false;
        for (int i=0;i<result.em_sentence_results.size();i++){
            // Entries are matched by sentence_id. The first match is updated; with no match, a new
            // entry is appended below.
            if(result.em_sentence_results.get(i).sentence_id!=entity.sentence_id){
                continue;
            }else{
                SpokenEmSentenceEntity sentenceEntity=result.em_sentence_results.get(i);
                sentenceEntity.last_audio_span_time=entity.last_audio_span_time;
                sentenceEntity.last_score_json=entity.last_result_json;
                sentenceEntity.last_score_path=entity.last_audio_path;
                sentenceEntity.last_score_url=entity.last_audio_url;
                sentenceEntity._id=0;
                isFind=true;
                break;
            }
        }
        if(isFind==false){
            SpokenEmSentenceEntity sentenceEntity=new SpokenEmSentenceEntity();
            sentenceEntity.last_audio_span_time=entity.last_audio_span_time;
            sentenceEntity.last_score_json=entity.last_result_json;
            sentenceEntity.last_score_path=entity.last_audio_path;
            sentenceEntity.last_score_url=entity.last_audio_url;
            sentenceEntity.lesson_id=entity.lesson_id;
            sentenceEntity.sentence_id=entity.sentence_id;
            sentenceEntity.uid=entity.uid;
            result.em_sentence_results.add(sentenceEntity);
        }
    }

    private void deleteFiles(String topScorePaths) {
		// Expects the ￥-joined form built by saveResults.
		String[] paths = topScorePaths.split("￥");
		for (int i = 0; i < paths.length; i++) {
			CacheCleaner.deleteFile(paths[i]);
		}
	}

	@Override
    public void onEvaluationEnd(EvaluationEngine evaluationEngine, int volume) {

    }
	

    @Override
    public void onRequestFinished(Request request, Bundle data, ResponseResult result) {
        if(result!=null&&result.isSuccess()){
            switch (request.getRequestType()){
                case 108:
                    // For request 108, the data holds the share id.
                    Integer shareId=(Integer)result.getData();
                    LogUtil.log("getShareId",shareId+"   "+isTopScore);
                    // The stored copy gets the share id only when this run set a new top score.
                    if(isTopScore){
                        this.result.share_id=shareId;
                    }
                    SpokenResultManager.getInstance().save(this.result);
                    // Set after saving so the result screen gets the id even when the saved copy
                    // does not.
                    this.result.share_id=shareId;
                    hideLoadingDialog();
                    openResult();
                    break;
            }
        }else{
            // A missing or failed response follows the error path, which still saves and opens
            // results.
            onRequestError(request, result == null ? null : result.getMessage(), null);
        }

    }

    @Override
    public void onRequestError(Request request, String responseString, Exception error) {
        hideLoadingDialog();
        switch (request.getRequestType()){
            case 108:
                // The result is saved and shown even without a share id; 0 marks that none was
                // received.
                SpokenResultManager.getInstance().save(this.result);
                this.result.share_id=0;
                openResult();
                break;
        }

    }

    @Override
    public void onRequestCancelled(Request request) {

    }

    
    /**
     * The two spacer rows are as tall as the list, so the first and last sentence rows can scroll
     * to the top.
     */
    public class SentenceAdapter extends BaseAdapter {
		
		private final int spacerType = 2;
		private final int leftType = 0;
		private final int rightType = 1;
		
		private int avatarToggle = 0;
		private String lastAvatarUrl;
		
    	@Override
    	public int getCount() {
    		// Two extra rows for the leading and trailing spacers.
    		return sentences == null ? 0 : sentences.size()+2;
    	}

    	@Override
    	public Object getItem(int pos) {
    		return getSentence(pos);
    	}

    	@Override
    	public long getItemId(int pos) {
    		return pos;
    	}
    	
    	@Override
    	public int getViewTypeCount() {
    		return 3;
    	}
    	
    	@Override
    	public int getItemViewType(int position) {
    		if (position == 0 || position == getCount() - 1) {
    			return spacerType;
			}
    		if (position == 1) {
    			return leftType;
			}
    		lastAvatarUrl = sentences.get(0).avatar_url;
    		avatarToggle = 0;
    		for (int i = 2; i <= position; i++) {
    			if (!sentences.get(i - 1).avatar_url.equals(lastAvatarUrl)) {
    				lastAvatarUrl = sentences.get(i - 1).avatar_url;
    				avatarToggle = (avatarToggle + 1) % 2;
				}
    		}
    		return avatarToggle;
    	}

    	public SpokenSentenceEntity getSentence(int position) {
    		// Position 1 maps to sentence 0, because of the leading spacer.
    		return sentences.get(position - 1);
    	}
    	
    	@Override
    	public View getView(int pos, View view, ViewGroup parent) {
    		View v = view;
    		int type = getItemViewType(pos);
    		if (type == spacerType) {
				if (v == null) {
					v = new View(SpeakingEmigratedActivity.this);
					// Full list height, so a spacer fills the visible area.
					AbsListView.LayoutParams params = new  AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight());
					v.setLayoutParams(params);
				}
				// Each row's id equals its position so ScrollListener can find the current row.
				v.setId(pos);
			} else if (type == leftType) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.speaking_emigrated_left_item, parent, false);
					v.setTag(new ViewHolder(v));
				}
				ViewHolder vh = (ViewHolder) v.getTag();
				vh.talkText.setTextColor(getResources().getColor(R.color.common_txt_black));
				vh.progressArc.setProgressColor(getResources().getColor(R.color.common_txt_orange));
				vh.progressArc.setLineWidthDP(2);
				if (vh == null) {
			    } else {
			    	vh.talkText.setText(sentences.get(pos - 1).english_text);
			    	if (alternateAvatars) {
			    		bindSentenceAvatar(vh, pos);
					} else {
						bindUserAvatar(vh);
					}
			    }
				v.setId(pos);
			} else if (type == rightType) {
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.speaking_emigrated_right_item, parent, false);
					v.setTag(new ViewHolder(v));
				}
				ViewHolder vh = (ViewHolder) v.getTag();
				vh.talkText.setTextColor(getResources().getColor(R.color.common_txt_black));
				vh.progressArc.setProgressColor(getResources().getColor(R.color.common_txt_orange));
				vh.progressArc.setLineWidthDP(2);
				if (vh == null) {
			    } else {
			    	vh.talkText.setText(sentences.get(pos - 1).english_text);
			    	if (alternateAvatars) {
			    		bindUserAvatar(vh);
					} else {
						bindSentenceAvatar(vh, pos);
					}
			    }
				v.setId(pos);
			}
    		
    		// Every bound row starts fully transparent through an immediate 0-to-0 alpha
    		// animation. Only ScrollListener fades in the current row, so lines appear one at a
    		// time.
    		alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0F, 0F);
    		alphaAnimator.setDuration(1);
        	alphaAnimator.start();
    		
    		return v;
    	}
    	
    	private void bindSentenceAvatar(ViewHolder vh, int position) {
			// Resets the arc to empty before showing the avatar.
			vh.progressArc.setStyle(0);
			vh.progressArc.setProgress(0f, false);
			// An empty URL falls back to the bundled default head image.
			if(!ObjectUtils.isEmpty(getSentence(position).avatar_url)) {
				Uri uri = AvatarUrlUtil.getUri(getSentence(position).avatar_url);
				vh.userIcon.setImageURI(uri);
			}else{
				Uri uri = AvatarUrlUtil.getResourceUri(R.drawable.default_head);
				vh.userIcon.setImageURI(uri);
			}

		}
    	private void bindUserAvatar(ViewHolder vh) {
			vh.progressArc.setStyle(0);
			vh.progressArc.setProgress(0f, false);

			// Uses the signed-in user's avatar, or the default head image when it is empty.
			if(!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url)) {
				Uri uri = AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url);
				vh.userIcon.setImageURI(uri);
			}else{
				Uri uri = AvatarUrlUtil.getResourceUri(R.drawable.default_head);
				vh.userIcon.setImageURI(uri);
			}
		}
		
		public class ViewHolder {
			ProgressArc progressArc;
		    TextView talkText;
		    SimpleDraweeView userIcon;
		    
		    public ViewHolder(View view) {
		    	progressArc = (ProgressArc) view.findViewById(R.id.pa_icon);
		    	talkText = (TextView) view.findViewById(R.id.tv_talk);
		    	userIcon = (SimpleDraweeView) view.findViewById(R.id.sv_user_icon);
		    }
		}
    }

    /**
     * Static nested callbacks hold the activity explicitly instead of capturing it as inner
     * classes.
     */
    static class PlayerCallbackImpl implements AudioPlayer.PlayerCallback {
        private final SpeakingEmigratedActivity activity;

        PlayerCallbackImpl(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete() {
            activity.hideChangeRoleHint();
            // Recording starts right after the standard audio ends, for the same row.
            activity.recordSentence(activity.currentIndex);
        }
    }

    /**
     * Once the list stops, the row that is now current fades in.
     */
    static class ScrollListener implements AbsListView.OnScrollListener {
        private final SpeakingEmigratedActivity activity;

        ScrollListener(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Finds the row by the id getView gave it, which is its position.
                View row = view.findViewById(activity.currentIndex);
                if (row != null) {
                    activity.alphaAnimator = ObjectAnimator.ofFloat(row, "alpha", 0F, 1F);
                    activity.alphaAnimator.setDuration(activity.scrollDuration);
                    activity.alphaAnimator.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    static class VolumeListener implements RecorderVisulizer.VolumeProvider {
        private final SpeakingEmigratedActivity activity;

        VolumeListener(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public double getVolume() {
            // Polled by the visualizer to draw the live level.
            return activity.recorder.getVolume();
        }
    }

    static class RecordListener implements RecordManager.RecordListener {
        private final SpeakingEmigratedActivity activity;

        RecordListener(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRecordFinish() {
            activity.recorderVisualizer.setVisibility(View.GONE);
            // Stores the line's spoken length in milliseconds, measured from recordSentence.
            activity.sentences.get(activity.currentIndex - 1).last_audio_span_time = (int) (System.currentTimeMillis() - activity.recordStartTime);
            // Queues the sentence index (list position minus one) and starts evaluating it if
            // nothing else runs.
            activity.pendingIndexes.add(activity.currentIndex - 1);
            activity.evaluateNext();
            // With 3 sentences, finishing row 3 leaves currentIndex at 3, which is not below 3, so
            // scoring begins instead of another scroll.
            if (activity.currentIndex < activity.sentences.size()) {
                activity.scrollToNext();
            } else {
                activity.submitScore();
            }
        }
    }

    static class CountDownListener implements CountDownDialog.CountDownCallback {
        private final SpeakingEmigratedActivity activity;

        CountDownListener(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCountDownStart() {
            // Keeps the recorder hidden while the count-down shows.
            activity.recorderVisualizer.setVisibility(View.GONE);
        }

        @Override
        public void onCountDownFinish() {
            activity.scrollToNext();
        }
    }

    /**
     * Once the list has scrolled, asks the handler to play the current row.
     */
    static class ScrollThread extends Thread {
        private final SpeakingEmigratedActivity activity;

        ScrollThread(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // The wait matches scrollDuration so playback starts when the scroll ends.
                // currentIndex and handler are read after the wait.
                Thread.sleep(activity.scrollDuration);
            } catch (InterruptedException e) {
                return;
            }
            activity.handler.sendEmptyMessage(activity.currentIndex);
        }
    }

    static class PlaybackThread extends Thread {
        private final SpeakingEmigratedActivity activity;

        PlaybackThread(SpeakingEmigratedActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // A short delay before the hint; the UI work is posted back to the main thread.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showChangeRoleHint();
                }
            });
        }
    }

    /**
     * Plays the row given as the message's what, or moves on to the next row for 0; nothing while paused or
     * counting down.
     */
    static class TalkHandler extends Handler {
        private final SpeakingEmigratedActivity activity;

        TalkHandler(SpeakingEmigratedActivity activity) {
            // Main looper, so play and scroll calls run on the UI thread even when sent from
            // ScrollThread.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while paused or counting down are dropped; continueTalk and the
            // count-down resend the step later.
            if (activity.pauseDialog.isShowing() || activity.countDownDialog.isShowing() || activity.isFinishing()) {
                return;
            }
            if (msg.what != 0) {
                activity.playSentence(msg.what);
            } else {
                activity.scrollToNext();
            }
        }
    }

}
