package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;

import java.util.ArrayList;

/**
 * The spoken lessons of each grade and volume, with the pupil's stars.
 */
public class LessonManager {

    private static final LessonManager INSTANCE = new LessonManager();

    public static LessonManager getInstance() {
        return INSTANCE;
    }

    public SpokenLessonEntity getLesson(int lessonId, long uid) {
        return AppDatabase.getInstance().findFirst(SpokenLessonEntity.class, "lesson_id=? AND uid=?", lessonId, uid);
    }

    public ArrayList<SpokenLessonEntity> getLessons(int gradeId, int volume, long uid) {
        return AppDatabase.getInstance().findAll(SpokenLessonEntity.class, "grade_id=? AND volume=? AND uid=?",
                gradeId, volume, uid);
    }

    public void update(SpokenLessonEntity lesson) {
        AppDatabase.getInstance().save(lesson);
    }
}
