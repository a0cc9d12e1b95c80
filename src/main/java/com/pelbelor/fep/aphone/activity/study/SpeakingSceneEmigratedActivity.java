/*
 * Runs a spoken dialogue drill for one lesson. Sentences scroll into view one at a time, each
 * one's reference audio plays, and then the learner's reply is recorded until the mic is tapped. A
 * count-down starts the drill, and each move between sentences waits out a list scroll on a
 * background thread before the handler plays the next sentence on the UI thread. Finished
 * recordings queue in pendingIndexes and are scored one at a time by an evaluation engine;
 * callbacks from any engine but the current one are ignored. When the last take is scored or
 * skipped, the scores are averaged and merged into the stored scene result and its best-attempt
 * copy, then saved and sent, and the result screen opens.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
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
import com.voice.evaluation.sdk.core.engine.EvaluationEngine;
import com.voice.evaluation.sdk.core.engine.EvaluationEngineFactory;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;
import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.dao.SceneResultManager;
import com.pelbelor.fep.aphone.dao.SpokenSceneManager;
import com.pelbelor.fep.aphone.dialog.CountDownDialog;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.SceneEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;
import com.pelbelor.fep.aphone.event.RefreshEvent;
import com.pelbelor.fep.aphone.ui.ProgressArc;
import com.pelbelor.fep.aphone.ui.RecorderVisulizer;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.CacheCleaner;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.EnglishTextUtil;
import com.pelbelor.fep.aphone.util.RecordManager;
import com.pelbelor.fep.aphone.util.ScoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.LogUtil;
import zhl.common.utils.ObjectUtils;
import zhl.common.utils.ResponseResult;

/**
 * 情景口语——移民问答
 */
public class SpeakingSceneEmigratedActivity extends BaseActivity implements EvaluationEngine.EvaluationListener, RequestManager.RequestListener {
    @ViewInject(R.id.ib_pause) private ImageButton pauseButton;
    @ViewInject(R.id.rv_talk_recorder) RecorderVisulizer recorderVisualizer;
    @ViewInject(R.id.lv_talk_item_container) ListView listView;
    @ViewInject(R.id.tv_change_role) private TextView changeRoleText;
    /**
     * Not cancelable; while it shows, onResume skips the count-down and the handler drops play
     * messages.
     */
    Dialog pauseDialog;
    /**
     * Started from onResume; its finish callback starts the first sentence.
     */
    private CountDownDialog countDownDialog;

    AudioPlayer audioPlayer;
    RecordManager audioRecorder;

    /**
     * Shared by the scroll-stop fade-in, the fade-out in playNextSentence and the zero-alpha set
     * in getView; each use just replaces the previous reference.
     */
    ObjectAnimator alphaAnimator;

    private AudioPlayer.PlayerCallback playListener;
    /**
     * True when the sentences use more than one avatar_url. Then left rows show the sentence
     * avatar and right rows the user's own; otherwise left rows show the user's own.
     */
    boolean alternateAvatars = true;

    /**
     * List position of the sentence in progress: 0 before the first, then 1 to sentences.size().
     * It is one above the index into sentences because row 0 is a spacer.
     */
    int currentIndex;
    SentenceAdapter adapter;

    /** 录音文件名 */
    private String[] audioPaths;

    /**
     * 需要提交的情景结果
     */
    private SceneResultEntity sceneResult;
    /**
     * The sentence whose evaluation is running, set in onEvaluationStart from the head of
     * pendingIndexes and cleared after its result.
     */
    private SpokenSceneSentenceEntity currentSentence;
    /** 情景id */
    private int lessonId;


    /**
     * Passes the lesson id under the extra name loadData reads; without it loadData loads nothing.
     */
    public static void start(Context context, int lessonId) {
        Intent intent = new Intent(context, SpeakingSceneEmigratedActivity.class);
        intent.putExtra("lessonId", lessonId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_emigrated_activity);
        // Fills the @ViewInject fields, which initViews uses right after, so this call must come
        // first.
        ViewUtils.inject(this);
        initViews();
        loadData();
    }

