/*
 * Robolectric tests for lesson one's timed speaking test. startTest opens the practice screen
 * through SpeakingSteps, starts the test, builds the activity and sets its scrollDuration to 50.
 * resultOf reads the SpokenResultEntity handed to the result screen under "result". The tests
 * switch SpeakingSteps.microphone between 3000, 0 and -1 to cover a full run, a restart after a
 * pause, and failed evaluations. Going by the assertions, 0 scores zero and -1 fails evaluation.
 * Each test checks the score, the stars, the stars stored on the lesson and, for a full run, the
 * best result recorded by the server.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dao.LessonManager;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SpeakingEmigratedActivityTest {

    @Before
    public void setUp() throws Exception {
        SpeakingSteps.setUp();
    }

    @After
    public void tearDown() {
        SpeakingSteps.tearDown();
    }

    private SpeakingEmigratedActivity startTest() {
        SpeakingPracticeActivity practice = SpeakingSteps.openPractice(SpeakingSteps.openSpeaking().get());
        practice.findViewById(R.id.tv_emigrated).performClick();
        SpeakingEmigratedActivity test = Robolectric.buildActivity(SpeakingEmigratedActivity.class,
                SpeakingSteps.nextStarted(SpeakingEmigratedActivity.class)).setup().get();
        test.scrollDuration = 50;
        return test;
    }

    private static SpokenResultEntity resultOf(Intent intent) {
        return (SpokenResultEntity) intent.getSerializableExtra("result");
    }

    @Test
    public void aTestRunRaisesTheStarsSendsTheScoreAndShowsTheResult() {
        startTest();
        Intent opened = SpeakingSteps.nextStarted(SpeakingEmResultActicity.class);
        SpokenResultEntity result = resultOf(opened);
        // A full run scores 8400 and earns 2 stars. The stars are also written to the stored
        // lesson, and the score and a positive audio span for each sentence are recorded as the
        // server's best.
        assertEquals(8400, result.last_score);
        assertEquals(2, result.star);
        assertEquals(2, LessonManager.getInstance().getLesson(1, OwnApplication.getUserId()).star);
        assertEquals(8400, TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("best")
                .getAsJsonObject("1").get("score").getAsInt());
        TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("best").getAsJsonObject("1")
                .getAsJsonArray("audio_span_time").forEach(span -> assertTrue(span.getAsInt() > 0));

        // Built from the same intent, the result screen shows the 2 stars and the score as "84",
        // which is 8400 divided by 100.
        SpeakingEmResultActicity screen = Robolectric.buildActivity(SpeakingEmResultActicity.class, opened).setup().get();
        assertEquals(2f, ((RatingBar) screen.findViewById(R.id.rb_speaking_stars)).getRating(), 0f);
        assertEquals("84", ((TextView) screen.findViewById(R.id.tv_header_score)).getText().toString());
        ListView rows = screen.findViewById(R.id.lv_results);
        // Needs more than two child views before rows can be read: child 1 holds the first
        // sentence row, and its first word is coloured green.
        SpeakingSteps.runUntil(() -> rows.getChildCount() > 2);
        Spanned english = (Spanned) ((TextView) rows.getChildAt(1).findViewById(R.id.tv_english)).getText();
        ForegroundColorSpan[] colours = english.getSpans(0, english.length(), ForegroundColorSpan.class);
        assertEquals(ColorUtils.ColorName.GREEN.color, colours[0].getForegroundColor());

        // Clicking position 2 plays that sentence's recording and shows the progress bar on its
        // row.
        rows.performItemClick(rows.getChildAt(2), 2, 1);
        SpeakingSteps.runUntil(() -> AudioPlayer.getInstance().isPlaying()
                && rows.getChildAt(2).findViewById(R.id.pb_play).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.tv_share).performClick();
        // Share opens a chooser. The real send intent is wrapped inside it under EXTRA_INTENT, and
        // its text carries the share page link.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("oral-share.html?"));
    }

    @Test
    public void aRestartAfterPauseScoresOnlyTheNewRunAndSilenceScoresZero() {
        SpeakingEmigratedActivity test = startTest();
        // Pausing after one sentence has been scored, then restarting with a silent microphone,
        // gives 0 points and 0 stars. This shows the score from before the restart is not carried
        // into the new run.
        SpeakingSteps.runUntil(() -> test.currentIndex == 2 && test.scoreCount == 1);
        test.findViewById(R.id.ib_pause).performClick();
        SpeakingSteps.microphone(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_restart).performClick();
        SpokenResultEntity result = resultOf(SpeakingSteps.nextStarted(SpeakingEmResultActicity.class));
        assertEquals(0, result.last_score);
        assertEquals(0, result.star);
        assertEquals(0, LessonManager.getInstance().getLesson(1, OwnApplication.getUserId()).star);
    }

    @Test
    public void aRestartDropsTheFailureOfTheEvaluationStillRunning() throws InterruptedException {
        SpeakingSteps.microphone(-1);
        SpeakingEmigratedActivity test = startTest();
        // A hand-rolled loop instead of runUntil: it runs one main-looper task at a time with 1 ms
        // sleeps, for up to 100000 steps. It stops as soon as sentence 2 has a live engine, so the
        // pause lands while an evaluation under the failing microphone is still running.
        for (int i = 0; i < 100000 && !(test.currentIndex == 2 && test.engine != null); i++) {
            ShadowLooper.runMainLooperOneTask();
            Thread.sleep(1);
        }
        test.findViewById(R.id.ib_pause).performClick();
        // After the restart the microphone works. The final 8400, the same as an unbroken run,
        // shows the failure of the abandoned evaluation did not reach the new run.
        SpeakingSteps.microphone(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_restart).performClick();
        assertEquals(8400, resultOf(SpeakingSteps.nextStarted(SpeakingEmResultActicity.class)).last_score);
    }

    @Test
    public void aSentenceThatFailsThreeTimesIsSkippedAndCountsZero() {
        // While evaluation fails, the first sentence is given up and the run moves on to index 2.
        // The 5600 result fits three sentences averaged with one counted as zero: (0 + 8400 +
        // 8400) / 3 = 5600. The skipped sentence keeps an empty score JSON.
        SpeakingSteps.microphone(-1);
        SpeakingEmigratedActivity test = startTest();
        SpeakingSteps.runUntil(() -> test.currentIndex == 2);
        SpeakingSteps.microphone(3000);
        SpokenResultEntity result = resultOf(SpeakingSteps.nextStarted(SpeakingEmResultActicity.class));
        assertEquals(5600, result.last_score);
        assertEquals("", result.em_sentence_results.get(0).last_score_json);
        assertEquals(3, result.em_sentence_results.size());
    }
}
