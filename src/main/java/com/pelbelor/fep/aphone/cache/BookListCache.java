/*
 * One shared instance reads a book's pages from BookDao and returns them ordered by their stored
 * position.
 */
package com.pelbelor.fep.aphone.cache;

import com.pelbelor.fep.aphone.db.BookDao;
import com.pelbelor.fep.aphone.entity.BookPageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored pages of a book, in book order.
 */
public class BookListCache {

    private static final BookListCache INSTANCE = new BookListCache();

    public static BookListCache getInstance() {
        return INSTANCE;
    }

    public List<BookPageEntity> getBooks(int gradeId, int term, int volume) {
        // Copying into a new ArrayList lets callers change the list without changing BookDao's
        // result. When no pages are stored the list is empty, and no check is made that the book
        // was stored in full.
        return new ArrayList<BookPageEntity>(BookDao.getInstance().getPages(gradeId, term, volume));
    }
}
