package com.pelbelor.fep.aphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelbelor.fep.aphone.activity.study.SpeakingMainActivity;
import com.pelbelor.fep.aphone.entity.UserEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The way into the scene screens for tests: the pupil signed in, the server up, every audio source 800 ms long, the
 * microphone hearing a loud tone, and the speaking screen opened on its scene tab.
 */
public class ScenePath {

    public static void setUp() {
        TestServer.start();
        OwnApplication.setUser(new Gson().fromJson(TestServer.get().seed().get("user"), UserEntity.class));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short sample = (short) ((i / 2) % 40 < 20 ? 12000 : -12000);
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
    }

    /** Lets the app's clock run (100 ms a step) until the condition holds; fails after 20 s. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<SpeakingMainActivity> openSceneTab() {
        ActivityController<SpeakingMainActivity> main = Robolectric.buildActivity(SpeakingMainActivity.class).setup();
        main.get().findViewById(R.id.tv_scene).performClick();
        runUntil(() -> sceneList(main.get()) != null && sceneList(main.get()).getCount() > 0);
        return main;
    }

    public static ListView sceneList(Activity main) {
        return main.findViewById(R.id.lv_scene_list);
    }

    /** Taps the scene's row and answers the screen that it opens. */
    public static Intent tapScene(Activity main, int row) {
        ListView list = sceneList(main);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return nextStarted(main);
    }

    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
