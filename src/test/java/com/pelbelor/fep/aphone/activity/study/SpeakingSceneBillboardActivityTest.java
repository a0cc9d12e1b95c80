/*
 * Robolectric tests for a scene's ranking screen, driven through the ScenePath helpers. Each test
 * builds a pupil scene result of 8000 with three empty clip paths and sends it with
 * RequestFactory.create(115, ..., ContentType.Emigrated, 100). It waits for the answer callback,
 * then opens the first scene's ranking and waits for four list entries. The tests check the header
 * score and rank, the row names, and playback from the header (playingIndex -2) and from a row
 * (index 0). The second test clears top_score_paths after sending, so the header has no local
 * clips.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ScenePath;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.dao.SceneResultManager;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.RequestManager;

@RunWith(RobolectricTestRunner.class)
public class SpeakingSceneBillboardActivityTest {

    @Before
    public void setUp() {
        ScenePath.setUp();
    }

    @After
    public void tearDown() {
        ScenePath.tearDown();
    }

    @Test
    public void rankingShowsThePupilsSubmittedBestAndTheListAndPlaysThem() throws Exception {
        Activity main = ScenePath.openSceneTab().get();
        SceneResultEntity best = ScenePath.sceneResult(8000, new String[]{"", "", ""});
        SceneResultManager.getInstance().save(best);
        // A one-element array lets the lambda set a flag, since a lambda can only capture
        // effectively final locals.
        boolean[] sent = new boolean[1];
        RequestManager.execute(main, RequestFactory.create(115, best, ContentType.Emigrated, 100), ScenePath.answer(() -> sent[0] = true));
        ScenePath.runUntil(() -> sent[0]);

        ListView scenes = ScenePath.sceneList(main);
        scenes.getChildAt(0).findViewById(R.id.tv_scene_billboard).performClick();
        SpeakingSceneBillboardActivity ranking = ScenePath.open(SpeakingSceneBillboardActivity.class,
                ScenePath.nextStarted(main)).get();
        ListView list = ranking.findViewById(R.id.lv_billboard_list);
        ScenePath.runUntil(() -> list.getCount() == 4);

        // The header shows 80 for the 8000 score and a rank of 50%; child 2 holds a classmate's
        // row.
        assertTrue(((TextView) ranking.findViewById(R.id.tv_billbord_header_score)).getText().toString().contains("80"));
        assertTrue(((TextView) ranking.findViewById(R.id.tv_billbord_header_sort)).getText().toString().contains("50%"));
        assertEquals("李明", ((TextView) list.getChildAt(2).findViewById(R.id.tv_billboard_name)).getText().toString());

        ranking.findViewById(R.id.ib_billbord_header_icon).performClick();
        // playingIndex becomes -2 as soon as the header is clicked. playedMillis reaching 1600 and
        // the player reporting MEDIA_FINISHED show the header clips played through.
        assertEquals(-2, ranking.playingIndex);
        ScenePath.runUntil(() -> ranking.playedMillis == 1600);
        ScenePath.runUntil(() -> AudioPlayer.getInstance().getState() == AudioPlayer.PlayerState.MEDIA_FINISHED);

        // Child 1 is the first data row, so clicking it sets playingIndex to 0.
        list.getChildAt(1).findViewById(R.id.ib_billboard_icon).performClick();
        assertEquals(0, ranking.playingIndex);
        ScenePath.runUntil(() -> AudioPlayer.getInstance().isPlaying());
    }

    @Test
    public void theHeaderPlaysTheServersClipsWhenTheEqualBestHasNoLocalRecordings() throws Exception {
        Activity main = ScenePath.openSceneTab().get();
        SceneResultEntity best = ScenePath.sceneResult(8000, new String[]{"", "", ""});
        boolean[] sent = new boolean[1];
        RequestManager.execute(main, RequestFactory.create(115, best, ContentType.Emigrated, 100), ScenePath.answer(() -> sent[0] = true));
        ScenePath.runUntil(() -> sent[0]);
        // Clips are cleared only after the request was sent, so the saved local result has no clip
        // paths while the server already holds the submitted best.
        best.top_score_paths = null;
        SceneResultManager.getInstance().save(best);

        ScenePath.sceneList(main).getChildAt(0).findViewById(R.id.tv_scene_billboard).performClick();
        SpeakingSceneBillboardActivity ranking = ScenePath.open(SpeakingSceneBillboardActivity.class,
                ScenePath.nextStarted(main)).get();
        ListView list = ranking.findViewById(R.id.lv_billboard_list);
        ScenePath.runUntil(() -> list.getCount() == 4);
        ranking.findViewById(R.id.ib_billbord_header_icon).performClick();
        assertEquals(-2, ranking.playingIndex);
        ScenePath.runUntil(() -> AudioPlayer.getInstance().isPlaying());
    }
}
