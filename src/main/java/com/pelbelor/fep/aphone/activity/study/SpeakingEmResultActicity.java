/*
 * Shows the per-sentence results of one spoken-lesson attempt. A list header holds the star rating
 * and overall score, and below it each lesson sentence has a row with its score and its English
 * text colored word by word. loadData takes the result entity from the intent and copies either
 * the latest or the best recording data onto each lesson sentence; the adapter reads only those
 * copied fields when it draws rows. Tapping a row plays that sentence's recording through the
 * audio player, and playingIndex and currentProgressBar tie the playback callbacks to the row
 * being played. A share button, shown only when at least one star is earned, sends a signed link
 * through the share library.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.common.Grade;
import com.pelbelor.fep.aphone.common.Volume;
import com.pelbelor.fep.aphone.dao.LessonManager;
import com.pelbelor.fep.aphone.dao.SentenceDao;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.PCWord;
import com.pelbelor.fep.aphone.entity.SpokenEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;
import com.pelbelor.fep.aphone.util.ScoreLogger;
import com.pelbelor.fep.aphone.util.ScoreUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zhl.common.share.ShareUtils;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.HashUtils;
import zhl.common.utils.LogUtil;

public class SpeakingEmResultActicity extends BaseActivity {
    @ViewInject(R.id.lv_results)
    private ListView resultList;

    @ViewInject(R.id.tv_share)
    private TextView shareButton;

    @ViewInject(R.id.tv_back)
    private TextView backButton;

    @ViewInject(R.id.rb_speaking_stars)
    private RatingBar starRating;

    @ViewInject(R.id.tv_header_score)
    private TextView headerScore;


    AudioPlayer audioPlayer;
    Thread playThread;

    /**
     * True selects the latest attempt's scores and recordings, false the top-scoring attempt's;
     * loadData defaults it to true when the intent has no such extra.
     */
    private boolean isShowLast;

    SpokenResultEntity resultEntity;

    /**
     * Index into sentences of the row being played, or -1 when nothing plays. It is not a list
     * position, because the header shifts list positions by one.
     */
    int playingIndex = -1;

    /**
     * Progress bar of the row being played. It is set on click and again when that row is rebound,
     * and cleared when playback completes.
     */
    ProgressBar currentProgressBar = null;

    ArrayList<SpokenSentenceEntity> sentences = new ArrayList<SpokenSentenceEntity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speaking_em_result_acticity);
        // Injection must come before initViews, which uses the annotated fields. loadData must
        // also come before initViews, because the header and the adapter read resultEntity and
        // sentences.
        ViewUtils.inject(this);
        loadData();
        initViews();
    }

    @Override
    public void loadData() {
        resultEntity = (SpokenResultEntity) getIntent().getSerializableExtra("result");
        // lesson is used only for the share text, and onClick skips sharing when it is null.
        lesson = LessonManager.getInstance().getLesson(resultEntity.lesson_id, OwnApplication.getUserId());
        isShowLast = getIntent().getBooleanExtra("isShowLast", true);

        //记录最近得分日志
        if(isShowLast) {
            // The score is logged only when showing the latest attempt, not when reviewing the
            // best one.
            ScoreLogger.saveScore(ScoreLogger.LogType.SPOKEN_LESSON, resultEntity.lesson_id, resultEntity.last_score);

        }
        sentences = (ArrayList<SpokenSentenceEntity>) SentenceDao.getInstance().getSentences(resultEntity.lesson_id, OwnApplication.getUserId());
        // On this early return the sentences keep the last_* values the DAO returned.
        if (sentences == null || sentences.size() == 0 || resultEntity == null || resultEntity.em_sentence_results == null) {
            return;
        }

        // For each lesson sentence the results are searched linearly by sentence_id, and the first
        // match wins. For example, with 3 sentences and results for only 2, the third sentence
        // takes the not-found branch and gets empty fields.
        for (int i = 0; i < sentences.size(); i++) {
            SpokenSentenceEntity sentenceEntity = sentences.get(i);
            boolean isFound = false;
            for (int j = 0; j < resultEntity.em_sentence_results.size(); j++) {
                if (resultEntity.em_sentence_results.get(j).sentence_id == sentenceEntity.sentence_id) {
                    isFound = true;
                    SpokenEmSentenceEntity emSentenceEntity = resultEntity.em_sentence_results.get(j);
                    if (isShowLast) {
                        // The sentence's last_* fields act as the display slot whichever attempt
                        // is chosen, since bindHolder and the click handler read only these.
                        sentenceEntity.last_audio_path = emSentenceEntity.last_score_path;
                        sentenceEntity.last_audio_span_time = emSentenceEntity.last_audio_span_time;
                        sentenceEntity.last_result_json = emSentenceEntity.last_score_json;
                        sentenceEntity.last_audio_url = emSentenceEntity.last_score_url;
                    } else {
                        sentenceEntity.last_audio_path = emSentenceEntity.top_score_path;
                        sentenceEntity.last_audio_span_time = emSentenceEntity.top_audio_span_time;
                        sentenceEntity.last_result_json = emSentenceEntity.top_score_json;
                        sentenceEntity.last_audio_url = emSentenceEntity.top_score_url;
                    }
                    break;
                }
            }

            // Clearing prevents stale DAO values from showing. An empty last_result_json makes
            // bindHolder draw red text and the side-face icon with no score.
            if (!isFound) {  //当前对话未录音
                sentenceEntity.last_audio_path = "";
                sentenceEntity.last_audio_span_time = 0;
                sentenceEntity.last_result_json = "";
                sentenceEntity.last_audio_url = "";
            }
        }
    }

    @Override
    public void initViews() {
        setupHeader();
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resultList.setAdapter(new ResultAdapter());
        resultList.setOnItemClickListener(new ResultItemClickListener());
        audioPlayer = AudioPlayer.getInstance();
        // Both listeners must exist before any click, since the item click and the share button
        // hand them to the player and the share call.
        playbackListener = new PlaybackListener();
        shareListener = new ShareListener();
    }

    /**
     * Injecting the header layout binds starRating and headerScore to views inside the header.
     * Scores arrive multiplied by 100, so a last_score of 8650 becomes 86.5f for the stars, and 86
     * is shown as text. This runs before setAdapter in initViews, and on older platform versions
     * ListView accepts header views only before an adapter is set.
     */
    private void setupHeader() {
        View headerView = View.inflate(this, R.layout.speaking_em_result_header, null);
        ViewUtils.inject(this, headerView);

        if(isShowLast){
            starRating.setRating(ScoreUtils.getStar(resultEntity.last_score / 100f, ScoreUtils.ScoreLevel.Emigrated));
        }else {
            starRating.setRating(ScoreUtils.getStar(resultEntity.top_score / 100f, ScoreUtils.ScoreLevel.Emigrated));
        }

        // The share button lives in the main layout, so the onCreate injection bound it, and the
        // rating chosen above decides its visibility.
        if(starRating.getRating() >= 1){
            shareButton.setVisibility(View.VISIBLE);
        }else {
            shareButton.setVisibility(View.GONE);
        }
        int score = isShowLast?resultEntity.last_score / 100:resultEntity.top_score / 100;

        headerScore.setText(String.valueOf(score));

        resultList.addHeaderView(headerView);
    }

    private AudioPlayer.PlayerListener playbackListener;

    private SpokenLessonEntity lesson;


    /**
     * Receives playback callbacks from the audio player and moves or resets the bar of the row
     * being played.
     */
    private class PlaybackListener implements AudioPlayer.PlayerListener {

        @Override
        public void onCompletion(MediaPlayer player) {
            // Resetting the index makes the next bind of that row hide its bar.
            playingIndex = -1;
            if (currentProgressBar != null) {

                currentProgressBar.setVisibility(View.INVISIBLE);
                currentProgressBar.setProgress(0);
                currentProgressBar = null;
            }

        }

        @Override
        public void onPlaying(int progress) {
            // Progress is applied only while the bar is visible, so updates are ignored until the
            // delayed play in onItemClick shows the bar.
            if (currentProgressBar != null && currentProgressBar.getVisibility() == View.VISIBLE) {
                currentProgressBar.setProgress(progress);
            }
        }
    }

    /**
     * Every callback is empty, so the outcome of a share is not acted on.
     */
    private class ShareListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    }


    /**
     * ViewUtils fills these fields from the row layout. The holder is stored as the row view's
     * tag, which onItemClick reads back.
     */
    public class ResultViewHolder {
        @ViewInject(R.id.tv_result)
        TextView resultScore;

        @ViewInject(R.id.tv_english)
        TextView englishText;

        @ViewInject(R.id.tv_chinese)
        TextView chineseText;

        @ViewInject(R.id.pb_play)
        ProgressBar progressBar;
    }

    private class ResultAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public int getCount() {
            // The count excludes the header, which the ListView adds itself, so list position p
            // shows sentence p - 1.
            return sentences != null ? sentences.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public SpokenSentenceEntity getEntity(int position) {
            return sentences.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ResultViewHolder resultViewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // already sits in the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.speaking_em_result_item, parent, false);
                resultViewHolder = new ResultViewHolder();
                ViewUtils.inject(resultViewHolder, convertView);
                convertView.setTag(resultViewHolder);
            }

            resultViewHolder = (ResultViewHolder) convertView.getTag();
            bindHolder(position, resultViewHolder);
            return convertView;
        }

        /**
         * A null or empty last_result_json marks an unrecorded sentence. Otherwise the JSON is
         * parsed into a PCResult on every bind, and highlightWords replaces the plain English text
         * with colored spans.
         */
        private void bindHolder(int position, ResultViewHolder holder) {
            holder.chineseText.setText(getEntity(position).chinese_text.trim());
            holder.englishText.setText(getEntity(position).english_text.trim());
            if (getEntity(position).last_result_json == null || getEntity(position).last_result_json.isEmpty()) {
                holder.englishText.setTextColor(ColorUtils.ColorName.RED.color);
                holder.resultScore.setText("");
                holder.resultScore.setBackgroundResource(R.drawable.practice_side_face);
            } else {
                PCResult res = (new Gson()).fromJson(sentences.get(position).last_result_json, PCResult.class);
                holder.englishText.setTextColor(ColorUtils.ColorName.BLACK.color);
                holder.resultScore.setVisibility(View.VISIBLE);
                highlightWords(position, res, holder);
                showScore(res, holder);
            }

            holder.progressBar.setProgress(0);
            // A recycled row may have been the playing one, so its bar is hidden unless this
            // position is now playing.
            if (position != playingIndex) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                // Rebinding the playing row points currentProgressBar at the bar now on screen, so
                // onPlaying keeps updating it after scrolling.
                currentProgressBar = holder.progressBar;
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Averages the line scores and truncates the result. For example, lines scoring 80 and 75
         * give avg 77.5 and show 77, if getStar rates 77.5 above zero. Null or empty lines return
         * without touching the score view.
         */
        private void showScore(PCResult res, ResultViewHolder holder) {
            if (res == null || res.lines == null || res.lines.size() == 0) {
                return;
            }
            float sum = 0;

            for (int i = 0; i < res.lines.size(); i++) {
                sum += res.lines.get(i).score;
            }

            float avg = sum / res.lines.size();
            int score = (int) avg;


            if (ScoreUtils.getStar(avg, ScoreUtils.ScoreLevel.PracticeSentence) > 0) {
                holder.resultScore.setText(String.valueOf(score));
                holder.resultScore.setBackgroundResource(R.drawable.practice_score_icon);
            } else {
                holder.resultScore.setText("");
                holder.resultScore.setBackgroundResource(R.drawable.practice_side_face);
            }
        }

        /**
         * Maps the scored words back onto the sentence text in order. For "Hi there." with words
         * "Hi" and "there", "Hi" spans 0 to 3, taking in the space, and "there" spans 3 to 9,
         * taking in the period.
         */
        private void highlightWords(int position, PCResult res, ResultViewHolder holder) {
            String enText = sentences.get(position).english_text;
            StringBuilder allText = new StringBuilder(enText);

            SpannableString styleSpan = new SpannableString(allText.toString());

            // The span is built from the untrimmed english_text, and it replaces the trimmed text
            // set in bindHolder even when there is no word data.
            if (res == null || res.lines == null || res.lines.size() == 0 || res.lines.get(0).words == null) {
                holder.englishText.setText(styleSpan);
                return;
            }

            List<PCWord> words = new ArrayList<PCWord>();

            for (int i = 0; i < res.lines.size(); i++) {
                words.addAll(res.lines.get(i).words);
            }

            int end = 0, start;
            for (int j = 0; j < words.size(); j++) {
                PCWord word = words.get(j);

                /**
                 * 忽略标点符号和静音信息
                 */
                if (word.text.equals("sil") || word.type == 3) {
                    continue;
                }

                // The search resumes from end, so a repeated word maps to its next occurrence,
                // in order. indexOf is case-sensitive, and a word that is not found is skipped
                // without moving end.
                start = allText.indexOf(word.text, end);

                if (start == -1) {
                    continue;
                }

                end = start + word.text.length();

                // The span grows by one character to cover the following space or punctuation,
                // unless the word ends the text.
                if (end + 1 <= allText.length()) {
                    end += 1;
                }
                // Level 2 is colored green and level 0 red; any other level is black.
                if (ScoreUtils.getLevel((float) word.score, ScoreUtils.ScoreLevel.PracticeWord) == 2) {
                    styleSpan.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.GREEN.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (ScoreUtils.getLevel((float) word.score, ScoreUtils.ScoreLevel.PracticeWord) == 0) {
                    styleSpan.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.RED.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    styleSpan.setSpan(new ForegroundColorSpan(ColorUtils.ColorName.BLACK.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            holder.englishText.setText(styleSpan);
        }
    }

    @Override
    public void onPause() {
        // Playback stops when the screen leaves the foreground, and the player is released on
        // destroy.
        audioPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        audioPlayer.release();
        super.onDestroy();
    }

    class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private ResultItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Position 0 is the header, which has no sentence or holder.
            if (position == 0) {
                return;
            }

            audioPlayer.stop();
            // The tag is the holder set in getView, so the bar belongs to the tapped row.
            ResultViewHolder holder = (ResultViewHolder) view.getTag();
            currentProgressBar = holder.progressBar;
            currentProgressBar.setProgress(0);
            audioPlayer.setListener(playbackListener);

            // Play starts 100 ms after stop. playingIndex and bar visibility are set only when the
            // play runs, and position - 1 removes the header offset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioPlayer.play(sentences.get(position - 1).last_audio_path);
                    playingIndex = position - 1;
                    currentProgressBar.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_share:
                if (lesson != null) {
                    LogUtil.log("shareId", resultEntity.share_id + "");
                    SocializeShareEntity shareEntity = new SocializeShareEntity();
                    // The link carries this result's share_id, and the text uses lesson's grade,
                    // volume and remark.
                    shareEntity.share_url = buildShareUrl();
                    shareEntity.title = "过关咯！";
                    shareEntity.content = "过关咯！我在“趣学课堂”"
                            + Grade.fromId(lesson.grade_id).getName() + Volume.fromId(lesson.volume).getName() + lesson.remark + "口语闯关成功。我已经练了这么久，大家来挑战我吧！";
                    shareEntity.drawable = R.drawable.share_img;
                    shareEntity.image_url = "";
                    ShareUtils.share(shareEntity, SpeakingEmResultActicity.this, shareListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The extra keys must match those read in loadData, and the entity travels as a Serializable.
     */
    public static void start(Context context, SpokenResultEntity resultEntity, boolean isShowLast) {
        Intent intent = new Intent(context, SpeakingEmResultActicity.class);
        intent.putExtra("result", resultEntity);
        intent.putExtra("isShowLast", isShowLast);
        context.startActivity(intent);
    }

    private UMShareListener shareListener;

    /**
     * Builds {"record_id":"<share_id>","sign":"<hash of userId_share_id>"} and URL-encodes the
     * whole JSON as the query string. If encoding throws, the bare base address is returned.
     */
    private String buildShareUrl() {
        String shareUrl = "https://web-student.oralshare.example/oral-share.html";

        StringBuffer urlParams = new StringBuffer();
        try {
            urlParams.append("{\"record_id\":\"").append(resultEntity.share_id).append("\",")
                    .append("\"sign\":\"")
                    .append(HashUtils.hash(OwnApplication.getUserId() + "_" + resultEntity.share_id))
                    .append("\"}");


            shareUrl = shareUrl + "?" + URLEncoder.encode(urlParams.toString(), "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return shareUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to UMShareAPI, which uses them to finish share flows started from
        // onClick.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
