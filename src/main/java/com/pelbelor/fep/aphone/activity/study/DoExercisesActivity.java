/*
 * Runs one homework session inside a web page: an exercise set, a word list, a unit word drill or
 * an exam paper. It passes results between the page and the app. initData reads the mode, ids,
 * score and finished flag from the launching intent, then loads the page and registers the
 * homework bridge and a page listener. When the page first finishes loading, the listener calls
 * loadResultScript, which calls into the page either to show a stored result or to start a fresh
 * attempt. The page reports back through the bridge: setScore records the score and posts events,
 * and getReturn closes the screen.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.event.HomeworkEvent;
import com.pelbelor.fep.aphone.event.PaperEvent;
import com.pelbelor.fep.aphone.statistics.StatisticsAgent;
import com.pelbelor.fep.aphone.ui.ProgressWebView;
import com.pelbelor.fep.aphone.util.ScoreLogger;

import de.greenrobot.event.EventBus;
import zhl.common.utils.LogUtil;

public class DoExercisesActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    private ProgressWebView webView;
    @ViewInject(R.id.tv_checkWords)
    private TextView checkWordsView;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    public int homeworkId;
    public int homeworkType;
    private int score;
    private HomeworkEntity homework;
    /**
     * First argument of the page call, set in initData to the name of the chosen mode.
     */
    private String resultType = "";
    /**
     * JavaScript text placed unquoted into the page call. For exercises and words it is an array
     * literal of quoted ids, and for unit words and papers it is the empty string literal.
     */
    private String idsJson = "";
    private String paperName = "";
    private String[] exerciseIds;
    private String[] wordIds;
    /**
     * Decides in loadResultScript whether the page shows a past result with its score or loads new
     * questions.
     */
    private Boolean finished;

    public static DoExercisesActivity newInstance() {
        return new DoExercisesActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_do_exercises_activity);
        ViewUtils.inject(this);
        bindListeners();
        initData();
    }

    @Override
    public void initData() {
        // Missing int extras fall back to -1, which later stands for no id and no score.
        homeworkId = getIntent().getIntExtra(INTENT_ID, -1);
        score = getIntent().getIntExtra(INTENT_SCORE, -1);
        paperName = getIntent().getStringExtra(INTENT_PAPER_NAME);
        homework = (HomeworkEntity) getIntent().getSerializableExtra(INTENT_HOMEWORK_FLAG);
        homeworkType = getIntent().getIntExtra(INTENT_HOMEWORK_TYPE_FLAG, 0);
        // The screen can start without an entity only when an id was passed, as the unit word and
        // paper entries do.
        if (homework == null && homeworkId == -1) {
            showToast("作业列表为空");
            finish();
            return;
        }

        switch (homeworkType) {
            case TYPE_EXERCISES:
                // Exercise and word modes take everything from the entity and overwrite the id and
                // score read from the intent.
                exerciseIds = homework.exercises_ids;
                // A null or empty id list makes buildIdArray finish the screen. The switch still
                // completes, and the isFinishing check below then stops the loading.
                idsJson = buildIdArray(exerciseIds);
                resultType = "exercise";
                titleView.setText("做练习");
                finished = homework.if_exercises_finished == 1;
                homeworkId = homework.home_work_id;
                score = homework.exercises_score;
                checkWordsView.setVisibility(View.INVISIBLE);
                break;

            case TYPE_WORDS:
                wordIds = homework.words_ids;
                idsJson = buildIdArray(wordIds);
                resultType = "word";
                titleView.setText("单词练习");
                homeworkId = homework.home_work_id;
                finished = homework.if_word_finished == 1;
                score = homework.word_score;
                // The view-words button appears only once the word homework is done.
                if (finished) {
                    checkWordsView.setText("查看单词");
                    checkWordsView.setVisibility(View.VISIBLE);
                } else {
                    checkWordsView.setVisibility(View.INVISIBLE);
                }
                break;

            case TYPE_UNIT_WORDS:
                resultType = "unitword";
                titleView.setText("单词练习");
                // Any score other than -1, the default when the extra is absent, counts as already
                // taken.
                finished = score != -1;
                // These modes pass their id as homeworkId, so the page gets the empty JS string
                // where the id list would go.
                idsJson = "\"\"";
                break;

            case TYPE_PAPER:
                resultType = "paper";
                titleView.setText("考试");
                finished = score != -1;
                idsJson = "\"\"";
                break;

            default:
                break;
        }
        // True after buildIdArray found no ids, and then the page is never loaded.
        if (isFinishing()) {
            return;
        }

        webView.setOnErrorExitActivity(this);
        webView.loadWebUrl("https://web-teacher.zhihuiliu.com/question-student.html");
        webView.addJavascriptInterface(new HomeworkJsBridge(), "homework");
        // The listener triggers loadResultScript after the page has loaded, so the script runs
        // against the loaded page and not before it.
        webView.setProgressWebViewListener(new ExerciseWebListener(this));
    }

    /**
     * Builds a javascript: URL and loads it, which runs the call in the current page. For a
     * finished exercise set with ids a and b, grade g, id h and score s it gives
     * javascript:loadHomeWorkResult("exercise",['a','b'],g,h,s). An unfinished set calls loadData
     * with the same arguments minus the score.
     */
    final void loadResultScript() {
        StringBuilder javascriptStr = new StringBuilder();
        if (finished) {
            javascriptStr.append("javascript:loadHomeWorkResult(\"");
            javascriptStr.append(resultType).append("\",").append(idsJson).append(",").append(
                    OwnApplication.getUser().grade_id).append(",").append(homeworkId).append(",").append(score);
            // Only papers add the escaped paper name as a last quoted string argument.
            if (homeworkType == TYPE_PAPER) {
                javascriptStr.append(",\"").append(escapeJsString(paperName)).append("\"");
            }
            javascriptStr.append(")");
        } else {
            javascriptStr.append("javascript:loadData(\"");
            javascriptStr.append(resultType).append("\",").append(idsJson).append(",").append(
                    OwnApplication.getUser().grade_id).append(",").append(homeworkId);
            if (homeworkType == TYPE_PAPER) {
                javascriptStr.append(",\"").append(escapeJsString(paperName)).append("\"");
            }
            javascriptStr.append(")");
        }
        LogUtil.e("k_u", "javascriptStr = " + javascriptStr.toString());
        webView.loadUrl(javascriptStr.toString());
    }

    // 转义后才能放入JS的双引号字符串中
    private static String escapeJsString(String value) {
        // A null name becomes the text null, so the page receives the string "null" inside the
        // quotes.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Wraps each id in single quotes inside square brackets, so {"7","9"} becomes ['7','9'].
     */
    private String buildIdArray(String[] ids) {
        if (ids == null || ids.length == 0) {
            // initData stops once the screen is finishing.
            showToast("作业列表为空");
            finish();
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The first id is written before the loop so that commas go only between elements.
        sb.append("['").append(ids[0]).append("'");
        for (int i = 1; i < ids.length; i++) {
            sb.append(",").append("'").append(ids[i]).append("'");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void bindListeners() {
        backView.setOnClickListener(this);
        checkWordsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_checkWords:
                // The button is visible only in finished word mode, where homework is set.
                HomeworkReciteWordsActivity.start(this, homework);
                break;

            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // Same API gate as in onResume: the web view is paused and resumed only above API level
        // 11.
        if ((Build.VERSION.SDK_INT > 11) && (webView != null)) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        if ((Build.VERSION.SDK_INT > 11) && (webView != null)) {
            webView.onResume();
        }

        // Each resume logs a visit. Word homework is recorded with code 2 and the other three
        // modes with code 1.
        switch (homeworkType) {
            case TYPE_EXERCISES:
                StatisticsAgent.recordHomeworkVisit(1, homeworkId);
                break;

            case TYPE_WORDS:
                StatisticsAgent.recordHomeworkVisit(2, homeworkId);
                break;

            case TYPE_UNIT_WORDS:
                StatisticsAgent.recordHomeworkVisit(1, homeworkId);
                break;

            case TYPE_PAPER:
                StatisticsAgent.recordHomeworkVisit(1, homeworkId);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            // Stops are passed to the web view separately from the pause in onPause.
            webView.onActivityStop();
        }
    }

    /**
     * Static, so it reaches the activity only through its own field; each initData run that loads
     * the page creates one.
     */
    static class ExerciseWebListener implements ProgressWebView.ProgressWebViewListener {

        private final DoExercisesActivity activity;
        private boolean scriptLoaded;

        ExerciseWebListener(DoExercisesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(String url) {
            // onPageFinished can fire more than once for one web view, and the flag sends the page
            // call only on the first.
            if (!scriptLoaded) {
                scriptLoaded = true;
                activity.loadResultScript();
            }
        }
    }

    // js调用Android代码的方法需放在该JavascriptInterface中
    class HomeworkJsBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getReturn() {
            // Called from page script; it closes the activity.
            finish();
        }

        /**
         * 设置分数
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setScore(final String resultStr) {
            // Page script passes the score as text, and a value that is not an integer makes the
            // parse below throw.
            LogUtil.e("k_u", "DoExercisesActivity setScore = " + resultStr);
            switch (homeworkType) {
                case TYPE_EXERCISES:
                    // The score is stored only on the first completion. When the entity already
                    // shows the homework as done, nothing is changed or posted.
                    if (homework.if_exercises_finished == 0) {
                        //将分数和是否做过该作业的标志放到实体中
                        homework.if_exercises_finished = 1;
                        homework.exercises_score = Integer.parseInt(resultStr);
                        // The event carries the homework id and the new score to subscribers on
                        // the bus.
                        EventBus.getDefault().post(new HomeworkEvent(HomeworkEvent.HomeworkEventType.Homework_exercise, homeworkId, homework.exercises_score));
                    }
                    break;

                case TYPE_WORDS:
                    if (homework.if_word_finished == 0) {
                        homework.if_word_finished = 1;
                        homework.word_score = Integer.parseInt(resultStr);
                        EventBus.getDefault().post(new HomeworkEvent(HomeworkEvent.HomeworkEventType.Homework_words, homeworkId, homework.word_score));
                    }
                    break;

                case TYPE_UNIT_WORDS:
                    // Unit words and papers keep their score through ScoreLogger under the
                    // activity's id, not in an entity.
                    ScoreLogger.saveScore(ScoreLogger.LogType.UNIT_WORD_RECITE, homeworkId, Integer.valueOf(resultStr));
                    break;

                case TYPE_PAPER:
                    ScoreLogger.saveScore(ScoreLogger.LogType.PAPER_TEST, homeworkId, Integer.valueOf(resultStr));
                    // Papers also post a PaperEvent built from the id and score, with null as the
                    // first constructor argument.
                    EventBus.getDefault().post(new PaperEvent(new PaperEntity(null, homeworkId, Integer.valueOf(resultStr))));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 作业类型: 1为练习 2为单词
     */
    private static final String INTENT_HOMEWORK_TYPE_FLAG = "homeWorkType";
    private static final String INTENT_HOMEWORK_FLAG = "homeworkEntity";
    private static final String INTENT_PAPER_NAME = "name";
    /**
     * Used only by the unit word and paper entries, and initData reads both with -1 as the missing
     * value.
     */
    private static final String INTENT_ID = "id";
    private static final String INTENT_SCORE = "score";
    /**
     * 作业类型, 1.做练习
     */
    private static final int TYPE_EXERCISES = 1;
    /**
     * 作业类型, 2.做单词
     */
    private static final int TYPE_WORDS = 2;
    /**
     * 作业类型, 3.单元做词
     */
    private static final int TYPE_UNIT_WORDS = 3;
    /**
     * 作业类型, 4.考试
     */
    private static final int TYPE_PAPER = 4;

    /**
     * 练习的入口
     */
    public static void startExercises(Context context, HomeworkEntity homework) {
        Intent intent = new Intent(context, DoExercisesActivity.class);
        intent.putExtra(INTENT_HOMEWORK_FLAG, homework);
        intent.putExtra(INTENT_HOMEWORK_TYPE_FLAG, TYPE_EXERCISES);
        context.startActivity(intent);
    }

    /**
     * 单词的入口
     */
    public static void startWords(Context context, HomeworkEntity homework) {
        Intent intent = new Intent(context, DoExercisesActivity.class);
        intent.putExtra(INTENT_HOMEWORK_FLAG, homework);
        intent.putExtra(INTENT_HOMEWORK_TYPE_FLAG, TYPE_WORDS);
        context.startActivity(intent);
    }

    /**
     * 单元单词练习的入口
     */
    public static void startUnitWords(Context context, int wordId, int score) {
        // The word id travels under INTENT_ID and ends up in homeworkId, and no entity is passed.
        Intent intent = new Intent(context, DoExercisesActivity.class);
        intent.putExtra(INTENT_ID, wordId);
        intent.putExtra(INTENT_SCORE, score);
        intent.putExtra(INTENT_HOMEWORK_TYPE_FLAG, TYPE_UNIT_WORDS);
        context.startActivity(intent);
    }

    /**
     * 考试的入口
     */
    public static void startPaper(Context context, int homeworkId, int score, String name) {
        // The name reaches the page, escaped, as the last argument of its call.
        Intent intent = new Intent(context, DoExercisesActivity.class);
        intent.putExtra(INTENT_ID, homeworkId);
        intent.putExtra(INTENT_SCORE, score);
        intent.putExtra(INTENT_PAPER_NAME, name);
        intent.putExtra(INTENT_HOMEWORK_TYPE_FLAG, TYPE_PAPER);
        context.startActivity(intent);
    }
}
