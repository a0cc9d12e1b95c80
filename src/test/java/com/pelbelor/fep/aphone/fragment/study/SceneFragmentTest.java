/*
 * Robolectric test of the speaking scene tab, run between ScenePath.setUp and ScenePath.tearDown.
 * It seeds a star count in the test server's JSON state and opens the tab through ScenePath. It
 * then checks the list rows, taps the first scene, and checks three things: the practice intent it
 * got back, the sentences read back through LessonDao, and their audio files on disk.
 */
package com.pelbelor.fep.aphone.fragment.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ScenePath;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.study.SpeakingMainActivity;
import com.pelbelor.fep.aphone.activity.study.SpeakingScenePracticeActivity;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    @Before
    public void setUp() {
        ScenePath.setUp();
    }

    @After
    public void tearDown() {
        ScenePath.tearDown();
    }

    @Test
    public void sceneTabListsThePupilsScenesAndOpensPracticeWithSentencesAndAudioStored() {
        // The star count must be in the server state before the tab opens, because the second row,
        // named Shopping, is expected to read exactly 2 stars.
        TestServer.get().state().getAsJsonObject("scene").getAsJsonObject("stars").addProperty("2", 2);
        SpeakingMainActivity main = ScenePath.openSceneTab().get();
        ListView list = ScenePath.sceneList(main);
        // Two rows are expected, both coming from the server's seed scenes.
        assertEquals(2, list.getCount());
        assertEquals("Shopping", ((TextView) list.getChildAt(1).findViewById(R.id.tv_scene_name)).getText().toString());
        // A delta of 0 demands the exact rating, not a rounded one.
        assertEquals(2f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rb_scene_stars)).getRating(), 0f);

        Intent practice = ScenePath.tapScene(main, 0);
        assertEquals(SpeakingScenePracticeActivity.class.getName(), practice.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass by accident.
        assertEquals(1, practice.getIntExtra("lesson_id", -1));
        // These sentences are read back from the local DAO after the tap, with the same lesson id
        // 1 that the intent carried.
        List<SpokenSceneSentenceEntity> sentences = LessonDao.getInstance().getSentences(1, 10001);
        assertEquals(3, sentences.size());
        for (SpokenSceneSentenceEntity sentence : sentences) {
            // File.length() is 0 both for a missing file and for an empty one, so this one check
            // catches either case.
            assertTrue(new File(AudioFileUtils.getStandardAudioPath(sentence.standard_audio_id)).length() > 0);
        }
    }
}
