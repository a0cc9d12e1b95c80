/*
 * Robolectric tests for a lesson's ranking screen, built on the SpeakingSteps helpers shared with
 * the other speaking tests. finishATimedTest runs the first lesson's timed test so a best result
 * exists. openBoard then clicks that lesson's ranking link and builds the activity from the intent
 * it started. The tests check the header score and rank, the row names, and playback of the header
 * recording (playingIndex -2) and of a row (its data index). They also check likes, round-tripped
 * through TestServer's state, and the header's jump to the result screen.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dao.SpokenResultManager;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakingBillboardActivityTest {

    @Before
    public void setUp() throws Exception {
        SpeakingSteps.setUp();
    }

    @After
    public void tearDown() {
        SpeakingSteps.tearDown();
    }

    @Test
    public void showsTheBestAndTheClassPlaysRecordingsAndTogglesLikes() {
        SpeakingMainActivity main = SpeakingSteps.openSpeaking().get();
        finishATimedTest(main);

        SpeakingBillboardActivity board = openBoard(main);
        ListView list = board.findViewById(R.id.lv_billboard_list);
        // Besides the data count of 4, there must be more than two child views before
        // getChildAt(1) and getChildAt(2) can be used. Child views sit one ahead of data
        // positions: child 1 plays as index 0.
        SpeakingSteps.runUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 2);
        // The header shows 84 for the timed test's 8400 score, and the rank is shown as 50.0%.
        assertTrue(((TextView) board.findViewById(R.id.tv_billbord_header_score)).getText().toString().contains("84"));
        assertTrue(((TextView) board.findViewById(R.id.tv_billbord_header_sort)).getText().toString().contains("50.0%"));
        assertEquals("李明", ((TextView) list.getChildAt(2).findViewById(R.id.tv_billboard_name)).getText().toString());

        board.findViewById(R.id.ib_billbord_header_icon).performClick();
        // -2 marks the header recording as the one playing. Clicking a row replaces it with that
        // row's data index.
        SpeakingSteps.runUntil(() -> board.playingIndex == -2 && AudioPlayer.getInstance().isPlaying());
        list.getChildAt(1).findViewById(R.id.ib_billboard_icon).performClick();
        SpeakingSteps.runUntil(() -> board.playingIndex == 0 && AudioPlayer.getInstance().isPlaying());

        // Taken once and checked repeatedly in the waits below, so those waits pass only if the
        // server changes this same object in place.
        JsonObject praised = TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("praised");
        TextView like = list.getChildAt(1).findViewById(R.id.tv_billboard_prise);
        // Liking adds key "1001" to the server's praised set, raises the count from 3 to 4 and
        // selects the view. A second click removes the key and returns the count to 3. Row views
        // are fetched again after each change rather than reused.
        like.performClick();
        SpeakingSteps.runUntil(() -> praised.has("1001"));
        TextView liked = list.getChildAt(1).findViewById(R.id.tv_billboard_prise);
        assertEquals("4", liked.getText().toString());
        assertTrue(liked.isSelected());
        liked.performClick();
        SpeakingSteps.runUntil(() -> !praised.has("1001"));
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.tv_billboard_prise)).getText().toString());

        board.findViewById(R.id.tv_billbord_header_score).performClick();
        // The extra defaults to true in this lookup, so the assertion fails if the header click
        // omits isShowLast or sets it to true.
        Intent best = SpeakingSteps.nextStarted(SpeakingEmResultActicity.class);
        assertFalse(best.getBooleanExtra("isShowLast", true));
    }

    @Test
    public void theHeaderPlaysTheServerAudioWhenTheBestHasNoStoredRecordings() {
        SpeakingMainActivity main = SpeakingSteps.openSpeaking().get();
        finishATimedTest(main);
        SpokenResultEntity mine = SpokenResultManager.getInstance().getResult(1, OwnApplication.getUserId());
        // Saving the best result without its sentence results leaves no stored recordings, so
        // playing the header must use the server's audio instead.
        mine.em_sentence_results = null;
        SpokenResultManager.getInstance().save(mine);

        SpeakingBillboardActivity board = openBoard(main);
        SpeakingSteps.runUntil(() -> board.findViewById(R.id.tv_billbord_header_sort).getVisibility() == View.VISIBLE);
        board.findViewById(R.id.ib_billbord_header_icon).performClick();
        SpeakingSteps.runUntil(() -> board.playingIndex == -2 && AudioPlayer.getInstance().isPlaying());
    }

    /** Takes the first lesson's timed test, which stores the pupil's best for the ranking. */
    private static void finishATimedTest(SpeakingMainActivity main) {
        // Starts the timed test from the practice screen and sets scrollDuration to 50 on the
        // built activity. It then takes the result screen's intent, which marks the end of the
        // run.
        SpeakingSteps.openPractice(main).findViewById(R.id.tv_emigrated).performClick();
        Robolectric.buildActivity(SpeakingEmigratedActivity.class, SpeakingSteps.nextStarted(SpeakingEmigratedActivity.class))
                .setup().get().scrollDuration = 50;
        SpeakingSteps.nextStarted(SpeakingEmResultActicity.class);
    }

    private static SpeakingBillboardActivity openBoard(SpeakingMainActivity main) {
        ((ListView) main.findViewById(R.id.lv_lesson_list)).getChildAt(0).findViewById(R.id.tv_lesson_billboard).performClick();
        return Robolectric.buildActivity(SpeakingBillboardActivity.class,
                SpeakingSteps.nextStarted(SpeakingBillboardActivity.class)).setup().get();
    }
}
