/*
 * Robolectric tests for the click-to-read book screen that a homework row opens. setUp starts the
 * server and empties the book, resource and cache tables, so each test downloads the book again.
 * It also installs a ShadowMediaPlayer provider that records every source played and reports each
 * one as 300 ms long, loads the first homework row from the server and subscribes to
 * HomeworkEvent. open() starts the screen from a host activity, keeps its controller for tearDown
 * and advances the main looper 20 ms at a time until the page tagged "init" exists. The tests
 * cover download, load failure with retry, playing regions, translation, read rounds for members
 * and non-members, and recitation with a fake microphone.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.common.BookStore;
import com.pelbelor.fep.aphone.db.BookDao;
import com.pelbelor.fep.aphone.db.CacheDao;
import com.pelbelor.fep.aphone.db.ResourceDao;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.event.HomeworkEvent;
import com.pelbelor.fep.aphone.poc.GetHomeWorkList;
import com.pelbelor.fep.aphone.poc.GetUserPurviewInfoApi;
import com.pelbelor.fep.aphone.ui.BookImageClickView;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.PageState;
import com.pelbelor.fep.aphone.util.ScoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomeworkBookActivityTest {

    /**
     * Every data source the media player prepares, in order, so tests can assert which sentences
     * played and in what order.
     */
    private final List<DataSource> played = new ArrayList<DataSource>();
    private final List<HomeworkEvent> events = new ArrayList<HomeworkEvent>();
    /**
     * Kept so tearDown can pause, stop and destroy the screen; it stays null in tests that never
     * build one.
     */
    private ActivityController<HomeworkBookActivity> controller;
    private HomeworkEntity homework;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        BookDao.getInstance().deleteAll();
        ResourceDao.getInstance().deleteAll();
        CacheDao.getInstance().deleteAll();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(300, 0) gives each clip a 300 ms duration and no preparation delay, so
            // playback ends within any looper idle of 300 ms or more.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        homework = homeworkRow();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // Takes the screen through its full lifecycle before the server stops.
            controller.pause().stop().destroy();
        }
        // Resets the microphone source that microphone() installs.
        ShadowAudioRecord.clearSource();
        TestServer.stop();
    }

    public void onEvent(HomeworkEvent event) {
        events.add(event);
    }

    private static HomeworkEntity homeworkRow() throws Exception {
        // Calls the homework API directly, so a later call returns the row as the server now holds
        // it, with its if_finished flags.
        return GetHomeWorkList.getHomeWorkList(RuntimeEnvironment.getApplication(), 0).getData().get(0);
    }

    /** Stores the pupil's purview from the server, as the launcher does (code 61). */
    private static void savePurview() throws Exception {
        // Passes the same 3 and 1 that open() gives to HomeworkBookActivity.start.
        BookStore.saveBooks(GetUserPurviewInfoApi.getUserPurviewInfo(RuntimeEnvironment.getApplication(), 3, 1).getData());
    }

    /** Click-to-read is open for a member. */
    private static void openPurview() throws Exception {
        // Marking the user as a member on the server before saving is what turns the click-to-read
        // feature on; savePurview alone leaves ZHL_DIANDU_BOOK off, as the non-member test
        // asserts.
        TestServer.member();
        savePurview();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due within that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the book screen the way a homework row does, and waits for its page. */
    private HomeworkBookActivity open(Serializable text) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeworkBookActivity.start(host, text, homework.home_work_id, false, 3, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(HomeworkBookActivity.class, intent);
        HomeworkBookActivity activity = controller.setup().get();
        TestServer.waitFor(() -> {
            // Each poll also moves looper time forward by 20 ms, so the screen's delayed steps
            // keep running while the download is awaited.
            idle(20);
            return activity.currentPage != null && "init".equals(activity.currentPage.getTag());
        });
        return activity;
    }

    private static DataSource audio(String audioId) {
        // Maps an audio id to the same DataSource the provider records when that local file is
        // played, so expected and played entries compare equal.
        return DataSource.toDataSource(AudioFileUtils.getAudioPath(audioId));
    }

    private static void tap(HomeworkBookActivity activity, int id) {
        // The 1.6 s idle before the click lets delayed work from the previous step, such as a 300
        // ms clip, finish; the 20 ms after it runs the tasks the click posted.
        idle(1600);
        activity.findViewById(id).performClick();
        idle(20);
    }

    private static String text(HomeworkBookActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void readOnePass(HomeworkBookActivity activity) {
        // Three taps on next cover the page's three regions once, as the read-mode test shows with
        // clips 5101 to 5103.
        for (int i = 0; i < 3; i++) {
            tap(activity, R.id.tv_read_next);
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_widget_dialog_message)).getText().toString();
    }

    @Test
    public void readRowShowsItsPageWithRegionsAfterDownloadingTheBook() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        // The pager has one page, and regions are views whose ids come from the book data, here
        // 101 and 104.
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_container)).getAdapter().getCount());
        assertNotNull(activity.currentPage.findViewById(101));
        assertNotNull(activity.currentPage.findViewById(104));
        // Both the page image and a region's audio are downloaded to their local paths before the
        // page is built.
        assertTrue(new File(AudioFileUtils.getImagePath("book_3_1_p1.png")).exists());
        assertTrue(new File(AudioFileUtils.getAudioPath("5103")).exists());
    }

    @Test
    public void bookThatCannotLoadOffersRetry() {
        // Stopping the server before the screen opens makes the book load fail, which should bring
        // up the retry confirmation.
        TestServer.stop();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeworkBookActivity.start(host, homework.read_text_list.get(0), homework.home_work_id, false, 3, 1);
        controller = Robolectric.buildActivity(HomeworkBookActivity.class, shadowOf(host).getNextStartedActivity());
        controller.setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && dialogMessage().equals("请求数据失败，是否重试？"));
        // The server is started again before the positive click, so the retry can load the page.
        TestServer.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_widget_dialog_positive).performClick();
        TestServer.waitFor(() -> {
            idle(20);
            return controller.get().currentPage != null && "init".equals(controller.get().currentPage.getTag());
        });
    }

    @Test
    public void tappingARegionPlaysItsSentenceHighlightedAndTranslationShowsChinese() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        BookImageClickView page = activity.currentPage;
        View region = page.findViewById(102);
        region.performClick();
        idle(20);
        assertTrue(region.isSelected());
        assertTrue(page.isPlaying());
        // Only the last played source is compared, so playback that happens before the click does
        // not affect the check.
        assertEquals(audio("5102"), played.get(played.size() - 1));

        // In translate mode a region click shows its Chinese text in the ll_translate popup.
        page.setPageState(PageState.SHOW_TRANSLATE);
        page.findViewById(101).performClick();
        TextView translate = page.findViewById(R.id.tv_translate);
        assertEquals("你好，我是迈克。", translate.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_translate).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void translationOfARegionNearTheBottomShowsAboveIt() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        BookImageClickView page = activity.currentPage;
        page.setPageState(PageState.SHOW_TRANSLATE);
        View region = page.findViewById(102);
        region.performClick();
        idle(20);
        View popup = page.findViewById(R.id.ll_translate);
        assertTrue(popup.getHeight() > 0);
        // The popup's bottom edge matches the region's top, so it is placed above the region
        // instead of below it.
        assertEquals(region.getTop(), popup.getBottom());
    }

    @Test
    public void forAPupilWhoIsNoMemberRegionsPlayNothingAndTheReadRoundsStillFinish() throws Exception {
        // Saves the purview without the member step, so the feature stays off.
        savePurview();
        assertFalse(BookStore.isFeatureOn("ZHL_DIANDU_BOOK"));
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        activity.currentPage.findViewById(101).performClick();
        idle(20);
        assertTrue(played.isEmpty());
        // Without the feature, a region click neither plays its clip nor downloads its audio file.
        assertFalse(new File(AudioFileUtils.getAudioPath("5101")).exists());

        // The first round starts with the start button and each later round with next, which by
        // then reads "再一遍"; three full passes are needed before the label becomes "完成".
        for (int round = 0; round < 3; round++) {
            tap(activity, round == 0 ? R.id.tv_right_read : R.id.tv_read_next);
            readOnePass(activity);
        }
        assertEquals("完成", text(activity, R.id.tv_read_next));
        tap(activity, R.id.tv_read_next);
        TestServer.waitFor(() -> events.size() == 1);
        assertTrue(played.isEmpty());
    }

    @Test
    public void readModePlaysTheLessonRegionsInReadingOrder() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        tap(activity, R.id.tv_right_read);
        readOnePass(activity);
        assertEquals(Arrays.asList(audio("5101"), audio("5102"), audio("5103")), played);
        assertEquals("再一遍", text(activity, R.id.tv_read_next));
    }

    @Test
    public void aFinishedRoundIsKeptForTheNextVisit() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        assertEquals("开始\n第1遍", text(activity, R.id.tv_right_read));
        tap(activity, R.id.tv_right_read);
        readOnePass(activity);
        // Destroying the screen and opening it again shows round 2, so the finished round is
        // stored and not kept in the activity.
        controller.pause().stop().destroy();

        activity = open(homework.read_text_list.get(0));
        assertEquals("开始\n第2遍", text(activity, R.id.tv_right_read));
    }

    @Test
    public void readingTheRequiredRoundsThenDoneMarksTheReadPartDone() throws Exception {
        openPurview();
        HomeworkBookActivity activity = open(homework.read_text_list.get(0));
        // The row requires three readings, which matches the three rounds needed before the label
        // becomes "完成".
        assertEquals("3遍", homework.read_text_list.get(0).read_count);
        tap(activity, R.id.tv_right_read);
        readOnePass(activity);
        tap(activity, R.id.tv_read_next);
        assertEquals("开始\n第2遍", text(activity, R.id.tv_right_read));
        readOnePass(activity);
        assertEquals("再一遍", text(activity, R.id.tv_read_next));
        tap(activity, R.id.tv_read_next);
        readOnePass(activity);
        assertEquals("完成", text(activity, R.id.tv_read_next));

        tap(activity, R.id.tv_read_next);
        TestServer.waitFor(() -> events.size() == 1);
        assertEquals(HomeworkEvent.HomeworkEventType.Homework_read, events.get(0).type);
        // Once the read part is done, the next button is hidden and the server row reports the
        // part finished.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_read_next).getVisibility());
        assertEquals(1, homeworkRow().read_text_list.get(0).if_finished);
    }

    /** A 440 Hz tone at half volume for the microphone; silent gives no samples at all. */
    private static void microphone(boolean loud) {
        // Writes 16-bit little-endian PCM, low byte first, at 16000 samples per second; t carries
        // over between reads so the wave continues. For example, at t = 10 the angle is
        // 2π·440·10/16000 ≈ 1.728 rad, so v ≈ 15803 and the bytes are 187 and 61.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // The silent source returns 0 bytes on every read, so no samples ever reach the
                // recorder.
                if (!loud) {
                    return 0;
                }
                // Stops at the last full pair within size, so a write never goes past offset +
                // size.
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = (short) (16000 * Math.sin(2 * Math.PI * 440 * t++ / 16000));
                    buf[offset + i] = (byte) v;
                    buf[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    private static void speak() {
        try {
            // Sleeps on the real clock rather than advancing the looper, giving the recording 300
            // ms of wall time to read from the source.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the recitation and records each numbered sentence with the microphone button. */
    private static void reciteThePage(HomeworkBookActivity activity) {
        tap(activity, R.id.tv_right_exam);
        // Starting the recitation first shows a dialog; after 3.1 s of looper time the microphone
        // button is visible and the guide asks for sentence 1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(3100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_micphone).getVisibility());
        assertEquals("点击开始第1句录音", text(activity, R.id.tv_guide));
        tap(activity, R.id.rv_micphone);
        speak();
        // The immediate second click stops recording sentence 1, so the guide moves on to sentence
        // 2.
        activity.findViewById(R.id.rv_micphone).performClick();
        assertEquals("点击开始第2句录音", text(activity, R.id.tv_guide));
        // Lets the screen's delayed steps after a sentence run before the next recording starts.
        idle(600);
        tap(activity, R.id.rv_micphone);
        speak();
        activity.findViewById(R.id.rv_micphone).performClick();
    }

    @Test
    public void recitingThePageScoresItAndSubmitMarksTheRecitePartDone() throws Exception {
        microphone(true);
        HomeworkBookActivity activity = open(homework.recite_text_list.get(0));
        reciteThePage(activity);
        TestServer.waitFor(() -> {
            idle(100);
            return activity.resultDialog != null && activity.resultDialog.isShowing();
        });
        // One recorded entity per sentence, in order, with the sentence ids 201 and 202.
        assertEquals(Arrays.asList(201, 202), Arrays.asList(activity.recordedEntities.get(0).id,
                activity.recordedEntities.get(1).id));
        assertTrue(activity.recordedEntities.get(0).audio_span_time > 0);
        // Scores are stored in hundredths and displayed with integer division, so 8550 and 9050
        // average to 8800 and show as "88分".
        int score = (activity.recordedEntities.get(0).last_audio_score + activity.recordedEntities.get(1).last_audio_score) / 2;
        assertTrue(score > 0);
        assertEquals(score / 100 + "分", activity.examResultText.getText().toString());
        assertEquals(ScoreUtils.getStar(score / 100F, ScoreUtils.ScoreLevel.Recite), (int) activity.examStars.getRating());

        // The server keeps the best recitation score, and it must equal the page average computed
        // above.
        TestServer.waitFor(() -> TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("best").has("21"));
        assertEquals(score, TestServer.get().state().getAsJsonObject("speaking").getAsJsonObject("best")
                .getAsJsonObject("21").get("score").getAsInt());

        // Submitting posts Homework_recite, and the server row then reports the recite part
        // finished.
        activity.commitButton.performClick();
        TestServer.waitFor(() -> events.size() == 1);
        assertEquals(HomeworkEvent.HomeworkEventType.Homework_recite, events.get(0).type);
        assertEquals(1, homeworkRow().recite_text_list.get(0).if_finished);
    }

    @Test
    public void aSentenceWhoseRecordingAPauseCutOffIsRecordedAgainAndThePageStillScores() {
        microphone(true);
        HomeworkBookActivity activity = open(homework.recite_text_list.get(0));
        tap(activity, R.id.tv_right_exam);
        idle(3100);
        tap(activity, R.id.rv_micphone);
        // Pausing and resuming while sentence 1 is recording drops that recording, and the guide
        // asks for sentence 1 again.
        controller.pause().resume();
        assertEquals("点击开始第1句录音", text(activity, R.id.tv_guide));
        for (int sentence = 0; sentence < 2; sentence++) {
            tap(activity, R.id.rv_micphone);
            speak();
            activity.findViewById(R.id.rv_micphone).performClick();
            idle(600);
        }
        TestServer.waitFor(() -> {
            idle(100);
            return activity.resultDialog != null && activity.resultDialog.isShowing();
        });
        // The interrupted attempt adds no entity, so the two sentences are still recorded once
        // each as 201 and 202.
        assertEquals(Arrays.asList(201, 202), Arrays.asList(activity.recordedEntities.get(0).id,
                activity.recordedEntities.get(1).id));
    }

    @Test
    public void recordingsThatCannotBeScoredAskToReciteAgain() {
        // A silent microphone produces recordings that cannot be scored, which should lead to the
        // re-recite confirmation.
        microphone(false);
        HomeworkBookActivity activity = open(homework.recite_text_list.get(0));
        reciteThePage(activity);
        TestServer.waitFor(() -> {
            idle(100);
            return ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                    && dialogMessage().equals("打分失败,请检查您的网络，并重新背诵");
        });

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_widget_dialog_positive).performClick();
        // Confirming clears the recordings and the failure flag, relabels the exam button to exit,
        // and shows the countdown dialog again for a new attempt.
        assertTrue(activity.recordedEntities.isEmpty());
        assertFalse(activity.hasFailedScore);
        assertEquals("退出\n背诵", text(activity, R.id.tv_right_exam));
        assertTrue(activity.timeCountDialog.isShowing());
    }
}
