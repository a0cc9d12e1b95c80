// Stand-in for the maker's pull-to-refresh library (not served): pull the content down to refresh.
package com.pelbelor.refresh.autoload;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

/**
 * A vertical layout with a refresh header above its content. Dragging the content down while it
 * is at its top opens the header; releasing it past the header's height starts a refresh, which
 * the listener ends with refreshFinish.
 */
public class PullToRefreshLayout extends LinearLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout layout);
    }

    private final TextView headView;
    private final int refreshDistance;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private boolean canRefresh = true;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float downX;
    private float downY;
    private int pullDistance;

    private final Runnable hideHead = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                setHeadHeight(0);
            }
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        headView.setTextColor(Color.DKGRAY);
        headView.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
        addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /** Ends a refresh: SUCCEED or FAIL shows briefly in the header, which then closes. */
    public void refreshFinish(int result) {
        removeCallbacks(hideHead);
        if (!refreshing) {
            setHeadHeight(0);
            return;
        }
        refreshing = false;
        headView.setText(result == SUCCEED ? R.string.widget_refresh_succeed : R.string.widget_refresh_failed);
        postDelayed(hideHead, 500);
    }

    /** Where a pull released past the header's height ends: the header stays open and the listener runs. */
    public void startRefresh() {
        refreshing = true;
        removeCallbacks(hideHead);
        headView.setText(R.string.widget_refreshing);
        setHeadHeight(refreshDistance);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!pulling && canRefresh && !refreshing && dy > touchSlop
                        && dy > Math.abs(event.getX() - downX) && contentCanPullDown()) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    pullDistance = Math.max(0, (int) ((dy - touchSlop) / 2));
                    headView.setText(pullDistance >= refreshDistance
                            ? R.string.widget_release_to_refresh : R.string.widget_pull_to_refresh);
                    setHeadHeight(pullDistance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshDistance) {
                        startRefresh();
                    } else {
                        setHeadHeight(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean contentCanPullDown() {
        if (getChildCount() < 2) {
            return true;
        }
        View content = getChildAt(1);
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return !content.canScrollVertically(-1);
    }

    private void setHeadHeight(int height) {
        LayoutParams params = (LayoutParams) headView.getLayoutParams();
        params.height = height;
        headView.setLayoutParams(params);
    }
}
