package com.pelbelor.fep.aphone.dao;

import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

/**
 * The stored lessons as a whole.
 */
public class LessonDao {

    private static final LessonDao INSTANCE = new LessonDao();

    public static LessonDao getInstance() {
        return INSTANCE;
    }

    /** Forgets the stored lessons and their sentences; they load again from the server. */
    public void deleteAll() {
        AppDatabase.getInstance().delete(SpokenLessonEntity.class, null);
        AppDatabase.getInstance().delete(SpokenSentenceEntity.class, null);
    }
}
