package com.pelbelor.refresh.autoload;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    private PullableListView list;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(activity);
        list = new PullableListView(activity);
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        layout.setOnRefreshListener(l -> calls.add("refresh"));
        list.setOnLoadListener(l -> calls.add("load"));
    }

    private void pull(float distance) {
        long t = SystemClock.uptimeMillis();
        float y = distance > 0 ? 20 : 20 - distance;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + distance / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + distance, 0));
    }

    @Test
    public void pullDownRefreshesOnlyWhenFarEnoughAndAllowed() {
        pull(40);
        assertEquals(0, calls.size());
        pull(600);
        assertEquals(Arrays.asList("refresh"), calls);
        pull(600);
        assertEquals(1, calls.size());
        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        layout.setCanRefresh(false);
        pull(600);
        assertEquals(1, calls.size());
        layout.setCanRefresh(true);
        pull(600);
        assertEquals(2, calls.size());
    }

    @Test
    public void dragUpOrFooterLoadsMoreOnceUntilFinishedAndNotWhenTurnedOff() {
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        pull(-200);
        footer.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load"), calls);
        list.finishLoading(1);
        footer.getChildAt(0).performClick();
        assertEquals(2, calls.size());
        list.finishLoading(0);
        list.setCanLoadMore(false);
        footer.getChildAt(0).performClick();
        assertEquals(2, calls.size());
    }
}
