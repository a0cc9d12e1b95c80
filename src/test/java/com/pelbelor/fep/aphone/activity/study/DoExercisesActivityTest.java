/*
 * Robolectric tests for the exercise screen, a WebView page that talks to the app through a
 * JavaScript bridge named "homework". Each test produces a start intent, either from a static
 * start method or from a click on another screen, takes it from the application's started-activity
 * queue and builds the screen from it. pageLoaded fires onPageFinished and returns the javascript:
 * URL that the screen then loads. callPage invokes bridge methods by reflection, as the page
 * would. Scores are checked where they end up: in the homework entity shown on the home tab, in
 * preferences keyed by type and id, or in a PaperEvent that this class collects from the EventBus.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.event.PaperEvent;
import com.pelbelor.fep.aphone.fragment.home.HomeworkFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import zhl.common.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class DoExercisesActivityTest {

    private final List<PaperEvent> paperEvents = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.stop();
    }

    /**
     * Called by greenrobot EventBus by its name and parameter type, so it must stay public.
     */
    public void onEvent(PaperEvent event) {
        paperEvents.add(event);
    }

    private static DoExercisesActivity open(Intent intent) {
        return Robolectric.buildActivity(DoExercisesActivity.class, intent).setup().get();
    }

    private static Intent started() {
        // Reads the application-level queue, so it finds intents started from any activity,
        // including a plain Activity used as a context.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the page finish loading and returns the script that the screen then ran. */
    private static String pageLoaded(DoExercisesActivity exercises) {
        WebView web = exercises.findViewById(R.id.web_view);
        // The URL passed to onPageFinished is only a placeholder; the screen answers the callback
        // by loading its data script, and getLastLoadedUrl then returns that javascript: URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void callPage(DoExercisesActivity exercises, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) exercises.findViewById(R.id.web_view)).getJavascriptInterface("homework");
        // Bridge methods take either no argument or one String, so the overload is chosen from how
        // many args were passed.
        java.lang.reflect.Method m = args.length == 0 ? bridge.getClass().getMethod(method)
                : bridge.getClass().getMethod(method, String.class);
        // Needed so the call works when the bridge class itself is not public, even though the
        // method is.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void wordsTestScoreMarksTheWordsPartDoneOnTheTab() throws Exception {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The home pager is filled from the server, so the test polls until its adapter exists and
        // reports 15 pages.
        TestServer.waitFor(() -> home.findViewById(R.id.vp_pager) != null
                && ((ViewPager) home.findViewById(R.id.vp_pager)).getAdapter() != null
                && ((ViewPager) home.findViewById(R.id.vp_pager)).getAdapter().getCount() == 15);
        // Runs the tasks posted during that second of looper time, so the pager's fragments are
        // attached before one is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // position 14 is the tab whose entity should later show the words score.
        HomeworkEntity shown = ((HomeworkFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager + ":14")).homeworkEntity;
        Intent wordsScreen = HomeworkReciteWordsActivityTest.wordsRowIntent();
        HomeworkReciteWordsActivity.class.cast(Robolectric.buildActivity(HomeworkReciteWordsActivity.class, wordsScreen)
                .setup().get()).findViewById(R.id.tv_word_test).performClick();
        DoExercisesActivity exercises = open(started());

        // The script tells the page the mode, the four word ids and two further numbers, and it
        // runs only after the page has finished loading.
        assertEquals("javascript:loadData(\"word\",['w1','w2','w3','w4'],3,117)", pageLoaded(exercises));
        callPage(exercises, "setScore", "80");
        // setScore posts its update to the main thread, so the looper must run before the tab's
        // entity shows the finished flag and the score 80.
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown.if_word_finished);
        assertEquals(80, shown.word_score);
        callPage(exercises, "getReturn");
        assertTrue(exercises.isFinishing());
    }

    @Test
    public void scoresAreKeptByType() throws Exception {
        Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DoExercisesActivity.startUnitWords(context, 1, -1);
        DoExercisesActivity unitWords = open(started());
        callPage(unitWords, "setScore", "70");
        // The unit score is stored under a key built from "score", a 0 segment, the type name and
        // the unit id 1; -1 as the default tells a missing key apart from a stored score.
        assertEquals(70, PrefUtils.getInt(context, "score_0_UNIT_WORD_RECITE_1", -1));

        DoExercisesActivity.startPaper(context, 2, 85, "期末测试");
        DoExercisesActivity paper = open(started());
        // A paper opens in result mode with its id 2, its earlier score 85 and its title filled
        // into the script.
        assertEquals("javascript:loadHomeWorkResult(\"paper\",\"\",0,2,85,\"期末测试\")", pageLoaded(paper));
        callPage(paper, "setScore", "90");
        assertEquals(90, PrefUtils.getInt(context, "score_0_PAPER_TEST_2", -1));
        // The new paper score is both stored and posted as a PaperEvent that carries the paper id
        // and the new score 90.
        assertEquals(2, paperEvents.get(0).paper.business_id);
        assertEquals(90, paperEvents.get(0).paper.score);

        HomeworkEntity done = new HomeworkEntity();
        done.home_work_id = 116;
        done.words_ids = new String[]{"w1", "w2"};
        // With the word part already finished and scored, the screen shows the check-words button,
        // which leads back to the words screen.
        done.if_word_finished = 1;
        done.word_score = 90;
        DoExercisesActivity.startWords(context, done);
        DoExercisesActivity words = open(started());
        TextView checkWords = words.findViewById(R.id.tv_checkWords);
        assertEquals(View.VISIBLE, checkWords.getVisibility());
        checkWords.performClick();
        assertEquals(HomeworkReciteWordsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void exercisesWithoutQuestionsCloseWithoutLoadingThePage() {
        Context context = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DoExercisesActivity.startExercises(context, new HomeworkEntity());
        DoExercisesActivity exercises = open(started());
        // An entity with no questions makes the screen finish during setup, and it never loads a
        // URL into the WebView.
        assertTrue(exercises.isFinishing());
        assertNull(shadowOf((WebView) exercises.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
