package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off: by swipeEnabled (the screen's mode) or by setPagingScroll (while a
 * page's files download).
 */
public class HackyViewPager extends ViewPager {

    public boolean swipeEnabled = true;
    private boolean pagingScroll = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingScroll(boolean pagingScroll) {
        this.pagingScroll = pagingScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && pagingScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && pagingScroll && super.onTouchEvent(event);
    }
}
