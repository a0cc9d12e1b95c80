/*
 * Robolectric tests for lesson one's sentence practice screen, opened through SpeakingSteps. The
 * first test lists three sentences and finds the standard audio for 9011 on disk. It waits for the
 * first sentence to auto-play, then selects and records the second sentence and checks its score,
 * word colours, stored score and server copy. It goes on to record again, play back the pupil's
 * recording, play all sentences in order and change the display setting. The second test checks
 * that a sentence whose remark_text is null can still be scored.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.dao.SentenceDao;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpeakingPracticeActivityTest {

    @Before
    public void setUp() throws Exception {
        SpeakingSteps.setUp();
    }

    @After
    public void tearDown() {
        SpeakingSteps.tearDown();
    }

    @Test
    public void scoresTheSelectedSentenceReplaysItAndPlaysAll() {
        SpeakingPracticeActivity practice = SpeakingSteps.openPractice(SpeakingSteps.openSpeaking().get());
        ListView list = practice.findViewById(R.id.lv_practice_container);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(new File(AudioFileUtils.getStandardAudioPath(9011)).length() > 0);
        // On opening, the screen selects position 0 and starts playing it without any click.
        SpeakingSteps.runUntil(() -> practice.selectedPosition == 0 && AudioPlayer.getInstance().isPlaying());

        // Selecting position 1 (id 12) plays its reference audio, which sets remotePlaying.
        list.performItemClick(list.getChildAt(1), 1, 12);
        SpeakingSteps.runUntil(() -> practice.selectedPosition == 1 && practice.remotePlaying);
        // A recording is scored as 84 on screen and stored as 8400. Each of the three words in the
        // English text gets a green span.
        practice.findViewById(R.id.rv_recorder).performClick();
        TextView score = list.getChildAt(1).findViewById(R.id.tv_result);
        SpeakingSteps.runUntil(() -> score.getVisibility() == View.VISIBLE && score.getText().length() > 0);
        assertEquals("84", score.getText().toString());
        Spanned english = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.tv_english)).getText();
        ForegroundColorSpan[] colours = english.getSpans(0, english.length(), ForegroundColorSpan.class);
        assertEquals(3, colours.length);
        for (ForegroundColorSpan colour : colours) {
            assertEquals(ColorUtils.ColorName.GREEN.color, colour.getForegroundColor());
        }
        SpokenSentenceEntity stored = SentenceDao.getInstance().getSentences(1, OwnApplication.getUserId()).get(1);
        assertEquals(8400, stored.last_score);
        // The server files the score under the sentence id "12" with a positive audio_span_time.
        SpeakingSteps.runUntil(() -> TestServer.get().state().getAsJsonObject("speaking")
                .getAsJsonObject("sentence_scores").has("12"));
        assertTrue(TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("sentence_scores")
                .getAsJsonObject("12").get("audio_span_time").getAsInt() > 0);
        // A second recording sets recorder at once. It ends without any further action, at which
        // point recorder returns to null.
        practice.findViewById(R.id.rv_recorder).performClick();
        assertNotNull(practice.recorder);
        SpeakingSteps.runUntil(() -> practice.recorder == null);

        // Clicking the progress ring plays back the pupil's own recording, which sets
        // localPlaying.
        practice.findViewById(R.id.pa_progress_record).performClick();
        SpeakingSteps.runUntil(() -> practice.localPlaying && AudioPlayer.getInstance().isPlaying());

        practice.findViewById(R.id.ib_play).performClick();
        // Play-all sets sequencePlaying at once, moves on to the last position 2, and clears the
        // flag when it ends.
        assertTrue(practice.sequencePlaying);
        SpeakingSteps.runUntil(() -> practice.selectedPosition == 2);
        SpeakingSteps.runUntil(() -> !practice.sequencePlaying);

        practice.findViewById(R.id.ib_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Choosing the Chinese-and-English option shows the Chinese line on rows and closes the
        // settings dialog.
        settings.findViewById(R.id.rb_show_ch_en).performClick();
        SpeakingSteps.runUntil(() -> list.getChildAt(0).findViewById(R.id.tv_chinese).getVisibility() == View.VISIBLE);
        assertFalse(settings.isShowing());
    }

    @Test
    public void scoresASentenceThatHasNoRemark() {
        // The first opening is what the test relies on for the lesson's sentences to be in
        // SentenceDao. The second sentence is then saved with no remark_text, and the screen is
        // reopened directly with lesson_id 1 so it loads the edited row.
        SpeakingSteps.openPractice(SpeakingSteps.openSpeaking().get()).finish();
        SpokenSentenceEntity sarah = SentenceDao.getInstance().getSentences(1, OwnApplication.getUserId()).get(1);
        sarah.remark_text = null;
        SentenceDao.getInstance().save(sarah);
        SpeakingPracticeActivity practice = Robolectric.buildActivity(SpeakingPracticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeakingPracticeActivity.class).putExtra("lesson_id", 1))
                .setup().get();
        ListView list = practice.findViewById(R.id.lv_practice_container);
        SpeakingSteps.runUntil(() -> practice.selectedPosition == 0);
        list.performItemClick(list.getChildAt(1), 1, 12);
        practice.findViewById(R.id.rv_recorder).performClick();
        TextView score = list.getChildAt(1).findViewById(R.id.tv_result);
        SpeakingSteps.runUntil(() -> score.getText().toString().equals("84"));
    }
}
