/*
 * Keeps one shared DubbingDao whose deleteAll clears the Dubbing rows through the app database,
 * handing no condition to the delete.
 */
package com.pelbelor.fep.aphone.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;
import com.pelbelor.fep.aphone.dao.AppDatabase;

/**
 * The pupil's stored dubbing recordings in the app database.
 */
public class DubbingDao {

    public static class Dubbing {
        @Id
        public int _id;
        public long uid;
        public String path;
    }

    private static final DubbingDao INSTANCE = new DubbingDao();

    public static DubbingDao getInstance() {
        return INSTANCE;
    }

    public void deleteAll() throws DbException {
        try {
            AppDatabase.getInstance().delete(Dubbing.class, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
