/*
 * Pairs BookDao, which holds the pages, with a CacheDao marker for each book. savePages writes the
 * pages first and the marker after them. getPages returns pages only when that marker exists, so a
 * book counts as stored only after savePages has finished for it.
 */
package com.pelbelor.fep.aphone.cache;

import com.pelbelor.fep.aphone.db.BookDao;
import com.pelbelor.fep.aphone.db.CacheDao;
import com.pelbelor.fep.aphone.entity.BookPageEntity;

import java.util.List;

/**
 * The books whose pages are stored in full: getPages answers null for a book not yet downloaded.
 */
public class BookPageCache {

    private static final BookPageCache INSTANCE = new BookPageCache();

    public static BookPageCache getInstance() {
        return INSTANCE;
    }

    public List<BookPageEntity> getPages(int gradeId, int term, int volume) {
        if (CacheDao.getInstance().get(key(gradeId, term, volume)) == null) {
            return null;
        }
        return BookDao.getInstance().getPages(gradeId, term, volume);
    }

    public void savePages(int gradeId, int term, int volume, List<BookPageEntity> pages) {
        BookDao.getInstance().savePages(gradeId, term, volume, pages);
        // The marker's value is the page count, for example "12" for 12 pages, but getPages checks
        // only that the marker exists.
        CacheDao.getInstance().put(key(gradeId, term, volume), String.valueOf(pages.size()));
    }

    private static String key(int gradeId, int term, int volume) {
        // Example: grade 3, term 1, volume 2 gives the key "book_pages_3_1_2".
        return "book_pages_" + gradeId + "_" + term + "_" + volume;
    }
}
