package com.pelbelor.fep.aphone.util.audio;

/**
 * What a screen hears about the playback of AudioManager.
 */
public class AudioPlaybackHelper {

    public interface PlaybackCallback {
        void onStart();

        void onPause();

        void onStop();

        void onFinish();
    }
}
