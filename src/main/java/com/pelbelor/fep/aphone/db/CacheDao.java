/*
 * A key-value table in the shared app database. The single instance is created on first use, and
 * each method first makes sure the cache table exists.
 */
package com.pelbelor.fep.aphone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbelor.fep.aphone.dao.AppDatabase;

/**
 * Cached values by key, such as which books are stored in full.
 */
public class CacheDao {

    private static CacheDao instance;

    public static synchronized CacheDao getInstance() {
        if (instance == null) {
            instance = new CacheDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (cache_key TEXT PRIMARY KEY, value TEXT)");
        return db;
    }

    public synchronized String get(String key) {
        Cursor cursor = db().rawQuery("SELECT value FROM cache WHERE cache_key = ?", new String[]{key});
        // A missing key gives null. cache_key is the primary key, so at most one row can match.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    public synchronized void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("value", value);
        // CONFLICT_REPLACE overwrites the value of an existing key instead of failing, so put
        // either inserts or updates.
        db().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteAll() {
        // Clears every key, so afterwards BookPageCache reports every book as not stored.
        db().delete("cache", null, null);
    }
}
