package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelbelor.refresh.autoload.Pullable;

/** Content of a PullToRefreshLayout that holds no list: it can be pulled down unless turned off. */
public class PullableRelativeLayout extends RelativeLayout implements Pullable {

    private boolean canPullDown = true;

    public PullableRelativeLayout(Context context) {
        super(context);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown;
    }
}
