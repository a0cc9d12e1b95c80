/*
 * Stores each book page as JSON text in a book_page table in the shared app database, with a
 * position column that keeps the list's order. savePages replaces one book's pages all at once,
 * and getPages rebuilds them in that order. db() makes sure the table exists before each use.
 */
package com.pelbelor.fep.aphone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.entity.BookPageEntity;

import java.util.ArrayList;
import java.util.List;

import zhl.common.utils.JsonHp;

/**
 * The stored pages of the books, by grade, term and book type.
 */
public class BookDao {

    private static BookDao instance;

    public static synchronized BookDao getInstance() {
        if (instance == null) {
            instance = new BookDao();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = AppDatabase.getInstance().getWritableDatabase();
        // Runs on every call; IF NOT EXISTS makes repeated runs harmless, and nothing else in
        // these classes creates this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS book_page (grade_id INTEGER, term INTEGER, volume INTEGER,"
                + " page_id INTEGER, position INTEGER, json TEXT)");
        return db;
    }

    public synchronized List<BookPageEntity> getPages(int gradeId, int term, int volume) {
        List<BookPageEntity> pages = new ArrayList<BookPageEntity>();
        Cursor cursor = db().rawQuery("SELECT json FROM book_page WHERE grade_id = ? AND term = ? AND volume = ?"
                + " ORDER BY position", new String[]{String.valueOf(gradeId), String.valueOf(term), String.valueOf(volume)});
        while (cursor.moveToNext()) {
            // Each row is parsed back from the JSON that savePages wrote. A book with no stored
            // rows gives an empty list, not null.
            pages.add(JsonHp.fromJson(cursor.getString(0), BookPageEntity.class));
        }
        cursor.close();
        return pages;
    }

    public synchronized void savePages(int gradeId, int term, int volume, List<BookPageEntity> pages) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        // The delete and the inserts share one transaction. If an insert fails, endTransaction
        // rolls everything back, so the book keeps its earlier pages instead of a partial set.
        try {
            db.delete("book_page", "grade_id = ? AND term = ? AND volume = ?",
                    new String[]{String.valueOf(gradeId), String.valueOf(term), String.valueOf(volume)});
            for (int i = 0; i < pages.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("grade_id", gradeId);
                values.put("term", term);
                values.put("volume", volume);
                values.put("page_id", pages.get(i).id);
                // The position is the list index, so the third page gets 2.
                values.put("position", i);
                values.put("json", JsonHp.getGson().toJson(pages.get(i)));
                db.insert("book_page", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        // Deletes the pages of every book; the CacheDao markers are left as they are.
        db().delete("book_page", null, null);
    }
}
