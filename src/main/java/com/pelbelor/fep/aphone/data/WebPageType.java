package com.pelbelor.fep.aphone.data;

import com.pelbelor.fep.aphone.R;

/**
 * The app's own pages: a title and the page's HTML.
 */
public enum WebPageType {
    ABOUT(R.string.me_about_title, R.string.me_about_page);

    public final int titleId;
    public final int pageId;

    WebPageType(int titleId, int pageId) {
        this.titleId = titleId;
        this.pageId = pageId;
    }
}
