/*
 * Tests the book chooser opened from the launcher button in three cases: saving a changed book,
 * reloading after a refused book list and saving with nothing changed. For the whole test, the
 * test object subscribes to the default EventBus and records each book download posted. Each
 * download is keyed as grade, term and volume joined by underscores.
 */
package com.pelbelor.fep.aphone.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.common.BookStore;
import com.pelbelor.fep.aphone.event.BookLoadEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseBookActivityTest {

    private final Set<String> downloads = new HashSet<String>();

    @Before
    public void setUp() {
        TestServer.start();
        // Registration finds the public onEvent method below. Unregistering in tearDown keeps
        // events from later tests away from this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.stop();
    }

    /**
     * Synchronized because the bus calls onEvent on the posting thread, which need not be the test
     * thread that reads the set.
     */
    public synchronized void onEvent(BookLoadEvent event) {
        downloads.add(event.gradeId + "_" + event.term + "_" + event.volume);
    }

    private synchronized boolean downloading(String book) {
        return downloads.contains(book);
    }

    private static ChooseBookActivity open() {
        ChooseBookActivity activity = MeLaunch.open(R.id.btn_open_books, ChooseBookActivity.class);
        // The loading overlay turning GONE marks the book list as shown.
        TestServer.waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void savingANewBookChangesThePupilFetchesItsFeaturesAndDownloadsIt() {
        TestServer.member();
        ChooseBookActivity activity = open();
        assertTrue(activity.findViewById(R.id.btn_one).isSelected());
        assertFalse(activity.findViewById(R.id.btn_eight).isEnabled());
        activity.findViewById(R.id.btn_four).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        // Saving a changed book completes asynchronously, so the test waits for the screen to
        // finish before reading the pupil. The new grade and volume must then appear in both the
        // app's user and the server state.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(4, OwnApplication.getUser().grade_id);
        assertEquals(2, OwnApplication.getUser().volume);
        assertEquals(2, TestServer.get().state().getAsJsonObject("user").get("volume").getAsInt());
        assertTrue(BookStore.isFeatureOn("ZHL_DIANDU_BOOK"));
        // Both download keys must arrive; they differ only in their last part, the volume.
        TestServer.waitFor(() -> downloading("4_2_1") && downloading("4_2_2"));
    }

    @Test
    public void aRefusedBookListOffersAReloadThatShowsTheBooks() {
        TestServer.get().op("Common.GetGradeVolumeConfig", p -> {
            throw new ApiServer.Refused("书本信息获取失败");
        });
        ChooseBookActivity activity = MeLaunch.open(R.id.btn_open_books, ChooseBookActivity.class);
        View reload = activity.findViewById(R.id.btn_widget_reload);
        TestServer.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        // The replacement handler returns the seeded book list, so the reload that follows
        // succeeds.
        TestServer.get().op("Common.GetGradeVolumeConfig", p -> TestServer.get().seed().getAsJsonObject("me").get("books"));
        reload.performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        assertTrue(activity.findViewById(R.id.btn_one).isSelected());
    }

    @Test
    public void savingTheUnchangedBookDoesNothing() {
        ChooseBookActivity activity = open();
        activity.findViewById(R.id.btn_save).performClick();
        // With nothing changed, the screen is already finishing straight after the click, without
        // any looper run.
        assertTrue(activity.isFinishing());
        assertFalse(BookStore.isFeatureOn("ZHL_DIANDU_BOOK"));
    }
}
