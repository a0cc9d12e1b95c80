/*
 * Exercises the push receiver with broadcasts built the way the push library sends them.
 * Registration ids are stored and bound as an alias for the signed-in pupil, and the push token is
 * sent to the test server. Pushed messages may raise RefreshEvent, which the test counts through
 * EventBus, and an opened notification starts the message screen. The second test covers the order
 * of events: a registration that arrives with no pupil clears the alias, is bound once the
 * launcher loads pupil 10001, and is cleared again at logout.
 */
package com.pelbelor.fep.aphone.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.activity.me.MsgDetailActivity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.event.RefreshEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import zhl.common.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class MyJpushReceiverTest {

    /**
     * Number of RefreshEvents posted since setUp. EventBus calls onEvent because setUp registers
     * the test.
     */
    private int refreshes;

    @Before
    public void setUp() {
        TestServer.start();
        EventBus.getDefault().register(this);
    }

    private static void launch() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Launching the welcome screen loads pupil 10001 from the test server, and the tests wait
        // for that before pushing.
        TestServer.waitFor(() -> OwnApplication.getUserId() == 10001);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.equals(message));
    }

    private static boolean tokenSent() {
        // Checks has("rest") first, so the nested lookup does not run before any rest call has
        // reached the server.
        return TestServer.get().state().has("rest")
                && TestServer.get().state().getAsJsonObject("rest").getAsJsonObject("push_tokens").has("10001");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.stop();
    }

    public void onEvent(RefreshEvent event) {
        refreshes++;
    }

    private static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).addCategory(app.getPackageName());
        // Extras that look like JSON go into EXTRA_EXTRA and anything else is a registration id.
        // Idling the main looper delivers the broadcast before push returns.
        if (extra != null) {
            intent.putExtra(extra.startsWith("{") ? JPushInterface.EXTRA_EXTRA : JPushInterface.EXTRA_REGISTRATION_ID, extra);
        }
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationMessagesAndOpenedNotificationsAreHandled() {
        launch();
        push(JPushInterface.ACTION_REGISTRATION_ID, "rid-1");
        // The registration id is kept in preferences, bound as the alias, and sent as the push
        // token.
        assertEquals("rid-1", PrefUtils.getString(RuntimeEnvironment.getApplication(), "KEY_JPUSH_Registration_Id", null));
        assertTrue(logged("alias bound for 10001: 10001"));
        TestServer.waitFor(MyJpushReceiverTest::tokenSent);

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"MessageType\":\"2\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"MessageType\":\"3\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"MessageType\":\"1\"}");
        // Of these three pushes, two raise a refresh.
        assertEquals(2, refreshes);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                "{\"MessageType\":\"1\",\"Title\":\"新作业\",\"Content\":\"今天的作业已布置\",\"MessageId\":\"31\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The message screen is started from the receiver rather than from an activity, so
        // NEW_TASK is set. The message carries the pushed title and the id parsed from "31".
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MessageEn message = (MessageEn) opened.getSerializableExtra("message");
        assertEquals("新作业", message.getTitle());
        assertEquals(31, message.getId());
    }

    @Test
    public void anEarlyRegistrationIsBoundOnceTheLauncherLoadsThePupilAndClearedAtLogout() {
        // With no pupil set, the registration can only clear the alias.
        OwnApplication.setUser(null);
        push(JPushInterface.ACTION_REGISTRATION_ID, "rid-2");
        assertTrue(logged("alias cleared"));
        launch();
        assertTrue(logged("alias bound for 10001: 10001"));
        TestServer.waitFor(MyJpushReceiverTest::tokenSent);
        // Clearing the log makes the last check see only what logout writes.
        ShadowLog.clear();
        OwnApplicationLike.loginOut(RuntimeEnvironment.getApplication());
        assertTrue(logged("alias cleared"));
    }
}
