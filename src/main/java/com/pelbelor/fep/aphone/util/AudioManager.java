package com.pelbelor.fep.aphone.util;

import android.media.MediaPlayer;

import com.pelbelor.fep.aphone.util.audio.AudioPlaybackHelper;

import zhl.common.utils.LogUtil;

/**
 * Plays one audio file or address at a time and tells the playback callback when it starts, stops and ends.
 */
public class AudioManager {

    private static AudioManager instance;

    private MediaPlayer player;
    private AudioPlaybackHelper.PlaybackCallback playbackCallback;
    private boolean playing;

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
        return playing;
    }

    /** Plays the audio from startMillis on; the listener (may be null) hears its end. */
    public void play(String url, final MediaPlayer.OnCompletionListener listener, final int startMillis) {
        stop();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startMillis > 0) {
                    mp.seekTo(startMillis);
                }
                mp.start();
                playing = true;
                if (playbackCallback != null) {
                    playbackCallback.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                if (playbackCallback != null) {
                    playbackCallback.onFinish();
                }
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("AudioManager", "cannot play " + url + ": " + e);
            stop();
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        release();
        if (playbackCallback != null) {
            playbackCallback.onStop();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }
}
