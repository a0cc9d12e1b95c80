package com.pelbelor.fep.aphone.util;

import com.pelbelor.fep.aphone.util.audio.AudioPlaybackHelper;

/**
 * The word screens' access to the app's audio player: one play at a time, heard by one playback callback.
 */
public class AudioManager {

    private static AudioManager instance;

    private AudioPlaybackHelper.PlaybackCallback playbackCallback;

    public static synchronized AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    public void setPlaybackCallback(AudioPlaybackHelper.PlaybackCallback callback) {
        playbackCallback = callback;
    }

    public boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /** Plays the audio (its first spanMs, or all of it when 0); the callback (may be null) hears its end. */
    public void play(String url, final AudioPlayer.PlayerCallback callback, int spanMs) {
        stop();
        AudioPlayer.getInstance().play(url, new AudioPlayer.PlayerCallback() {
            @Override
            public void onStart() {
                if (playbackCallback != null) {
                    playbackCallback.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (playbackCallback != null) {
                    playbackCallback.onFinish();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, spanMs);
    }

    public void stop() {
        if (!isPlaying()) {
            return;
        }
        AudioPlayer.getInstance().stop();
        if (playbackCallback != null) {
            playbackCallback.onStop();
        }
    }
}
