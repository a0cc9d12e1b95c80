/*
 * Robolectric tests for the message list, a pull-to-refresh ListView that is filled from the local
 * message table and from the test server. setUp clears every stored MessageEn row so that each
 * test pages from an empty database. The tests count messages through the adapter and render rows
 * through it to read titles. They cover marking a row read, loading older pages with onLoad and
 * newer messages with onRefresh, and what a freshly built screen shows from data stored by an
 * earlier one.
 */
package com.pelbelor.fep.aphone.activity.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbelor.fep.aphone.MeLaunch;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.db.MessageDao;
import com.pelbelor.fep.aphone.entity.MessageEn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The app database outlives a test, so each one starts with no stored messages.
        AppDatabase.getInstance().delete(MessageEn.class, null);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Builds the row view straight from the adapter instead of reading a laid-out child, so it
     * works for any position, even one that is not on screen.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_msg_title)).getText().toString();
    }

    /**
     * The adapter reports one item more than there are messages, so 21 items count as 20 messages;
     * the last test's getCount of 41 for 40 messages shows the same offset.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 1;
    }

    @Test
    public void openingAnUnreadRowMarksItReadAndShowsIt() {
        MessageActivity activity = MeLaunch.open(R.id.btn_open_messages, MessageActivity.class);
        ListView list = activity.findViewById(R.id.pullable_list_view);
        // The first page holds 20 messages with the newest first, so position 0 is message 25, the
        // highest seeded id.
        TestServer.waitFor(() -> rows(list) == 20);
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.red_dot).getVisibility());
        // The red dot is gone on a re-rendered row right after the click, before the server has
        // confirmed anything; the server's record is awaited separately below.
        row.performClick();
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.red_dot).getVisibility());
        MsgDetailActivity detail = MeLaunch.next(activity, MsgDetailActivity.class);
        assertEquals("这是第25条消息。", ((TextView) detail.findViewById(R.id.tv_msg_content)).getText().toString());
        TestServer.waitFor(() -> TestServer.get().state().has("readMessages"));
        assertEquals(25, TestServer.get().state().getAsJsonArray("readMessages").get(0).getAsInt());
        // getMessages(0, 1) returns the first stored row, which is message 25, and it must now be
        // stored as read.
        assertEquals(1, MessageDao.getInstance().getMessages(0, 1).get(0).getIs_read());
    }

    @Test
    public void pagesGoOlderThroughTheDatabaseThenTheServerAndNewerOnRefresh() {
        MessageActivity activity = MeLaunch.open(R.id.btn_open_messages, MessageActivity.class);
        ListView list = activity.findViewById(R.id.pullable_list_view);
        TestServer.waitFor(() -> rows(list) == 20);
        // onLoad with null loads the next older page; only 5 of the 25 seeded messages remain, so
        // the list reaches 25 with the oldest, "通知1", at position 24.
        activity.onLoad(null);
        TestServer.waitFor(() -> rows(list) == 25);
        assertEquals("通知1", title(list, 24));

        // The new message is copied from the last seeded entry, given id 26 and an add_time 60
        // higher, so it sorts as the newest message.
        JsonObject newer = TestServer.get().seed().getAsJsonObject("me").getAsJsonArray("messages").get(24).getAsJsonObject().deepCopy();
        newer.addProperty("id", 26);
        newer.addProperty("title", "通知26");
        newer.addProperty("add_time", newer.get("add_time").getAsInt() + 60);
        TestServer.get().seed().getAsJsonObject("me").getAsJsonArray("messages").add(newer);
        // A refresh fetches only the messages newer than those shown, which adds one row at the
        // top.
        activity.onRefresh(activity.refreshLayout);
        TestServer.waitFor(() -> rows(list) == 26);
        assertEquals("通知26", title(list, 0));

        // A second screen built directly shows 20 rows at once, with the refreshed message first,
        // so its first page comes from the stored rows.
        MessageActivity reopened = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView stored = reopened.findViewById(R.id.pullable_list_view);
        assertEquals(20, rows(stored));
        assertEquals("通知26", title(stored, 0));
        reopened.onLoad(null);
        // Asserted without waiting, so the older rows appear within the onLoad call itself and
        // need no server reply.
        assertEquals(26, rows(stored));
        assertEquals("通知1", title(stored, 25));
    }

    @Test
    public void aFullOlderPageFromTheDatabaseIsShownInTheList() {
        JsonArray seeded = TestServer.get().seed().getAsJsonObject("me").getAsJsonArray("messages");
        JsonObject first = seeded.get(0).getAsJsonObject();
        // Adds 20 messages with ids 101 to 120, each 60 seconds older than the previous one, after
        // the seeded oldest entry; that gives 45 in total, enough for two full pages after the
        // first.
        for (int i = 1; i <= 20; i++) {
            JsonObject older = first.deepCopy();
            older.addProperty("id", 100 + i);
            older.addProperty("title", "旧通知" + i);
            older.addProperty("add_time", first.get("add_time").getAsInt() - 60 * i);
            seeded.add(older);
        }
        MessageActivity activity = MeLaunch.open(R.id.btn_open_messages, MessageActivity.class);
        ListView list = activity.findViewById(R.id.pullable_list_view);
        TestServer.waitFor(() -> rows(list) == 20);
        activity.onLoad(null);
        TestServer.waitFor(() -> rows(list) == 40);

        MessageActivity reopened = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView stored = reopened.findViewById(R.id.pullable_list_view);
        reopened.onLoad(null);
        // Reopened and paged once, the list holds 40 messages: positions 0 to 24 are 通知25 down to
        // 通知1, so 旧通知15 lands at 25 + 14 = 39.
        assertEquals(41, stored.getCount());
        assertEquals("旧通知15", title(stored, 39));
    }
}
