// Stand-in for the maker's pull-to-refresh library (not served): a list that loads more at its end.
package com.pelbelor.refresh.autoload;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

/**
 * A ListView with a "load more" footer. Dragging up to the end, or tapping the footer, asks the
 * listener for more; finishLoading ends that load.
 */
public class PullableListView extends ListView implements Pullable {

    public interface OnLoadListener {
        void onLoad(PullableListView listView);
    }

    private final TextView footerText;
    private OnLoadListener onLoadListener;
    private boolean canLoadMore = true;
    private boolean loading = false;
    private boolean loadWhenAtEnd = false;
    private float downY;
    private final int touchSlop;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        FrameLayout footer = new FrameLayout(context);
        footerText = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.DKGRAY);
        footerText.setText(R.string.widget_load_more);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        footer.addView(footerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && loadWhenAtEnd) {
                    loadWhenAtEnd = false;
                    if (isAtEnd()) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** A drag upwards that ends with the footer in view (now or once the fling stops) loads more. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > touchSlop) {
            if (isAtEnd()) {
                loadMore();
            } else {
                loadWhenAtEnd = true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        footerText.setVisibility(canLoadMore ? VISIBLE : GONE);
    }

    /** Ends a load: 0 succeeded, anything else failed (the footer then offers a retry). */
    public void finishLoading(int result) {
        loading = false;
        footerText.setText(result == 0 ? R.string.widget_load_more : R.string.widget_load_failed);
    }

    private void loadMore() {
        if (!canLoadMore || loading || onLoadListener == null) {
            return;
        }
        loading = true;
        footerText.setText(R.string.widget_loading_more);
        onLoadListener.onLoad(this);
    }

    private boolean isAtEnd() {
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean canPullDown() {
        if (getChildCount() == 0) {
            return true;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
    }
}
