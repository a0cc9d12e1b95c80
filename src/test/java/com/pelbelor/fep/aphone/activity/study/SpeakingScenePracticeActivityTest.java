/*
 * Tests the scene practice screen: scoring one sentence from the fake microphone, colouring its
 * words, auto play of all rows, and the text settings. setUp opens practice for the first scene
 * and waits until row 0 is selected. row() reads a view from the list's visible children, so
 * positions are on-screen rows. scoredRow rewrites the second sentence's text, remark and stored
 * scoring json in the adapter, then waits for the row to redraw. This lets the colouring tests
 * feed any scoring json without using the microphone.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ScenePath;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeakingScenePracticeActivityTest {

    private SpeakingScenePracticeActivity practice;

    @Before
    public void setUp() {
        ScenePath.setUp();
        SpeakingMainActivity main = ScenePath.openSceneTab().get();
        practice = ScenePath.open(SpeakingScenePracticeActivity.class, ScenePath.tapScene(main, 0)).get();
        // The screen selects row 0 on its own, and the tests start only after that.
        ScenePath.runUntil(() -> practice.currentPosition == 0);
    }

    @After
    public void tearDown() {
        ScenePath.tearDown();
    }

    private TextView row(int position, int id) {
        return practice.listView.getChildAt(position).findViewById(id);
    }

    @Test
    public void microphoneScoresTheSelectedSentenceColoursItsWordsSendsItAndReplaysIt() {
        LinearLayout container = practice.listView.getChildAt(0).findViewById(R.id.rl_container);
        assertEquals(LinearLayout.VERTICAL, container.getOrientation());
        // Row layout: the row stacks vertically, and its left part takes more than half the row
        // width.
        assertTrue(container.findViewById(R.id.ll_left_container).getWidth() > container.getWidth() / 2);
        // The first sentence is played when the screen opens, so recording waits until that
        // playback ends.
        ScenePath.runUntil(() -> !AudioPlayer.getInstance().isPlaying());
        SpeakingSteps.microphone(1740); // words score about 70: black
        practice.recorderView.performClick();
        // Done when the evaluator is released, row 0 is still the recorded row, and its score is
        // stored in the lesson database.
        ScenePath.runUntil(() -> practice.evaluator == null && practice.recordingPosition == 0
                && LessonDao.getInstance().getSentences(1, 10001).get(0).last_score > 0);

        assertEquals(View.VISIBLE, row(0, R.id.tv_result).getVisibility());
        assertTrue(Integer.parseInt(row(0, R.id.tv_result).getText().toString()) > 60);
        Spanned english = (Spanned) row(0, R.id.tv_english).getText();
        ForegroundColorSpan[] colours = english.getSpans(0, english.length(), ForegroundColorSpan.class);
        // Four words give four spans, all black at a word score near 70.
        assertEquals(4, colours.length);
        for (ForegroundColorSpan colour : colours) {
            assertEquals(ColorUtils.ColorName.BLACK.color, colour.getForegroundColor());
        }
        assertEquals(View.VISIBLE, practice.recordProgressLayout.getVisibility());
        // The score for sentence 101 has to reach the server's scene state.
        ScenePath.runUntil(() -> TestServer.get().state().getAsJsonObject("scene")
                .getAsJsonObject("sentence_scores").has("101"));

        // Tapping the record progress plays back the pupil's own recording.
        practice.recordProgress.performClick();
        ScenePath.runUntil(() -> practice.isRecordPlaying && AudioPlayer.getInstance().isPlaying());
    }

    private Spanned scoredRow(String english, String remark, String json) {
        // Edits adapter item 1 in place and waits until the row shows the new English, so the
        // Spanned returned is the redrawn one.
        SpokenSceneSentenceEntity sentence = (SpokenSceneSentenceEntity) practice.adapter.getItem(1);
        sentence.english_text = english;
        sentence.remark_text = remark;
        sentence.last_result_json = json;
        practice.adapter.notifyDataSetChanged();
        ScenePath.runUntil(() -> row(1, R.id.tv_english).getText().toString().equals(english));
        return (Spanned) row(1, R.id.tv_english).getText();
    }

    @Test
    public void aScoredRowWithoutRemarksIsColoured() {
        Spanned english = scoredRow("Look at it", null,
                "{\"lines\":[{\"score\":85,\"words\":[{\"text\":\"Look\",\"type\":2,\"score\":90}]}]}");
        // A null remark still colours the words: one scored word gives one span.
        assertEquals(1, english.getSpans(0, english.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void aWordInsideThePreviousWordIsColouredWhereItStands() {
        // "at" also occurs inside "cat" at index 1. The span must start at 4, the standalone "at"
        // after "cat ", so the search for each word goes on from where the previous word ends.
        Spanned english = scoredRow("cat at home", "", "{\"lines\":[{\"score\":70,\"words\":["
                + "{\"text\":\"cat\",\"type\":2,\"score\":90},{\"text\":\"at\",\"type\":2,\"score\":40}]}]}");
        ForegroundColorSpan[] colours = english.getSpans(0, english.length(), ForegroundColorSpan.class);
        assertEquals(ColorUtils.ColorName.RED.color, colours[1].getForegroundColor());
        assertEquals(4, english.getSpanStart(colours[1]));
    }

    @Test
    public void autoPlayPlaysTheRowsInTurnOnceAndTheSettingsSwitchTheText() {
        // Auto play disables the list while it plays rows 0 to 2 in turn. It then leaves play mode
        // by itself and enables the list again.
        practice.playButton.performClick();
        assertTrue(practice.isPlayMode);
        assertFalse(practice.listView.isEnabled());
        ScenePath.runUntil(() -> practice.currentPosition == 2);
        ScenePath.runUntil(() -> !practice.isPlayMode);
        assertTrue(practice.listView.isEnabled());

        practice.findViewById(R.id.ib_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        // Choosing Chinese closes the settings dialog and swaps each row's English text for its
        // Chinese text.
        settings.findViewById(R.id.rb_show_ch).performClick();
        assertFalse(settings.isShowing());
        ScenePath.runUntil(() -> row(1, R.id.tv_chinese).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(1, R.id.tv_english).getVisibility());
    }
}
