/*
 * Drives the scene test's result screen with a built result of three turns and checks what it
 * shows and does. The result list's first row holds the star rating and each later row holds a
 * turn, so score rows start at list position 1. The test then plays one row to check how long the
 * progress bar stays visible. It also presses share to check the text handed to the chooser.
 * ScenePath sets up and tears down the shared fake server and media state around the test.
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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ScenePath;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakingSceneEmResultActicityTest {

    @Before
    public void setUp() {
        ScenePath.setUp();
    }

    @After
    public void tearDown() {
        ScenePath.tearDown();
    }

    @Test
    public void resultShowsStarsColouredRowsWithBadgesPlaysARowAndShares() throws Exception {
        // Opening a scene from the scene tab first puts the app into the state the result screen
        // reads. The intent it returns is not used, because the result screen is started directly
        // below.
        ScenePath.tapScene(ScenePath.openSceneTab().get(), 0);
        Intent start = new Intent();
        start.setClassName("com.pelbelor.fep.aphone", SpeakingSceneEmResultActicity.class.getName());
        // Three turns: one scored 85 with two scored words (90 and 40), one scored 30 with no
        // words, and an empty string for a turn with no scoring at all.
        start.putExtra("result", ScenePath.sceneResult(9000, new String[]{
                "{\"lines\":[{\"score\":85,\"words\":[{\"text\":\"Look\",\"type\":2,\"score\":90},"
                        + "{\"text\":\"at\",\"type\":2,\"score\":40}]}]}",
                "{\"lines\":[{\"score\":30,\"words\":[]}]}", ""}));
        SpeakingSceneEmResultActicity result = ScenePath.open(SpeakingSceneEmResultActicity.class, start).get();
        ListView list = result.findViewById(R.id.lv_results);

        assertEquals(3f, ((RatingBar) list.getChildAt(0).findViewById(R.id.rb_speaking_stars)).getRating(), 0f);
        assertEquals("85", ((TextView) list.getChildAt(1).findViewById(R.id.tv_result)).getText().toString());
        Spanned english = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.tv_english)).getText();
        ForegroundColorSpan[] colours = english.getSpans(0, english.length(), ForegroundColorSpan.class);
        // Word spans follow the word scores: the word scored 90 is green and the word scored 40 is
        // red.
        assertEquals(ColorUtils.ColorName.GREEN.color, colours[0].getForegroundColor());
        assertEquals(ColorUtils.ColorName.RED.color, colours[1].getForegroundColor());
        // The test expects row 2 to show no score text, and row 3's English text to be red as a
        // whole rather than word by word.
        assertEquals("", ((TextView) list.getChildAt(2).findViewById(R.id.tv_result)).getText().toString());
        assertEquals(ColorUtils.ColorName.RED.color, ((TextView) list.getChildAt(3).findViewById(R.id.tv_english)).getCurrentTextColor());

        // Clicking row 1 plays its recording. The bar shows while playback runs and is set back to
        // invisible once the player stops.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ProgressBar progress = list.getChildAt(1).findViewById(R.id.pb_play);
        ScenePath.runUntil(() -> progress.getProgress() > 0);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ScenePath.runUntil(() -> !AudioPlayer.getInstance().isPlaying());
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Sharing goes through a chooser started for a result, so the share intent is read from
        // the chooser's EXTRA_INTENT.
        result.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("lesson_title"));
    }
}
