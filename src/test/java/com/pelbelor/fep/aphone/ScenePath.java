/*
 * Test scaffolding for the scene screens. setUp() starts the stub server, clears the cached
 * database, signs in the seeded pupil and replaces media playback and microphone input; tearDown()
 * releases the player and stops the server. In between, tests open the speaking screen's scene
 * tab, tap rows and wait for started intents. They drive the clock with runUntil, which advances
 * the paused main looper rather than waiting on real time. sceneResult builds a ready-made result
 * whose recordings exist as empty files.
 */
package com.pelbelor.fep.aphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelbelor.fep.aphone.activity.study.SpeakingMainActivity;
import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.dao.AppDatabase;
import com.pelbelor.fep.aphone.entity.SceneEmSentenceEntity;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.ScoreUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * The way into the scene screens for tests: the pupil signed in, the server up, every audio source 800 ms long, the
 * microphone hearing a loud tone, and the speaking screen opened on its scene tab.
 */
public class ScenePath {

    public static void setUp() {
        TestServer.start();
        try {
            // Nulling the static instance field means no database object from an earlier test
            // carries over into this one.
            Field db = AppDatabase.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Releasing the shared player first drops any state that a previous test left on the
        // singleton.
        AudioPlayer.getInstance().release();
        OwnApplication.setUser(new Gson().fromJson(TestServer.get().seed().get("user"), UserEntity.class));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Every read fills the buffer with 16-bit little-endian samples forming a square wave.
        // Samples 0 to 19 are +12000, samples 20 to 39 are -12000, and the pattern repeats,
        // counted from the start of each read. An odd size leaves the last byte untouched but
        // still reports size bytes read.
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

    public static void tearDown() {
        AudioPlayer.getInstance().release();
        TestServer.stop();
    }

    /** Lets the app's clock run (100 ms a step) until the condition holds; fails after 60 s. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 60 s");
            }
            // idleFor advances the looper's fake clock by 100 ms per step, so delayed app work
            // comes due quickly. The short real sleep lets background threads post their results.
            // The 60 s limit is measured in wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ActivityController<SpeakingMainActivity> openSceneTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the scene tab is clicked.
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
        // getChildAt counts visible children, so the row must be on screen with the list
        // unscrolled for the child and the position to match.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return nextStarted(main);
    }

    public static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-slot array carries the intent out of the lambda, which can capture only
        // effectively final variables. Each getNextStartedActivity call consumes one intent.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The pupil's result of scene 1 (last and best alike): one recording of 800 ms per sentence, each with its score
     * json.
     */
    public static SceneResultEntity sceneResult(int score, String[] jsons) throws IOException {
        SceneResultEntity result = new SceneResultEntity();
        result.scene_id = 1;
        result.uid = 10001;
        result.last_score = score;
        result.top_score = score;
        result.star = ScoreUtils.getStar(score / 100f, ScoreUtils.ScoreLevel.Emigrated);
        result.em_sentence_results = new ArrayList<SceneEmSentenceEntity>();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < jsons.length; i++) {
            SceneEmSentenceEntity sentence = new SceneEmSentenceEntity();
            sentence.scene_id = 1;
            sentence.uid = 10001;
            sentence.sentence_id = 101 + i;
            sentence.last_score_path = AudioFileUtils.getTempDir() + "best" + i;
            // Creating an empty file at the path makes the recording exist on disk.
            new FileOutputStream(sentence.last_score_path).close();
            sentence.last_score_url = sentence.last_score_path;
            sentence.last_score_json = jsons[i];
            sentence.last_audio_span_time = 800;
            sentence.top_score_path = sentence.last_score_path;
            sentence.top_score_url = sentence.last_score_url;
            sentence.top_score_json = jsons[i];
            sentence.top_audio_span_time = 800;
            result.em_sentence_results.add(sentence);
            paths.add(sentence.last_score_path);
        }
        // The per-sentence paths and jsons are also joined into one string each, with the same
        // value given to both last and top.
        result.last_score_paths = result.top_score_paths = String.join("￥", paths);
        result.last_score_urls = result.top_score_urls = result.last_score_paths;
        result.last_score_jsons = result.top_score_jsons = String.join("￥", jsons);
        result.audio_span_times = result.top_audio_span_times = "800￥800￥800";
        return result;
    }

    public static RequestManager.RequestListener answer(Runnable onFinished) {
        return new RequestManager.RequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
                onFinished.run();
            }

            @Override
            public void onRequestError(Request request, String error, Exception exception) {
                // A request error fails the test at once; a cancelled request is ignored.
                throw new AssertionError(error, exception);
            }

            @Override
            public void onRequestCancelled(Request request) {
            }
        };
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
