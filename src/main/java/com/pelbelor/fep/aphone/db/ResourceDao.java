/*
 * Stores ResourceFileEn download info in its own resource_file table, keyed by id and type,
 * through raw SQLite calls on the app database's writable handle. Every access goes through db(),
 * which creates the table if it is absent, so no setup call is needed first. The public methods
 * are synchronized on the one lazily made instance. saveAll writes a batch in one transaction, and
 * both lookups share query.
 */
package com.pelbelor.fep.aphone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The download info of the books' files: page images (type 1) by name, sentence audio (type 2) by id.
 */
public class ResourceDao {

    private static ResourceDao instance;

    public static synchronized ResourceDao getInstance() {
        if (instance == null) {
            instance = new ResourceDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Runs on every access. IF NOT EXISTS makes the repeats harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS resource_file (id INTEGER, type INTEGER, name TEXT, url TEXT,"
                + " PRIMARY KEY (id, type))");
        return db;
    }

    public synchronized void saveAll(List<ResourceFileEn> files) {
        SQLiteDatabase db = db();
        // One transaction covers the batch: reaching endTransaction without
        // setTransactionSuccessful rolls back every row if an insert throws.
        db.beginTransaction();
        try {
            for (ResourceFileEn file : files) {
                ContentValues values = new ContentValues();
                values.put("id", file.id);
                values.put("type", file.type);
                values.put("name", file.name);
                values.put("url", file.url);
                // CONFLICT_REPLACE overwrites an existing row with the same id and type instead of
                // failing.
                db.insertWithOnConflict("resource_file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ResourceFileEn getByName(String name, int type) {
        List<ResourceFileEn> files = query("name = ? AND type = ?", new String[]{name, String.valueOf(type)});
        // Only the first match is returned. Name is not part of the key, so several rows may
        // match.
        return files.isEmpty() ? null : files.get(0);
    }

    public synchronized ResourceFileEn getById(long id, int type) {
        List<ResourceFileEn> files = query("id = ? AND type = ?", new String[]{String.valueOf(id), String.valueOf(type)});
        return files.isEmpty() ? null : files.get(0);
    }

    private List<ResourceFileEn> query(String where, String[] args) {
        List<ResourceFileEn> files = new ArrayList<ResourceFileEn>();
        Cursor cursor = db().query("resource_file", new String[]{"id", "type", "name", "url"}, where, args, null, null, null);
        while (cursor.moveToNext()) {
            ResourceFileEn file = new ResourceFileEn();
            file.id = cursor.getLong(0);
            file.type = cursor.getInt(1);
            file.name = cursor.getString(2);
            file.url = cursor.getString(3);
            files.add(file);
        }
        cursor.close();
        return files;
    }

    public synchronized void deleteAll() {
        db().delete("resource_file", null, null);
    }
}
