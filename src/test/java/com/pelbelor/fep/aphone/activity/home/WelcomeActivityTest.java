/*
 * Runs the launcher against the stub server in four cases: a normal start, a member pupil, a
 * refused user request and a stopped server. Each case waits with waitFor, which runs the main
 * looper, because the user load completes asynchronously.
 */
package com.pelbelor.fep.aphone.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.common.BookStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void startLoadsThePupilFromTheServer() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> OwnApplication.getUserId() == 10001);
        TextView user = activity.findViewById(R.id.tv_user);
        // The label joins the pupil's name with the class name in full-width brackets.
        assertEquals("李明（三年级(1)班）", user.getText().toString());
    }

    @Test
    public void startSavesTheBookFeaturesOfAMember() {
        TestServer.member();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Membership exists only in the server state, so the feature flag can only come from the
        // member info that the start reads.
        TestServer.waitFor(() -> BookStore.isFeatureOn("ZHL_DIANDU_BOOK"));
    }

    @Test
    public void aRefusedAnswerReachesTheErrorCallback() {
        // This handler makes the server answer with a refusal carrying this message. The label
        // then shows the message after its failure prefix, and no user is set.
        TestServer.get().op("userinfo.getstudentinfo", p -> {
            throw new ApiServer.Refused("未登录");
        });
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView user = activity.findViewById(R.id.tv_user);
        TestServer.waitFor(() -> "加载学生信息失败：未登录".equals(user.getText().toString()));
        assertTrue(OwnApplication.getUserId() == 0);
    }

    @Test
    public void startWithTheServerDownShowsTheFailure() {
        // Stopping the server before the launch makes the request fail in transport, so only the
        // failure prefix is checked.
        TestServer.stop();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView user = activity.findViewById(R.id.tv_user);
        TestServer.waitFor(() -> user.getText().toString().startsWith("加载学生信息失败"));
        assertTrue(OwnApplication.getUserId() == 0);
    }
}
