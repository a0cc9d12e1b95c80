package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RatingBar;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.dao.LessonManager;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.event.RefreshEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SpeakingMainActivityTest {

    @Before
    public void setUp() throws Exception {
        SpeakingSteps.setUp();
    }

    @After
    public void tearDown() {
        SpeakingSteps.tearDown();
    }

    @Test
    public void opensOnTheLessonsSwitchesTabsAndRefreshesRaisedStars() {
        ActivityController<SpeakingMainActivity> controller = SpeakingSteps.openSpeaking();
        SpeakingMainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.tv_lesson).isSelected());

        main.findViewById(R.id.tv_scene).performClick();
        SpeakingSteps.runUntil(() -> main.findViewById(R.id.lv_scene_list) != null);
        assertTrue(main.findViewById(R.id.tv_scene).isSelected());
        assertFalse(main.findViewById(R.id.tv_lesson).isSelected());
        main.findViewById(R.id.tv_lesson).performClick();
        SpeakingSteps.runUntil(() -> main.findViewById(R.id.lv_lesson_list) != null);

        SpokenLessonEntity lesson = LessonManager.getInstance().getLesson(1, OwnApplication.getUserId());
        lesson.star = 2;
        LessonManager.getInstance().update(lesson);
        EventBus.getDefault().post(new RefreshEvent());
        controller.pause().resume();
        ListView lessons = main.findViewById(R.id.lv_lesson_list);
        SpeakingSteps.runUntil(() -> lessons.getChildCount() > 0
                && ((RatingBar) lessons.getChildAt(0).findViewById(R.id.rb_lesson_stars)).getRating() == 2);
        assertNotNull(lessons.getChildAt(0));
        assertEquals(1, LessonManager.getInstance().getLessons(3, 1, OwnApplication.getUserId()).stream()
                .filter(l -> l.lesson_id == 1).count());
    }
}
