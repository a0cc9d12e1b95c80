/*
 * Holds the steps the speaking tests share: a fresh server and database per test, a fake media
 * clock where each file lasts 1000 ms, a microphone that emits a square wave, and a loop that
 * advances app time until a condition holds. setUp must run before a test opens any screen,
 * because it resets the database singleton and the microphone those screens use. tearDown releases
 * the shared player and stops the server. openSpeaking and openPractice use nextStarted to follow
 * the launcher's intents into the speaking screens.
 */
package com.pelbelor.fep.aphone.activity.study;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.TestServer;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.util.AudioPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The steps the speaking tests share: the server, the fake media clock and microphone, and the way in from the launcher. */
final class SpeakingSteps {

    static void setUp() throws Exception {
        TestServer.start();
        // Clearing the static database instance through reflection makes the next use build a new
        // one, so no rows carry over between tests.
        Field db = AppDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        AudioPlayer.getInstance().release();
        // Every media source reports a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        microphone(3000);
    }

    static void tearDown() {
        AudioPlayer.getInstance().release();
        TestServer.stop();
    }

    /** The microphone hears a square wave of this amplitude (0: silence, -1: no samples at all). */
    static void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (amplitude < 0) {
                    return 0;
                }
                // Writes 16-bit little-endian samples. i / 2 is the sample index, so each
                // 40-sample period is 20 samples at +amplitude, then 20 at -amplitude. For 3000
                // the bytes are (byte) 3000 = -72 and 3000 >> 8 = 11, and 11 * 256 + 184 = 3000. A
                // trailing odd byte is left as is.
                for (int i = 0; i + 1 < size; i += 2) {
                    int v = (i / 2) % 40 < 20 ? amplitude : -amplitude;
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                // Reports the whole requested size as read, even when the size is odd.
                return size;
            }
        });
    }

    /** Lets time pass, 100 ms a step, until the condition holds (at most 120 s of app time). */
    static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            // The condition is checked after each step, so at least 100 ms of app time passes even
            // if it already holds.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep gives background threads, such as the test server, time to
                // make progress between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met");
    }

    static Intent nextStarted(Class<?> type) {
        // A one-element array is used because the lambda cannot assign a local. Each poll takes
        // and drops a started intent, so any intents for other screens that come before the match
        // are lost.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().equals(type.getName());
        });
        return next[0];
    }

    /** From the launcher to the speaking screen, with the lessons listed. */
    static ActivityController<SpeakingMainActivity> openSpeaking() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The launcher signs in pupil 10001 through the test server before the speaking button is
        // pressed.
        runUntil(() -> OwnApplication.getUserId() == 10001);
        welcome.findViewById(R.id.btn_open_speaking).performClick();
        ActivityController<SpeakingMainActivity> main = Robolectric.buildActivity(SpeakingMainActivity.class,
                nextStarted(SpeakingMainActivity.class)).setup();
        ListView lessons = main.get().findViewById(R.id.lv_lesson_list);
        assertNotNull(lessons);
        // The test server lists three lessons.
        runUntil(() -> lessons.getAdapter().getCount() == 3);
        return main;
    }

    /** Opens the first lesson's practice from the lesson list. */
    static SpeakingPracticeActivity openPractice(SpeakingMainActivity main) {
        ListView lessons = main.findViewById(R.id.lv_lesson_list);
        // Clicks position 0 with id 1.
        lessons.performItemClick(lessons.getChildAt(0), 0, 1);
        return Robolectric.buildActivity(SpeakingPracticeActivity.class, nextStarted(SpeakingPracticeActivity.class))
                .setup().get();
    }
}
