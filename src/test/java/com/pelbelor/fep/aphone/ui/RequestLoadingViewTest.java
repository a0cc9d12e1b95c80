package com.pelbelor.fep.aphone.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestLoadingViewTest {

    @Test
    public void failureReloadsAndListDecidesBetweenContentAndEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RequestLoadingView view = new RequestLoadingView(activity);
        int[] reloads = {0};
        view.setOnReloadListener(() -> reloads[0]++);
        View reload = view.findViewById(R.id.btn_widget_reload);
        TextView message = (TextView) view.findViewById(R.id.tv_widget_message);

        view.showFailure("请求消息失败");
        assertEquals(View.VISIBLE, view.getVisibility());
        reload.performClick();
        assertEquals(1, reloads[0]);

        view.showLoading("消息获取中，请稍后...");
        assertEquals(View.GONE, reload.getVisibility());
        view.showContentOrEmpty(new ArrayList<String>(), "暂无消息");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("暂无消息", message.getText().toString());
        view.showContentOrEmpty(Arrays.asList("m"), "暂无消息");
        assertEquals(View.GONE, view.getVisibility());
    }
}
