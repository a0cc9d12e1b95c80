/*
 * Checks that the score-introduction screen, opened from the launcher button, shows its title. It
 * also checks that the screen's VIP button opens the web page on the pay centre address. The stub
 * server runs for each test and is stopped after it.
 */
package com.pelbelor.fep.aphone.activity.dubbing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioScoreIntroductionActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void theVipButtonOpensThePayPage() {
        AudioScoreIntroductionActivity activity = MeLaunch.open(R.id.btn_open_score_intro, AudioScoreIntroductionActivity.class);
        assertEquals("专业评分系统", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.btn_open_vip).performClick();
        // next() fails unless the intent the screen started names the web-view activity, then
        // builds that page so its loaded address can be read.
        CommonWebViewActivity page = MeLaunch.next(activity, CommonWebViewActivity.class);
        assertEquals("https://parent.example/paycenter/index.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
