/*
 * Sorts by grade_id ascending, then by volume ascending within a grade; for example, grade 3
 * volume 2 comes before grade 4 volume 1. The constructor ignores its activity.
 */
package com.pelbelor.fep.aphone.activity.me;

import com.pelbelor.fep.aphone.entity.BookEnabledEntity;

import java.util.Comparator;

/**
 * Orders the books by grade, then volume.
 */
class BookEnabledComparator implements Comparator<BookEnabledEntity> {

    BookEnabledComparator(ChooseBookActivity activity) {
    }

    @Override
    public int compare(BookEnabledEntity a, BookEnabledEntity b) {
        return a.grade_id != b.grade_id ? a.grade_id - b.grade_id : a.volume - b.volume;
    }
}
