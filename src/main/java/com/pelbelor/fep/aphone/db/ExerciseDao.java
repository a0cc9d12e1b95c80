/*
 * Keeps one shared ExerciseDao whose deleteAll removes the Exercise rows through the app database,
 * handing no condition to the delete.
 */
package com.pelbelor.fep.aphone.db;

import com.lidroid.xutils.db.annotation.Id;
import com.pelbelor.fep.aphone.dao.AppDatabase;

/**
 * The exercise papers stored in the app database.
 */
public class ExerciseDao {

    public static class Exercise {
        @Id
        public int _id;
        public int paper_id;
        public String json;
    }

    private static final ExerciseDao INSTANCE = new ExerciseDao();

    public static ExerciseDao getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike DubbingDao, this lets runtime failures reach the caller unwrapped.
     */
    public void deleteAll() {
        AppDatabase.getInstance().delete(Exercise.class, null);
    }
}
