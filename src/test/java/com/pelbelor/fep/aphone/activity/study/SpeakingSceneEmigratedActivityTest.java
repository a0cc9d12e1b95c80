/*
 * Runs the scene dialogue test from the practice screen and checks its whole turn loop: scoring,
 * saving, sending, the star update and the result screen. setUp walks from the scene tab into
 * practice and taps the test button, so each test starts with a live activity. Its turns are
 * driven by the fake microphone and server that ScenePath sets up. Later tests reach into the
 * activity's fields (currentIndex, pendingIndexes, recordCount, evaluator, handler) to steer the
 * pause dialog, the scroll timing and the scoring retry rule directly.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ScenePath;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dao.SceneResultManager;
import com.pelbelor.fep.aphone.dao.SpokenSceneManager;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.voice.evaluation.sdk.core.engine.EvaluationFailure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeakingSceneEmigratedActivityTest {

    /**
     * Kept so the scene tab can be paused and resumed after the dialogue, which makes its list
     * reload the stars.
     */
    private ActivityController<SpeakingMainActivity> main;
    private ActivityController<SpeakingSceneEmigratedActivity> controller;
    private SpeakingSceneEmigratedActivity test;

    @Before
    public void setUp() {
        ScenePath.setUp();
        main = ScenePath.openSceneTab();
        SpeakingScenePracticeActivity practice = ScenePath.open(SpeakingScenePracticeActivity.class,
                ScenePath.tapScene(main.get(), 0)).get();
        practice.findViewById(R.id.tv_emigrated).performClick();
        controller = ScenePath.open(SpeakingSceneEmigratedActivity.class, ScenePath.nextStarted(practice));
        test = controller.get();
        // A 10 ms scroll keeps the animation between turns short, so whole dialogues finish within
        // runUntil's time budget. One test raises it again.
        test.scrollDuration = 10;
    }

    @After
    public void tearDown() {
        ScenePath.tearDown();
    }

    @Test
    public void dialogueTestScoresEachTurnSavesSendsRaisesTheStarsAndOpensTheResult() {
        // With no input from the test, the activity plays every turn, records from the fake
        // microphone and finishes by itself.
        ScenePath.runUntil(() -> test.isFinishing());

        Intent result = ScenePath.nextStarted(test);
        assertEquals(SpeakingSceneEmResultActicity.class.getName(), result.getComponent().getClassName());
        // Result for scene 1 and pupil 10001: three turns scored, a positive score, and one
        // positive recording length per turn, joined with ￥.
        SceneResultEntity saved = SceneResultManager.getInstance().getResult(1, 10001);
        assertEquals(3, saved.em_sentence_results.size());
        assertTrue(saved.last_score > 0);
        for (String span : saved.audio_span_times.split("￥")) {
            assertTrue(Integer.parseInt(span) > 0);
        }
        // The star earned is copied onto the scene record. The server ranking receives the same
        // score, but it may arrive later, so the test waits for it.
        assertEquals(saved.star, SpokenSceneManager.getInstance().getScene(1, 10001).star);
        assertTrue(saved.star > 0);
        ScenePath.runUntil(() -> TestServer.get().state().getAsJsonObject("scene").getAsJsonObject("results").has("1"));
        JsonObject ranked = TestServer.get().state().getAsJsonObject("scene").getAsJsonObject("results").getAsJsonObject("1");
        assertEquals(saved.last_score, ranked.get("score").getAsInt());

        // Pausing and resuming the scene tab makes its list reload, so the first row's stars catch
        // up with the saved star.
        main.pause().resume();
        RatingBar stars = ScenePath.sceneList(main.get()).getChildAt(0).findViewById(R.id.rb_scene_stars);
        ScenePath.runUntil(() -> stars.getRating() == saved.star);
    }

    @Test
    public void pauseOffersContinueRestartAndBack() {
        // Once the first turn is done, the pause dialog's restart puts the dialogue back to turn
        // 0.
        ScenePath.runUntil(() -> test.currentIndex == 1);
        test.findViewById(R.id.ib_pause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        pause.findViewById(R.id.tv_dialog_restart).performClick();
        assertEquals(0, test.currentIndex);
        ScenePath.runUntil(() -> test.currentIndex == 1);
        // The Dialog object from the first pause is used again for the next two clicks, so the
        // activity is expected to show one reused pause dialog.
        test.findViewById(R.id.ib_pause).performClick();
        pause.findViewById(R.id.tv_dialog_continue).performClick();
        assertFalse(pause.isShowing());
        test.findViewById(R.id.ib_pause).performClick();
        pause.findViewById(R.id.tv_dialog_back).performClick();
        assertTrue(test.isFinishing());
    }

    @Test
    public void continuingDuringTheScrollLeavesNoSecondPlayQueued() throws InterruptedException {
        ScenePath.runUntil(() -> test.recorderVisualizer.getVisibility() == View.VISIBLE);
        // Tapping the visualizer starts a 2000 ms scroll. Pause and continue then happen while
        // that scroll is still running.
        test.scrollDuration = 2000;
        test.recorderVisualizer.performClick();
        test.findViewById(R.id.ib_pause).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_continue).performClick();
        ScenePath.runUntil(() -> test.recorderVisualizer.getVisibility() == View.VISIBLE);
        // Waits past the 2000 ms scroll in real time. If message 2 were still queued on the
        // handler afterwards, a second play would be pending.
        Thread.sleep(2500);
        assertFalse(test.handler.hasMessages(2));
    }

    @Test
    public void aFailedScoringIsRetriedTwiceThenSkippedAndTheQueueMovesOn() {
        // Two turns wait for scoring and both point at audio that does not exist, so every scoring
        // attempt on turn 0 fails.
        test.pendingIndexes.add(0);
        test.pendingIndexes.add(1);
        setAudioPath(0, "missing.pcm");
        setAudioPath(1, "missing.pcm");
        test.startEvaluation();
        test.onEvaluationStart(test.evaluator, 16000);
        // The first two failures retry the same turn, so the queue, the evaluator and recordCount
        // stay as they were.
        for (int failure = 1; failure <= 2; failure++) {
            test.onEvaluationError(test.evaluator, new EvaluationFailure("no audio"), null);
            assertEquals(Arrays.asList(0, 1), test.pendingIndexes);
            assertNotNull(test.evaluator);
            assertEquals(1, test.recordCount);
        }
        // The third failure skips turn 0. It leaves the queue, its result json becomes empty,
        // recordCount counts it, and the evaluator stays for turn 1.
        test.onEvaluationError(test.evaluator, new EvaluationFailure("no audio"), null);
        assertEquals(Arrays.asList(1), test.pendingIndexes);
        assertEquals("", test.sentences.get(0).last_result_json);
        assertNotNull(test.evaluator);
        assertEquals(2, test.recordCount);
    }

    @Test
    public void aSkippedLastTurnStillSubmitsTheResult() {
        // Two turns are already counted, so turn 2 is the last. After its three failures the queue
        // is empty, and the saved result still lists three turns.
        test.recordCount = 2;
        test.pendingIndexes.add(2);
        setAudioPath(2, "missing.pcm");
        test.startEvaluation();
        test.onEvaluationStart(test.evaluator, 16000);
        for (int failure = 1; failure <= 3; failure++) {
            test.onEvaluationError(test.evaluator, new EvaluationFailure("no audio"), null);
        }
        assertTrue(test.pendingIndexes.isEmpty());
        assertEquals(3, SceneResultManager.getInstance().getResult(1, 10001).em_sentence_results.size());
    }

    /**
     * Replaces one entry of the activity's private audioPaths array in place, through reflection.
     * A missing or renamed field fails the test with an AssertionError.
     */
    private void setAudioPath(int index, String name) {
        try {
            java.lang.reflect.Field field = SpeakingSceneEmigratedActivity.class.getDeclaredField("audioPaths");
            field.setAccessible(true);
            ((String[]) field.get(test))[index] = name;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
