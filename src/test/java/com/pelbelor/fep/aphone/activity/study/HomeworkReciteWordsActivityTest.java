/*
 * Robolectric tests for the recite-words screen, reached from the homework tab of the welcome
 * screen. wordsRowIntent moves the home pager to its last page, clicks the words row and returns
 * the intent that click started. openWords builds the activity from that intent, waits for four
 * word pages and returns the first page's view. The tests then work that page through its display
 * modes, audio playback, server image loading, live spelling checks and the jump to the exercise
 * screen. TestServer is started before each test and stopped after it, and it serves the data and
 * files the screens load.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;
import com.pelbelor.fep.aphone.util.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeworkReciteWordsActivityTest {

    /**
     * Set by openWords and used by the tests to find the activity-level views (title, mode
     * buttons, test button); null until openWords runs.
     */
    private HomeworkReciteWordsActivity words;

    @Before
    public void setUp() {
        // Must run before any screen is built, because the home pager and the word pager only fill
        // after the server has answered.
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Opens the words row of the newest homework on the homework tab and waits for the words. */
    static Intent wordsRowIntent() {
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The home pager must report 15 pages before setCurrentItem(14) and the fragment lookup
        // below can reach position 14. The pager is looked up again on each check because it may
        // not be inflated yet.
        TestServer.waitFor(() -> home.findViewById(R.id.vp_pager) != null
                && ((ViewPager) home.findViewById(R.id.vp_pager)).getAdapter() != null
                && ((ViewPager) home.findViewById(R.id.vp_pager)).getAdapter().getCount() == 15);
        ((ViewPager) home.findViewById(R.id.vp_pager)).setCurrentItem(14);
        // Runs queued main-looper work for up to a second, so the fragment at position 14 is
        // attached and has a view before it is looked up by tag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>", so this tag finds the page at position 14.
        View page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":14").getView();
        // The list's adapter is a HeaderViewListAdapter, so the row is built from the wrapped
        // adapter at data position 8 with no header offset. The row is made fresh (convertView
        // null) rather than taken from the list's children, and then its content area is clicked.
        ListView list = page.findViewById(R.id.list_view);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(8, null, list).findViewById(R.id.rl_content).performClick();
        // The click starts an activity, and the shadow returns the intent it recorded instead of
        // launching it; the result is null if nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    private View openWords() {
        // setup() takes the activity through creation to the resumed state, using the intent
        // captured from the homework row.
        words = Robolectric.buildActivity(HomeworkReciteWordsActivity.class, wordsRowIntent()).setup().get();
        ViewPager pager = words.findViewById(R.id.vp_words);
        // A count of 4 means the words have arrived from the server; the title assertion expects
        // position 1 of those 4.
        TestServer.waitFor(() -> pager.getAdapter().getCount() == 4);
        // Lets the pager attach its first fragment so the "android:switcher:" lookup for position
        // 0 finds a view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return words.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_words + ":0").getView();
    }

    @Test
    public void wordsRowShowsTheWordsInEachModeAndPlaysThem() {
        View page = openWords();
        assertEquals("背单词 1/4", ((TextView) words.findViewById(R.id.tv_title)).getText().toString());
        // In the default mode the audio icon is shown and the picture is hidden. Each mode button
        // then changes what this page displays.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_audio).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sdv_word_image).getVisibility());
        words.findViewById(R.id.tv_mode_image).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.sdv_word_image).getVisibility());
        words.findViewById(R.id.tv_mode_comment).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_word_text).getVisibility());
        assertEquals("苹果", ((TextView) page.findViewById(R.id.tv_word_ch)).getText().toString());

        // ShadowMediaPlayer needs media info registered for a data source before it can prepare.
        // MediaInfo(500, 0) gives a 500 ms clip with no preparation delay.
        words.findViewById(R.id.tv_mode_read).performClick();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestServer.get().url() + "/files/apple.mp3"),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        page.findViewById(R.id.iv_audio).performClick();
        // 100 ms of looper time is enough to prepare and start the clip but shorter than its 500
        // ms length, so it is still playing when checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(AudioManager.getInstance().isPlaying());

        // The test button opens DoExercisesActivity and passes the homework entity under
        // "homeworkEntity". Its home_work_id must be 117.
        words.findViewById(R.id.tv_word_test).performClick();
        Intent test = shadowOf(words).getNextStartedActivity();
        assertEquals(DoExercisesActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(117, ((HomeworkEntity) test.getSerializableExtra("homeworkEntity")).home_work_id);
    }

    @Test
    public void imageModeShowsTheWordsPictureFromTheServer() throws Exception {
        View page = openWords();
        words.findViewById(R.id.tv_mode_image).performClick();
        ImageView image = page.findViewById(R.id.sdv_word_image);
        // The picture loads asynchronously, so the wait lasts until a BitmapDrawable is set. Only
        // its width and height are then compared with the same file decoded directly from the
        // server.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        BufferedImage served = ImageIO.read(new URL(TestServer.get().url() + "/files/apple.png"));
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
    }

    @Test
    public void spellingIsCheckedAsItIsTyped() {
        View page = openWords();
        EditText input = page.findViewById(R.id.et_word);
        ImageView flag = page.findViewById(R.id.iv_spell_flag);
        // Worked cases against the target word: "APPLE" matches despite its case, so the success
        // flag shows. "app" is a correct prefix, so the flag is hidden. "apx" departs from the
        // word, so the failure flag shows. Empty input hides the flag again.
        input.setText("APPLE");
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(R.drawable.recite_word_success, shadowOf(flag.getDrawable()).getCreatedFromResId());
        input.setText("app");
        assertEquals(View.INVISIBLE, flag.getVisibility());
        input.setText("apx");
        assertEquals(View.VISIBLE, flag.getVisibility());
        assertEquals(R.drawable.recite_word_failure, shadowOf(flag.getDrawable()).getCreatedFromResId());
        input.setText("");
        assertEquals(View.INVISIBLE, flag.getVisibility());
    }
}
