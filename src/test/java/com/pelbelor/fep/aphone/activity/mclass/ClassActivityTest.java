/*
 * Opens the class screen from the launcher button against the stub server and checks two paths.
 * One is the ranking of the seeded class; the other is the join offer shown to a pupil without a
 * class.
 */
package com.pelbelor.fep.aphone.activity.mclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.me.ChooseClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void rankingListsTheClassByCoinsWithMedalsForTheFirstThree() {
        ClassActivity activity = MeLaunch.open(R.id.btn_open_class, ClassActivity.class);
        ListView list = activity.findViewById(R.id.pullable_list_view);
        // The ranking loads asynchronously, so the test waits until the adapter holds all five
        // rows.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        ListAdapter adapter = list.getAdapter();
        assertEquals("三年级(1)班排行榜", ((TextView) activity.findViewById(R.id.tv_class_name)).getText().toString());
        // Calling getView with no recycled view builds a fresh row, so the row can be inspected
        // without the list laying it out.
        View first = adapter.getView(0, null, list);
        assertEquals("王芳", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("12", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
        // Place one carries the first-place medal as its background, while place four shows its
        // rank number as text.
        assertEquals(R.drawable.mclass_frist, shadowOf(first.findViewById(R.id.tv_sort).getBackground()).getCreatedFromResId());
        View fourth = adapter.getView(3, null, list);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_sort)).getText().toString());
    }

    @Test
    public void aPupilWithNoClassIsOfferedToJoinOne() {
        // A class id of 0 in the server state makes the screen show its dialog once opened, and
        // the dialog's positive button leads to the class chooser.
        TestServer.get().state().getAsJsonObject("user").addProperty("class_id", 0);
        ClassActivity activity = MeLaunch.open(R.id.btn_open_class, ClassActivity.class);
        assertTrue(activity.dialog.isShowing());
        activity.dialog.findViewById(R.id.btn_widget_dialog_positive).performClick();
        MeLaunch.next(activity, ChooseClassActivity.class);
    }
}
