/*
 * Robolectric tests for the settings screen of the "me" section, run against a TestServer that
 * setUp starts and tearDown stops for each test. Each test opens the screen through MeLaunch.open
 * with a launcher button id, then clicks its rows and checks started intents, toasts, dialogs and
 * stored state. Opening the screen starts an activity without any click; the first test shows it
 * to be ApkUpdateActivity when the server offers a newer version. The later tests wait for that
 * intent and consume it, so that each following getNextStartedActivity returns the intent of the
 * row just clicked.
 */
package com.pelbelor.fep.aphone.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.discover.WebViewActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.db.CacheDao;
import com.pelbelor.fep.aphone.dialog.MeExitDialogfragment;
import com.pelbelor.fep.aphone.dialog.SettingsPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class MeSettingActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aNewerVersionOpensItsDetailsAndTheVersionRowSaysWhenItIsCurrent() {
        MeSettingActivity activity = MeLaunch.open(R.id.btn_open_settings, MeSettingActivity.class);
        // The version check runs as soon as the screen opens, so the test polls until it has
        // started an activity before reading that activity.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ApkUpdateActivity update = MeLaunch.next(activity, ApkUpdateActivity.class);
        assertEquals("新版本 1.1.0", ((TextView) update.findViewById(R.id.tv_version_name)).getText().toString());

        // Lowering the seeded version_code to 1 changes the server's answer, so the next click on
        // the version row must end in the up-to-date toast and start no activity.
        TestServer.get().seed().getAsJsonObject("me").getAsJsonObject("version").addProperty("version_code", 1);
        activity.findViewById(R.id.rl_setting_version).performClick();
        TestServer.waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity both reads and removes the intent, so null here proves the
        // version click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The Wi-Fi switch is checked only through the preference it writes, not through the state
        // of the view.
        activity.findViewById(R.id.view_switch).performClick();
        assertFalse(SettingsPrefs.isWifiTipEnabled(activity));
    }

    @Test
    public void clearingTheCacheEmptiesTheStoredDataAndFiles() throws Exception {
        // setLength gives the file a length of exactly 3 * 1024 * 1024 bytes without writing any
        // data, and this is the size the cache row is expected to report.
        File image = new File(Environment.getExternalStorageDirectory(), "mjyyfep/image/page1.png");
        image.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength(3 * 1024 * 1024);
        }
        CacheDao.getInstance().put("book_3_1", "full");
        MeSettingActivity activity = MeLaunch.open(R.id.btn_open_settings, MeSettingActivity.class);
        TextView size = activity.findViewById(R.id.tv_cache_size);
        // 3 * 1024 * 1024 bytes is shown as "3兆", so the row counts size in units of 1024 * 1024
        // bytes.
        TestServer.waitFor(() -> "3兆".equals(size.getText().toString()));
        activity.findViewById(R.id.rl_clear_cache).performClick();
        // The clear-cache row only asks for confirmation, and nothing is removed until the
        // dialog's positive button is clicked.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_widget_dialog_positive).performClick();
        TestServer.waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        // After the done toast, the size row, the image file and the CacheDao entry are all
        // checked, so clearing has to cover both the files and the stored data.
        assertEquals("0兆", size.getText().toString());
        assertFalse(image.exists());
        assertNull(CacheDao.getInstance().get("book_3_1"));
    }

    @Test
    public void aboutRatingAndSharingOpenTheirPages() {
        MeSettingActivity activity = MeLaunch.open(R.id.btn_open_settings, MeSettingActivity.class);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Discards the intent from the automatic version check so that later reads see only the
        // intents of the rows.
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.rl_about).performClick();
        WebViewActivity about = MeLaunch.next(activity, WebViewActivity.class);
        // The about page is given to the WebView as HTML through loadDataWithBaseURL, and only
        // that HTML's content is checked.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("英语作业"));

        activity.findViewById(R.id.rl_share).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The share row starts a chooser, and the actual send intent sits inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is a fixed line followed by the share page URL on the running test
        // server.
        assertEquals("一起来学英语吧！\n" + TestServer.get().url() + "/files/share.html", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.rl_mark).performClick();
        assertEquals("market://details?id=com.pelbelor.fep.aphone", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, so the second rating click takes the branch that has no app
        // market and shows a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rl_mark).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmedLogoutClearsThePupilAndReturnsToTheLauncher() {
        MeSettingActivity activity = MeLaunch.open(R.id.btn_open_settings, MeSettingActivity.class);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.tv_exit).performClick();
        // The logout confirmation is a fragment tagged "me_exit" that appears after the fragment
        // transaction runs, so the test polls for it before casting.
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("me_exit") != null);
        MeExitDialogfragment dialog = (MeExitDialogfragment) activity.getSupportFragmentManager().findFragmentByTag("me_exit");
        dialog.getDialog().findViewById(R.id.btn_widget_dialog_positive).performClick();
        // One positive click does three things: it clears the stored user id to 0, finishes the
        // settings screen and starts WelcomeActivity, which the next line checks.
        assertEquals(0, OwnApplication.getUserId());
        assertTrue(activity.isFinishing());
        MeLaunch.next(activity, WelcomeActivity.class);
    }
}