    @Override
    public void initViews() {
        // The recorder and both dialogs are built here, before onResume touches countDownDialog
        // and pauseDialog.
        initRecorder();
        initRecorderCallbacks();
        initPauseDialog();
        initCountDownDialog();
        changeRoleText.setVisibility(View.GONE);
        audioPlayer = AudioPlayer.getInstance();
        // When the reference audio ends, the learner's turn begins: the role hint goes away and
        // recording starts for the current position.
        playListener = new AudioPlayer.PlayerCallback() {

            @Override
            public void onComplete() {
                hideRoleHint();
                recordSentence(currentIndex);
            }
        };
        pauseButton.setOnClickListener(this);
        recorderVisualizer.setOnClickListener(this);

        adapter = new SentenceAdapter();
        listView.setAdapter(adapter);
        // Disabled so touches cannot scroll it; only playNextSentence, pauseTalk and restartTalk
        // move the list.
        listView.setEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止后显示当前句子
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getView gives each row its position as id, so this finds the current row if
                    // it is laid out and fades it in once the scroll has stopped.
                    View current = view.findViewById(currentIndex);
                    if (current != null) {
                        alphaAnimator = ObjectAnimator.ofFloat(current, "alpha", new float[]{0F, 1F});
                        alphaAnimator.setDuration(scrollDuration);
                        alphaAnimator.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void loadData() {
        // 创建录音目录
        new File(AudioFileUtils.getTempDir()).mkdirs();
        // -1 means no lesson was passed, which leaves sentences empty and sceneResult null.
        lessonId = getIntent().getIntExtra("lessonId", -1);
        if (lessonId != -1) {
            ArrayList<SpokenSceneSentenceEntity> entities = (ArrayList<SpokenSceneSentenceEntity>) LessonDao.getInstance().getSentences(lessonId, OwnApplication.getUserId());
            if (null != entities && entities.size() != 0) {
                sentences.addAll(entities);
                // When one avatar is used throughout, no row flips side, so every row is on the
                // left and shows the user's avatar.
                alternateAvatars = !isSameAvatar();
                // One recording file name per sentence, filled by recordSentence and read by
                // startEvaluation.
                audioPaths = new String[sentences.size()];

                //取得情景结果
                sceneResult = SceneResultManager.getInstance().getResult(lessonId, OwnApplication.getUserId());
                // No stored result yet, so a fresh one is started for this lesson and user;
                // per-sentence entries are added later by updateSentenceResult when their
                // sentence_id is not found.
                if (sceneResult == null) {
                    sceneResult = new SceneResultEntity();
                    sceneResult.scene_id = lessonId;
                    sceneResult.uid = OwnApplication.getUserId();
                    ArrayList<SceneEmSentenceEntity> sceneEmSentenceEntities = new ArrayList<>();
                    for (int i = 0; i < entities.size(); i++) {
                        SceneEmSentenceEntity sceneEmSentenceResult = new SceneEmSentenceEntity();
                        sceneEmSentenceResult.scene_id = lessonId;
                        sceneEmSentenceResult.uid = OwnApplication.getUserId();
                        sceneEmSentenceResult.sentence_id = entities.get(i).sentence_id;
                    }
                    sceneResult.em_sentence_results = sceneEmSentenceEntities;
                }
            }
        }
        currentIndex = 0;
    }

    /**
     * 每个对话里头都是同样的头像
     */
    private boolean isSameAvatar() {
        // Compares every avatar_url with the first one; any mismatch returns false.
        String avatarUrl = sentences.get(0).avatar_url;
        for (int i = 0; i < sentences.size(); i++) {
            if (!sentences.get(i).avatar_url.equals(avatarUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0-based indexes into sentences that are recorded but not yet scored, in recording order; the
     * head is the one being evaluated.
     */
    ArrayList<Integer> pendingIndexes = new ArrayList<>();
    /**
     * Sentences in dialogue order; sentence i is shown at list position i + 1.
     */
    ArrayList<SpokenSceneSentenceEntity> sentences = new ArrayList<>();

    @Override
    protected void onResume() {
        // On return from a pause, the pause dialog stays and the count-down is dropped; otherwise,
        // as on first launch, the drill starts with the count-down.
        if (pauseDialog.isShowing()) {
            countDownDialog.dismiss();
        } else {
            countDownDialog.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Leaving the screen mid-drill pauses and shows the pause dialog, so onResume will not
        // restart the count-down. This is skipped when the back key, the Back option or opening
        // the results has cleared pauseOnPause.
        if (pauseOnPause) {
            if (countDownDialog.isShowing()) {
                countDownDialog.dismiss();
            }
            pauseTalk();
        }
        // Player and recorder are stopped in every case, so no audio keeps running in the
        // background.
        audioPlayer.stop();
        audioRecorder.cancelRecording();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        audioPlayer.release();
        audioRecorder.release();
        pauseDialog.dismiss();
        countDownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Milliseconds used for each scroll, each row fade and the wait before playing the next
     * sentence, so the three stay in step.
     */
    int scrollDuration = 1500;
    private Thread scrollThread;

    private void initRecorder() {
        // Styles the mic button with a clockwise progress ring and hides it until a recording
        // starts.
        recorderVisualizer.setBackgroudnResource(R.drawable.bg_mic_orange);
        recorderVisualizer.setVisibility(View.GONE);
        recorderVisualizer.setShowProgress(true);
        recorderVisualizer.setProgressClockwise(true);
        recorderVisualizer.setmProgressLineWidthSP(2);
        recorderVisualizer.setmProgressColor(getResources().getColor(R.color.content_yellow_bg));
        recorderVisualizer.setIntervalDP(3);
    }

    private void initRecorderCallbacks() {
        audioRecorder = new RecordManager();
        // The visualizer polls the recorder's volume through this provider.
        RecorderVisulizer.VolumeProvider volumeListener = new RecorderVisulizer.VolumeProvider() {
            @Override
            public double getVolume() {
                return audioRecorder.getVolume();
            }
        };
        recorderVisualizer.setGerVolume(volumeListener);
        RecordManager.RecordListener recordListener = new RecordManager.RecordListener() {
            @Override
            public void onRecordFinish() {
                recorderVisualizer.setVisibility(View.GONE);
                // currentIndex is a list position, so the sentence just recorded is currentIndex -
                // 1. Its reply length in ms is measured from the start time set in recordSentence.
                sentences.get(currentIndex - 1).last_audio_span_time = (int) (System.currentTimeMillis() - recordStartTime);
                pendingIndexes.add(currentIndex - 1);
                // startEvaluation runs before finishScoring, so after the last take the engine for
                // any waiting take is already set, and finishScoring waits for it instead of
                // leaving.
                startEvaluation();
                if (currentIndex < sentences.size()) {
                    playNextSentence();
                } else {
                    finishScoring();
                }
            }
        };
        audioRecorder.setListener(recordListener);
    }

    //开始前显示倒计时
    private void initCountDownDialog() {
        countDownDialog = new CountDownDialog(this, R.style.TimeCountDownDialog);
        countDownDialog.setListener(new CountDownDialog.CountDownCallback() {

            @Override
            public void onCountDownStart() {
                if(null != recorderVisualizer) {
                    recorderVisualizer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCountDownFinish() {
                // Count-down over: currentIndex goes from 0 to 1 and the first sentence scrolls
                // in.
                playNextSentence();
            }
        });
    }

    //点暂停弹出对话框
    private void initPauseDialog() {
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.speaking_dialog_emigrated_pause, null);
        // Back, Continue and Restart are routed to onClick by id.
        container.findViewById(R.id.tv_dialog_back).setOnClickListener(this);
        container.findViewById(R.id.tv_dialog_continue).setOnClickListener(this);
        container.findViewById(R.id.tv_dialog_restart).setOnClickListener(this);
        pauseDialog = new Dialog(this, R.style.TalkPauseDialog);
        pauseDialog.setCancelable(false);
        pauseDialog.setContentView(container);
    }

    private void pauseTalk() {
        // Interrupting the sleeping scroll thread keeps it from posting a play message behind the
        // dialog.
        if (scrollThread != null)
            scrollThread.interrupt();
        audioPlayer.stop();
        audioRecorder.cancelRecording();
        // Jumps the list to the current row, so a smooth scroll cut off partway does not leave it
        // between rows.
        listView.setSelection(currentIndex);
        recorderVisualizer.setVisibility(View.GONE);
        pauseDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_talk_recorder:
                startRecording();
                break;
            case R.id.ib_pause:
                pauseTalk();
                break;
            case R.id.tv_dialog_continue:
                resumeTalk();
                break;
            case R.id.tv_dialog_restart:
                restartTalk();
                break;
            case R.id.tv_dialog_back:
                // Cleared so the onPause that finish triggers does not pause and show the dialog
                // again.
                pauseOnPause = false;
                finish();
                break;
            default:
                break;
        }
    }

    private boolean pauseOnPause = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves without the pause dialog. Swapping in a plain Handler makes any play
            // message still sent by a scroll thread do nothing.
            pauseOnPause = false;
            recorderVisualizer.setVisibility(View.GONE);
            handler = new Handler();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startRecording() {
        // Ends the take in progress rather than beginning one; the recorder's listener,
        // onRecordFinish, then queues the take and moves on.
        recorderVisualizer.setVisibility(View.GONE);
        audioRecorder.stopRecording();
    }


    private void resumeTalk() {
        pauseDialog.dismiss();
        // Replays the interrupted sentence from its reference audio, so the learner hears the
        // prompt again before recording.
        handler.sendEmptyMessage(currentIndex);
    }

    /**
     * Resets position, queue and score totals and starts over from the count-down. An evaluation
     * still running is dropped: its callbacks no longer match evaluator and are ignored. audioPaths
     * keeps the old names until each sentence is recorded again.
     */
    private void restartTalk() {
        listView.setSelection(0);
        audioPlayer.stop();
        currentIndex = 0;
        recorderVisualizer.setVisibility(View.GONE);
        audioRecorder.cancelRecording();
        alternateAvatars = !isSameAvatar();
        pauseDialog.dismiss();
        countDownDialog.start();
        pendingIndexes.clear();
        evaluator = null;
        recordCount = 0;
        scoreSum = 0;
        scoreCount = 0;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A nonzero what is a list position to play. Only resumeTalk can send 0, which happens
            // before the first sentence has started, and 0 begins the dialog instead. A message
            // that arrives while paused, counting down or finishing is dropped.
            if (pauseDialog.isShowing() || countDownDialog.isShowing() || isFinishing()) {
                return;
            }
            if (msg.what != 0) {
                playSentence(msg.what);
            } else {
                playNextSentence();
            }
        }
    };

    /**
     * 移动到下一句
     */
    final void playNextSentence() {
        // Advances first, because the scroll thread sends currentIndex and it must already name
        // the new row.
        currentIndex++;
        //滑动listview
        int height = listView.getChildAt(0).getBottom();
        listView.smoothScrollBy(height + 1, scrollDuration);
        //第一条消失
        alphaAnimator = ObjectAnimator.ofFloat(listView.getChildAt(0), "alpha", new float[]{1F, 0F});
        alphaAnimator.setDuration(scrollDuration);
        alphaAnimator.start();
        // Waits out the scroll on a background thread, then posts the position to the handler, so
        // playback starts on the UI thread once the row has arrived. currentIndex is read when the
        // wait ends, not when the thread starts. A pause interrupts the wait, so nothing is sent;
        // continuing plays the sentence instead.
        scrollThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(scrollDuration);
                    handler.sendEmptyMessage(currentIndex);
                } catch (Exception e) {
                }
            }
        };
        scrollThread.start();
    }

    /**
     * 播放特定句子音频
     *
     * @param index 句子在列表中的位置
     */
    private void playSentence(int index) {
        recorderVisualizer.setVisibility(View.GONE);
        // index is a list position, hence index - 1; when playback completes, playListener starts
        // the recording.
        audioPlayer.play(AudioFileUtils.getStandardAudioPath(sentences.get(index - 1).standard_audio_id), playListener);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The role hint appears 200 ms after playback starts and fades over 2 s; an
                    // interrupt skips it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRoleHint();
                    }
                });
            }
        };
        thread.start();
    }

    final void showRoleHint() {
        changeRoleText.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(2000);
        changeRoleText.startAnimation(alphaAnimation);
    }


    final void hideRoleHint() {
        changeRoleText.setVisibility(View.GONE);
        changeRoleText.clearAnimation();
    }


    /**
     * Engine for the head of pendingIndexes, or null when idle. Setting it to null both frees the
     * slot and disowns a running engine, whose callbacks are then ignored.
     */
    EvaluationEngine evaluator;
    /**
     * Consecutive failures on the current head; reset on a result or when the take is skipped.
     */
    private int failCount = 0;

    /**
     * Called after the last take. If an engine is still running, it sets finishAfterScoring so
     * that submitResult opens the results; otherwise the results open at once.
     */
    final void finishScoring() {
        if (evaluator != null) {
            finishAfterScoring = true;
            showLoadingDialog("正在打分");
        } else {
            openResultActivity();
        }
    }

    /**
     * 录音完成后开始评测
     */
    final void startEvaluation() {
        // Only one engine runs at a time. A call while one is busy does nothing, and the next take
        // is started from onEvaluationResult or onEvaluationError.
        if (evaluator == null) {
            if (pendingIndexes.size() > 0) {
                LogUtil.log("mOrakEval", "开始评测" + recordCount + "1");
                // recordCount counts takes whose evaluation has been started; reaching
                // sentences.size() marks that the last one is under way.
                recordCount++;
                int index = pendingIndexes.get(0);
                // Scores the recorded file in the audio dir against the sentence's English text.
                EvaluationTask content = ColorUtils.createEvaluationTask(sentences.get(index).english_text, AudioFileUtils.getAudioDir() + audioPaths[index]);
                evaluator = EvaluationEngineFactory.create(this, content, this);
            }

        }
    }

    /**
     * Receives the evaluated audio the engine streams back, one temp file per evaluation.
     */
    private FileOutputStream audioOutputStream;

    private void recordSentence(int index) {
        // The current time in ms names the file, so a re-recorded sentence gets a new name and
        // audioPaths points at the latest take.
        String newName = System.currentTimeMillis() + ".pcm";
        audioPaths[index - 1] = newName;
        audioRecorder.startRecording(AudioFileUtils.getAudioDir(), newName, EnglishTextUtil.normalize(sentences.get(index - 1).english_text));
        recordStartTime = System.currentTimeMillis();
        recorderVisualizer.setVisibility(View.VISIBLE);
    }

    /**
     * Sum of line scores times 100 and the number of lines, across all scored takes; their
     * quotient becomes the scene score.
     */
    int scoreCount = 0;
    double scoreSum = 0;
    private long recordStartTime;

    /**
     * Set when the drill ends while scoring is still running, so that submitResult opens the
     * results.
     */
    private boolean finishAfterScoring = false;

    @Override
    public void onEvaluationStart(EvaluationEngine engine, int sampleRate) {
        if (engine != evaluator)
            return;
        // Closes any stream left from an earlier evaluation, so this one writes to a new file.
        closeAudioStream();
        int index = pendingIndexes.get(0);
        currentSentence = sentences.get(index);
    }

    int recordCount = 0;
    @Override
    public void onEvaluationData(EvaluationEngine engine, byte[] evalBuffer, int evalBufOffset, int evalBufLen) {
        if (engine != evaluator)
            return;
        try {
            // The first chunk of this evaluation creates a temp file named by the current ms and
            // records its path on the sentence; later chunks append to it.
            if (null == audioOutputStream) {

                String newName = AudioFileUtils.getTempDir() + System.currentTimeMillis();
                File target = new File(newName);
                target.createNewFile();
                audioOutputStream = new FileOutputStream(target);
                currentSentence.last_audio_path = newName;
            }
            audioOutputStream.write(evalBuffer, evalBufOffset, evalBufLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重试两次
    @Override
    public void onEvaluationError(EvaluationEngine engine, EvaluationFailure error, EvaluationEngine.EvaluationError errorType) {
        if (engine != evaluator)
            return;

        // Allows two retries. Failures 1 and 2 restart the same head, with recordCount--
        // offsetting the increment startEvaluation makes again. The third failure blanks the
        // sentence's audio and result fields and skips it, so it adds nothing to the score.
        failCount++;
        evaluator = null;
        LogUtil.log("评测失败", "评测失败");
        if (failCount > 2) {
            LogUtil.log("评测失败", "跳过");
            //尝试了2次，无法继续评测
            failCount = 0;
            currentSentence.last_audio_url = "";
            currentSentence.last_audio_path = "";
            currentSentence.last_result_json = "";
            pendingIndexes.remove(0);
            //全部完成后
            if (recordCount == sentences.size()) {
                submitResult();
            } else {
                startEvaluation();
            }
        } else {
            LogUtil.log("评测失败", "重新开始");
            //重新开始评测
            recordCount--;
            startEvaluation();
        }
    }

    @Override
    public void onEvaluationResult(EvaluationEngine engine, String result, boolean hasfinal, String audioPath, EvaluationEngine.EvaluationResult detail) {
        if (engine != evaluator)
            return;
        closeAudioStream();
        failCount = 0;
        evaluator = null;
        if (pendingIndexes.size() > 0) {
            LogUtil.log("onStop", "onStop");
            // result is JSON parsed into PCResult; each of its lines counts once toward the
            // average.
            PCResult pcResult = new Gson().fromJson(result, PCResult.class);
            currentSentence.last_result_json = result;
            currentSentence.last_audio_url = audioPath;
            //总分是百分制
            //评测成功
            for (int i = 0; i < pcResult.lines.size(); i++) {
                // Example: a line score of 0.85 adds 85 to scoreSum and 1 to scoreCount.
                scoreSum = scoreSum + pcResult.lines.get(i).score * 100;
                scoreCount++;
            }
            pendingIndexes.remove(0);
            currentSentence = null;
            // Evaluates the next queued take. Once the queue is empty and the last take has been
            // started, the attempt is submitted; an empty queue before that just waits for the
            // next recording.
            if (pendingIndexes.size() > 0) {
                startEvaluation();
            } else {
                //全部完成后
                if (recordCount == sentences.size()) {
                    submitResult();
                }
            }
        }
    }

    @Override
    public void onEvaluationEnd(EvaluationEngine engine, int volume) {
    }

    private void submitResult() {
        LogUtil.log("评测完成", "评测完成");
        // The old paths are read below before buildSceneResult overwrites them, so the files of
        // replaced attempts can still be deleted afterwards.
        recordCount = 0;
        String oldLastPaths, oldTopPaths;
        oldLastPaths = sceneResult.last_score_paths == null ? "" : sceneResult.last_score_paths;
        oldTopPaths = sceneResult.top_score_paths == null ? "" : sceneResult.top_score_paths;
        buildSceneResult();

        // The response is not acted on, since all three RequestListener callbacks are empty.
        Request request = RequestFactory.create(115, sceneResult, ContentType.Emigrated, (int) (ScoreUtils.getFactor() * 100));
        executeRequest(request, this);

        saveScorePaths(oldLastPaths, oldTopPaths);

        // Set by finishScoring when it had to wait, in which case the results open from here.
        if (finishAfterScoring) {
            hideLoadingDialog();
            openResultActivity();
        }
    }

    private void openResultActivity() {
        SpeakingSceneEmResultActicity.start(this, sceneResult, true);
        // Cleared so the onPause caused by finish does not bring up the pause dialog.
        pauseOnPause = false;
        finish();
    }

    private void saveScorePaths(String oldLastPaths, String oldTopPaths) {
        // 算分成功后清理录音目录
        CacheCleaner.clean(AudioFileUtils.getAudioDir());
        if (!oldLastPaths.equals(sceneResult.top_score_paths)) {
            deleteAudioFiles(oldLastPaths);
        }

        if (!oldTopPaths.equals(sceneResult.top_score_paths)) {
            deleteAudioFiles(oldTopPaths);
        }
    }

    private void buildSceneResult() {

        // Average over every scored line, truncated. If no line was scored, 0.0 / 0 is NaN and the
        // cast gives 0.
        sceneResult.last_score = (int) (scoreSum / scoreCount);

        String jsons = new String(), urls = new String(), paths = new String(), times = new String();
        //更新信息
        for (int i = 0; i < sentences.size(); i++) {
            SpokenSceneSentenceEntity sentence = sentences.get(i);
            if (i < sentences.size() - 1) {
                jsons = jsons + sentence.last_result_json + "￥";
                urls = urls + sentence.last_audio_url + "￥";
                paths = paths + sentence.last_audio_path + "￥";
                times = times + sentence.last_audio_span_time + "￥";
            } else {
                jsons = jsons + sentence.last_result_json;
                urls = urls + sentence.last_audio_url;
                paths = paths + sentence.last_audio_path;
                times = times + sentence.last_audio_span_time;
            }
            updateSentenceResult(sentence);
        }
        sceneResult.last_score_jsons = jsons;
        sceneResult.last_score_urls = urls;
        sceneResult.last_score_paths = paths;
        sceneResult.audio_span_times = times;

        // A tie also counts as a new best, so the latest attempt replaces an equal top. The
        // per-sentence last fields just filled by updateSentenceResult are copied to top as well.
        if (sceneResult.last_score >= sceneResult.top_score) {
            sceneResult.top_score = (int) (scoreSum / scoreCount);
            sceneResult.top_score_jsons = jsons;
            sceneResult.top_score_urls = urls;
            sceneResult.top_score_paths = paths;
            sceneResult.top_audio_span_times = times;

            for (int i = 0; i < sceneResult.em_sentence_results.size(); i++) {
                sceneResult.em_sentence_results.get(i).top_audio_span_time = sceneResult.em_sentence_results.get(i).last_audio_span_time;
                sceneResult.em_sentence_results.get(i).top_score_json = sceneResult.em_sentence_results.get(i).last_score_json;
                sceneResult.em_sentence_results.get(i).top_score_url = sceneResult.em_sentence_results.get(i).last_score_url;
                sceneResult.em_sentence_results.get(i).top_score_path = sceneResult.em_sentence_results.get(i).last_score_path;
            }
        }

        sceneResult.star = ScoreUtils.getStar(sceneResult.last_score / 100, ScoreUtils.ScoreLevel.Emigrated);

        // 更新UI中的星数
        SpokenSceneEntity oldSpokenEntity = SpokenSceneManager.getInstance().getScene(lessonId, OwnApplication.getUserId());
        // Only a higher star count is written back, with a RefreshEvent posted to EventBus
        // subscribers.
        if (oldSpokenEntity != null && oldSpokenEntity.star < sceneResult.star) {
            oldSpokenEntity.star = sceneResult.star;
            EventBus.getDefault().post(new RefreshEvent());
            SpokenSceneManager.getInstance().update(oldSpokenEntity);
        }
        SceneResultManager.getInstance().save(sceneResult);
    }

    private void updateSentenceResult(SpokenSceneSentenceEntity sentence) {
        // Matches by sentence_id. An existing entry gets this attempt's fields and _id 0; a
        // missing one is appended with its ids copied from the sentence.
        if (sceneResult.em_sentence_results == null)
            sceneResult.em_sentence_results = new ArrayList<>();
        boolean needAdd = true;
        for (int i = 0; i < sceneResult.em_sentence_results.size(); i++) {
            if (sceneResult.em_sentence_results.get(i).sentence_id == sentence.sentence_id) {
                SceneEmSentenceEntity sceneEmSentenceEntity = sceneResult.em_sentence_results.get(i);
                sceneEmSentenceEntity.last_audio_span_time = sentence.last_audio_span_time;
                sceneEmSentenceEntity.last_score_json = sentence.last_result_json;
                sceneEmSentenceEntity.last_score_path = sentence.last_audio_path;
                sceneEmSentenceEntity.last_score_url = sentence.last_audio_url;
                sceneEmSentenceEntity._id = 0;
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            SceneEmSentenceEntity sceneEmSentenceEntity = new SceneEmSentenceEntity();
            sceneEmSentenceEntity.last_audio_span_time = sentence.last_audio_span_time;
            sceneEmSentenceEntity.last_score_json = sentence.last_result_json;
            sceneEmSentenceEntity.last_score_path = sentence.last_audio_path;
            sceneEmSentenceEntity.last_score_url = sentence.last_audio_url;
            sceneEmSentenceEntity.scene_id = sentence.scene_id;
            sceneEmSentenceEntity.sentence_id = sentence.sentence_id;
            sceneEmSentenceEntity.uid = sentence.uid;
            sceneResult.em_sentence_results.add(sceneEmSentenceEntity);
        }
    }

    private void deleteAudioFiles(String audioNames) {
        // buildSceneResult joins the paths with ￥, so splitting gives one file per sentence.
        String[] paths = audioNames.split("￥");
        for (int i = 0; i < paths.length; i++) {
            CacheCleaner.deleteFile(paths[i]);
        }
    }

    private void closeAudioStream() {
        // Does nothing when no stream is open; nulls the field so the next evaluation opens a new
        // file.
        if (null != audioOutputStream) {
            try {
                audioOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioOutputStream = null;
        }
    }

    @Override
    public void onRequestCancelled(Request request) {
    }

    @Override
    public void onRequestError(Request request, String code, Exception exception) {
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle, ResponseResult resultDelivery) {
    }

    /**
     * 情景对话（移民问答）列表适配器
     */
    public class SentenceAdapter extends BaseAdapter {

        /**
         * Spacer rows (first and last) are blanks as tall as the list; left and right rows are
         * speech bubbles.
         */
        private final int TYPE_SPACER_CONSTANT = 2;
        private final int TYPE_LEFT_CONSTANT = 0;
        private final int TYPE_RIGHT_CONSTANT = 1;

        /**
         * 当前应当展示的请款是左还是右
         */
        private int currentViewType = 0;

        /**
         * 上一句的头像地址 用来区分左右
         */
        private String lastAvatarUrl;

        @Override
        public int getCount() {
            // Two extra rows for the spacers before and after the sentences.
            return sentences == null ? 0 : sentences.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return getSentence(position);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == getCount() - 1) {
                return TYPE_SPACER_CONSTANT;
            }
            if (position == 1) {
                return TYPE_LEFT_CONSTANT;
            }
            // Recomputes the side from the start on each call: the first sentence is left, and the
            // side flips whenever avatar_url differs from the one that caused the last flip.
            // Example: avatars A, A, B, A give left, left, right, left.
            lastAvatarUrl = sentences.get(0).avatar_url;
            currentViewType = 0;
            for (int i = 2; i <= position; i++) {
                if (!sentences.get(i - 1).avatar_url.equals(lastAvatarUrl)) {
                    lastAvatarUrl = sentences.get(i - 1).avatar_url;
                    currentViewType = (currentViewType + 1) % 2;
                }
            }
            return currentViewType;
        }

        public SpokenSceneSentenceEntity getSentence(int position) {
            // Position p shows sentences[p - 1] because of the leading spacer.
            return sentences.get(position - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == TYPE_SPACER_CONSTANT) {
                if (null == view) {
                    view = new View(SpeakingSceneEmigratedActivity.this);
                    // As tall as the list, so the first sentence starts just below the visible
                    // area and the last one can scroll up to the top.
                    view.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewGroup.getHeight()));
                }
                view.setId(i);
            } else if (type == TYPE_LEFT_CONSTANT) {
                if (null == view) {
                    view = getLayoutInflater().inflate(R.layout.speaking_emigrated_left_item, viewGroup, false);
                    view.setTag(new ViewHolder(view));
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.talkText.setTextColor(getResources().getColor(R.color.common_txt_black));
                holder.progressArc.setProgressColor(getResources().getColor(R.color.common_txt_orange));
                holder.progressArc.setLineWidthDP(2);
                if (null != holder) {
                    holder.talkText.setText(sentences.get(i - 1).english_text);
                    // Left rows show the sentence's avatar when the dialogue alternates, and the
                    // user's own otherwise.
                    if (alternateAvatars == true) {
                        bindSentenceAvatar(holder, i);
                    } else {
                        bindOwnAvatar(holder);
                    }
                }
                view.setId(i);
            } else if (type == TYPE_RIGHT_CONSTANT) {
                if (null == view) {
                    view = getLayoutInflater().inflate(R.layout.speaking_emigrated_right_item, viewGroup, false);
                    view.setTag(new ViewHolder(view));
                }
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.talkText.setTextColor(getResources().getColor(R.color.common_txt_black));
                holder.progressArc.setProgressColor(getResources().getColor(R.color.common_txt_orange));
                holder.progressArc.setLineWidthDP(2);
                if (null != holder) {
                    holder.talkText.setText(sentences.get(i - 1).english_text);
                    // Right rows are the user's side when the dialogue alternates.
                    if (alternateAvatars == true) {
                        bindOwnAvatar(holder);
                    } else {
                        bindSentenceAvatar(holder, i);
                    }
                }
                view.setId(i);
            }

            // Every row, new or recycled, starts fully transparent; the scroll listener fades in
            // only the current one.
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0F, 0F});
            alphaAnimator.setDuration(1);
            alphaAnimator.start();
            return view;
        }

        private void bindSentenceAvatar(ViewHolder holder, int index) {
            holder.progressArc.setStyle(0);
            holder.progressArc.setProgress(0F, false);
            //加载头像
            if (!ObjectUtils.isEmpty(getSentence(index).avatar_url)) {
                holder.userAvatar.setImageURI(AvatarUrlUtil.getUri(getSentence(index).avatar_url));
            } else {
                holder.userAvatar.setImageURI(Uri.parse("res:///" + R.drawable.default_head));
            }
        }

        private void bindOwnAvatar(ViewHolder holder) {
            holder.progressArc.setStyle(0);
            holder.progressArc.setProgress(0F, false);
            if (!ObjectUtils.isEmpty(OwnApplication.getUser().avatar_url)) {
                holder.userAvatar.setImageURI(AvatarUrlUtil.getUri(OwnApplication.getUser().avatar_url));
            } else {
                holder.userAvatar.setImageURI(Uri.parse("res:///" + R.drawable.default_head));
            }
        }

        public class ViewHolder {
            ProgressArc progressArc;
            TextView talkText;
            SimpleDraweeView userAvatar;

            public ViewHolder(View view) {
                progressArc = (ProgressArc) view.findViewById(R.id.pa_icon);
                talkText = (TextView) view.findViewById(R.id.tv_talk);
                userAvatar = (SimpleDraweeView) view.findViewById(R.id.sv_user_icon);
            }
        }
    }
}
