/*
 * Checks the home screen's homework tab against the test server. It covers which page the tab
 * opens on, paging and loading older homework, pull-to-refresh failure, the teacher message
 * dialog, finishing a homework, the part screens each row opens, the homework history, and the
 * path for a pupil with no class. Each test edits the server seed or state first, then builds the
 * launcher. openTab waits until the pager holds the expected number of pages and idles the main
 * looper so the page fragments are attached. Pages are found by their FragmentPagerAdapter tag.
 * Rows are rebuilt from the page's adapter with a null convertView, so they can be read even when
 * they are not on screen.
 */
package com.pelbelor.fep.aphone.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.activity.me.ChooseClassActivity;
import com.pelbelor.fep.aphone.activity.study.DoExercisesActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkBookActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkHistoryActivity;
import com.pelbelor.fep.aphone.activity.study.HomeworkReciteWordsActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.fragment.study.HomeworkHistoryFragment;
import com.pelbelor.fep.aphone.manager.TaskRefreshManager;
import com.pelbelor.fep.aphone.poc.CancelApplyClassApi;
import com.pelbelor.fep.aphone.poc.GetUserInfoApi;

import com.pelbelor.refresh.autoload.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeHomeworksFragmentTest {

    private WelcomeActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private JsonObject seedHomework(int index) {
        // Seed data is what the server serves at launch, so changes to it must come before
        // openTab.
        return TestServer.get().seed().getAsJsonObject("homework").getAsJsonArray("homeworks").get(index).getAsJsonObject();
    }

    /** Starts the launcher and waits until the homework tab shows the given number of pages. */
    private void openTab(int pages) {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.vp_pager) != null
                && ((ViewPager) activity.findViewById(R.id.vp_pager)).getAdapter() != null
                && ((ViewPager) activity.findViewById(R.id.vp_pager)).getAdapter().getCount() == pages);
        pager = activity.findViewById(R.id.vp_pager);
        settle();
    }

    private static void settle() {
        // One second of app time lets pending page changes and fragment transactions finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private HomeHomeworksFragment tab() {
        return (HomeHomeworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    private HomeworkFragment page(int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds a page only after the pager has created it.
        return (HomeworkFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + position);
    }

    /** The row of a homework page at an adapter position (the page's header not counted). */
    private static View row(View pageView, int position) {
        ListView list = pageView.findViewById(R.id.list_view);
        // Unwraps the header adapter so that position 0 is the first homework row, not the header.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return adapter.getView(position, null, list);
    }

    private Intent nextStarted() {
        // Takes the next started intent off the queue, so each intent can be read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabOpensOnTheOldestOpenHomework() {
        openTab(15);
        // With 15 pages the tab opens on page 13. The last page (14) holds homework 117, and its
        // ListView count of 12 includes the header.
        assertEquals(13, pager.getCurrentItem());
        HomeworkFragment page = page(14);
        assertEquals(117, page.homeworkEntity.home_work_id);
        assertEquals(12, ((ListView) page.getView().findViewById(R.id.list_view)).getCount());
        assertTrue(((TextView) page.getView().findViewById(R.id.tv_end_time)).getText().toString().startsWith("作业截止日期："));
        assertEquals("500", ((TextView) page.getView().findViewById(R.id.tv_reward)).getText().toString());
        assertEquals("完成活动手册第3页", ((TextView) row(page.getView(), 1).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void openRunReachingTheFirstPageIsShownFromItsStart() {
        // The seed is cut to three homeworks, and the tab then opens on page 1.
        JsonArray homeworks = TestServer.get().seed().getAsJsonObject("homework").getAsJsonArray("homeworks");
        while (homeworks.size() > 3) {
            homeworks.remove(3);
        }
        openTab(3);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void arrowsPageAndTheFirstPageLoadsOlderHomework() {
        openTab(15);
        // The left arrow moves one page back, from 13 to 12.
        activity.findViewById(R.id.iv_homework_left).performClick();
        assertEquals(12, pager.getCurrentItem());
        // Reaching page 0 loads older homework: two pages are added in front, and the pager moves
        // to 2 so the page being viewed stays the same. That page holds homework 103.
        pager.setCurrentItem(0);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 17);
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(103, page(2).homeworkEntity.home_work_id);

        // A refresh reloads the list back to 15 pages, and reaching page 0 again still loads the
        // older two.
        TaskRefreshManager.refresh();
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 15);
        settle();
        pager.setCurrentItem(0);
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 17);
    }

    @Test
    public void refusedReloadEndsThePullDownAndShowsTheFailure() {
        openTab(15);
        // The list call now fails with a server message. The pull-down must end with its header
        // reading 刷新失败 and the loading widget showing that message.
        TestServer.get().op("shomework.gethomeworklist", p -> {
            throw new ApiServer.Refused("服务器维护中");
        });
        PullToRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        refresh.startRefresh();
        TextView failure = activity.findViewById(R.id.rl_loading).findViewById(R.id.tv_widget_message);
        TestServer.waitFor(() -> "服务器维护中".equals(failure.getText().toString()));
        assertEquals("刷新失败", ((TextView) refresh.getChildAt(0)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longTeacherMessageOpensInADialog() {
        openTab(15);
        pager.setCurrentItem(14);
        settle();
        // Tapping the teacher words on page 14 opens a dialog titled 老师留言.
        page(14).getView().findViewById(R.id.tv_teacher_words).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_widget_dialog_title);
        assertEquals("老师留言", title.getText().toString());
    }

    @Test
    public void markingTheLastPartDoneFinishesTheHomework() {
        // Seed homework 0, shown on page 14, gets every part except the handwritten one marked
        // done, so finishing row 1 finishes the whole homework.
        JsonObject homework = seedHomework(0);
        homework.addProperty("if_exercises_finished", 1);
        homework.addProperty("if_word_finished", 1);
        for (String list : new String[]{"read_text_list", "recite_text_list"}) {
            for (int i = 0; i < homework.getAsJsonArray(list).size(); i++) {
                homework.getAsJsonArray(list).get(i).getAsJsonObject().addProperty("if_finished", 1);
            }
        }
        openTab(15);
        pager.setCurrentItem(14);
        settle();
        HomeworkFragment page = page(14);
        // Tapping the finish flag asks for confirmation, and the positive button sends it.
        row(page.getView(), 1).findViewById(R.id.tv_finish_flag).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_widget_dialog_positive).performClick();
        // Waits both for the reward toast and for the page to have a view again before its rows
        // are read.
        TestServer.waitFor(() -> "本次作业已经全部完成，获得5智慧币".equals(ShadowToast.getTextOfLatestToast())
                && page.getView() != null);
        assertEquals(1, page.homeworkEntity.if_hand_written_work_finished);
        assertEquals(View.VISIBLE, row(page.getView(), 1).findViewById(R.id.iv_finish_flag).getVisibility());
        // The server stores the reward on the homework: has_get_gold becomes 500.
        JsonObject stored = TestServer.get().state().getAsJsonArray("homeworks").get(0).getAsJsonObject();
        assertEquals(500, stored.get("has_get_gold").getAsInt());
    }

    @Test
    public void rowsOpenThePartScreens() {
        openTab(15);
        pager.setCurrentItem(14);
        settle();
        View pageView = page(14).getView();
        // Row 5 opens the book screen for read text 11, and row 8 opens the recite words screen.
        // Both start at once.
        row(pageView, 5).findViewById(R.id.rl_content).performClick();
        Intent book = nextStarted();
        assertEquals(HomeworkBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(11, ((ReadTextEntity) book.getSerializableExtra("entity")).id);
        row(pageView, 8).findViewById(R.id.rl_content).performClick();
        assertEquals(HomeworkReciteWordsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Row 3's exercises screen starts only after a server call, hence the wait. It receives
        // the homework with three exercise ids, not yet finished.
        row(pageView, 3).findViewById(R.id.rl_content).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent exercises = nextStarted();
        assertEquals(DoExercisesActivity.class.getName(), exercises.getComponent().getClassName());
        HomeworkEntity homework = (HomeworkEntity) exercises.getSerializableExtra("homeworkEntity");
        assertEquals(3, homework.exercises_ids.length);
        assertEquals(0, homework.if_exercises_finished);
    }

    @Test
    public void historyPagesTheFinishedHomework() {
        openTab(15);
        // The category label opens the history, which is built here from the started intent.
        activity.findViewById(R.id.tv_homework_category).performClick();
        Intent intent = nextStarted();
        HomeworkHistoryActivity history = Robolectric.buildActivity(HomeworkHistoryActivity.class, intent).setup().get();
        ViewPager historyPager = history.findViewById(R.id.vp_history);
        TestServer.waitFor(() -> historyPager.getAdapter().getCount() == 15);
        // Reaching the last of 15 history pages loads one more page. Page 0 then holds homework
        // 116.
        historyPager.setCurrentItem(14);
        TestServer.waitFor(() -> historyPager.getAdapter().getCount() == 16);
        historyPager.setCurrentItem(0);
        settle();
        HomeworkHistoryFragment page = (HomeworkHistoryFragment) history.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_history + ":0");
        assertEquals(116, page.homework.home_work_id);
        assertEquals("已完成的作业", ((TextView) page.getView().findViewById(R.id.tv_homework_category)).getText().toString());
        row2(page.getView(), 3).findViewById(R.id.rl_content).performClick();
        assertEquals(HomeworkReciteWordsActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Unlike row, this uses the list's adapter as it is, so the position counts whatever that
     * adapter holds.
     */
    private static View row2(View pageView, int position) {
        ListView list = pageView.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pupilWithNoClassAppliesToJoinOne() throws Exception {
        // Setting class id 0 on the server's user makes the launcher show the join class button.
        TestServer.get().state().getAsJsonObject("user").addProperty("class_id", 0);
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestServer.waitFor(() -> activity.findViewById(R.id.btn_join_class) != null);
        activity.findViewById(R.id.btn_join_class).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ChooseClassActivity choose = Robolectric.buildActivity(ChooseClassActivity.class, nextStarted()).setup().get();
        // Searching with an empty class number only shows a toast.
        choose.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入班级号", ShadowToast.getTextOfLatestToast());
        ((EditText) choose.findViewById(R.id.et_class_no)).setText("302");
        choose.findViewById(R.id.btn_search).performClick();
        TextView info = choose.findViewById(R.id.tv_class_info);
        TestServer.waitFor(() -> info.getText().toString().contains("三年级(2)班"));
        choose.findViewById(R.id.btn_apply).performClick();
        // Applying to class 302 finishes the chooser and records the application on the server.
        TestServer.waitFor(choose::isFinishing);
        assertEquals(302, TestServer.get().state().getAsJsonArray("class_applications").get(0).getAsJsonObject().get("class_id").getAsInt());
        // The user info now carries the application's message id, which is non-zero and is used to
        // cancel the application. Both calls run directly on the test thread and return their
        // results.
        int application = GetUserInfoApi.getUserInfo(activity).getData().message_id;
        assertTrue(application != 0);
        assertTrue(CancelApplyClassApi.cancelApplyClass(activity, application).isSuccess());
    }
}
