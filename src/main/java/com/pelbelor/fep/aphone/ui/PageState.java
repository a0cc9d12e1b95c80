package com.pelbelor.fep.aphone.ui;

import com.pelbelor.fep.aphone.R;

/**
 * What a tap on a book page does; background is the drawable of the page's click regions.
 */
public enum PageState {
    DEFAULT(R.drawable.read_region_default),
    READ_BOOK_ALL(R.drawable.read_region_read_all),
    SHOW_TRANSLATE(R.drawable.read_region_translate),
    RECITATION(R.drawable.read_region_recitation),
    EXAM(R.drawable.read_region_exam),
    SHOW_ONLY(R.drawable.read_region_show_only),
    HOMEWORK_READ(R.drawable.read_region_homework_read);

    public final int background;

    PageState(int background) {
        this.background = background;
    }
}
