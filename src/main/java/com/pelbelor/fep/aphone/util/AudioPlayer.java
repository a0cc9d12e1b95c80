/*
 * Wraps one MediaPlayer at a time behind a process-wide singleton. Each play builds a fresh
 * MediaPlayer, prepares it asynchronously and tracks it in a small state machine: idle, preparing,
 * playing, paused and finished. A 100 ms tick on the main looper reports progress and cuts the
 * play off at its span. Events go to up to three receivers: the long-lived listener, a per-play
 * listener and a per-play callback; the last two are dropped when the play ends. Callbacks from a
 * MediaPlayer that has since been replaced are ignored by comparing it with the current player.
 */
package com.pelbelor.fep.aphone.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's one audio player: plays one file or URL at a time, on the main thread. A play may be cut to a
 * span (ms); listeners hear of its start, progress, end and failure.
 */
public class AudioPlayer {

    public enum PlayerState {
        MEDIA_IDLE, MEDIA_PREPARING, MEDIA_PLAYING, MEDIA_PAUSED, MEDIA_FINISHED
    }

    /** Events of a play. The one set with setListener hears of every play. */
    public interface PlayerListener {
        default void onPrepared(MediaPlayer player) {
        }

        /** Every 100 ms while playing: the part played, 0..100. */
        default void onPlaying(int percent) {
        }

        default void onCompletion(MediaPlayer player) {
        }

        default void onSeekComplete(MediaPlayer player) {
        }

        default void onError(MediaPlayer player, int what, int extra) {
        }
    }

    /** The start and end of one play; a play that fails ends too. */
    public interface PlayerCallback {
        default void onStart() {
        }

        void onComplete();
    }

    private static AudioPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * True only once the current player has finished prepareAsync. getCurrentPosition, getDuration
     * and resume check it because a MediaPlayer cannot be queried or started before then.
     */
    private boolean prepared;
    private PlayerState state = PlayerState.MEDIA_IDLE;
    /**
     * Kept across plays until clear or release. playListener and callback below belong to the
     * current play only, and end nulls them.
     */
    private PlayerListener listener;
    private PlayerListener playListener;
    private PlayerCallback callback;
    /**
     * Length limit of the current play in ms; 0 means the whole file.
     */
    private int span;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the play is paused, ended or replaced; pause and end also remove
            // any pending tick.
            if (state != PlayerState.MEDIA_PLAYING || player == null) {
                return;
            }
            int position = player.getCurrentPosition();
            // Reaching the span ends the play as if it had completed. For example, span 3000 with
            // position 3040 finishes it.
            if (span > 0 && position >= span) {
                finish(player);
                return;
            }
            int duration = getDuration();
            // Percent of the span or of the file. Span 3000 with position 1500 gives 50, and an
            // unknown duration gives 0.
            int percent = duration > 0 ? Math.min(100, position * 100 / duration) : 0;
            if (playListener != null) {
                playListener.onPlaying(percent);
            }
            if (listener != null) {
                listener.onPlaying(percent);
            }
            handler.postDelayed(this, 100);
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        start(path, null, null, 0);
    }

    public void play(String path, PlayerCallback callback) {
        start(path, null, callback, 0);
    }

    /** Plays the first spanMs of the file (all of it when spanMs is 0). */
    public void play(String path, PlayerCallback callback, int spanMs) {
        start(path, null, callback, spanMs);
    }

    public void play(String path, PlayerListener listener) {
        start(path, listener, null, 0);
    }

    public void play(String path, PlayerListener listener, int spanMs) {
        start(path, listener, null, spanMs);
    }

    private void start(String path, PlayerListener playListener, PlayerCallback callback, int spanMs) {
        // Stopping first releases any earlier player silently, so none of its receivers hear about
        // this play.
        stop();
        this.playListener = playListener;
        this.callback = callback;
        // A negative span is treated as 0, meaning the whole file.
        this.span = Math.max(0, spanMs);
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        prepared = false;
        state = PlayerState.MEDIA_PREPARING;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // Ignores a player that a later play or stop has replaced.
                if (p != player) {
                    return;
                }
                prepared = true;
                // If paused while preparing, it stays paused with prepared set, so resume can
                // start it directly.
                if (state == PlayerState.MEDIA_PAUSED) {
                    return;
                }
                p.start();
                state = PlayerState.MEDIA_PLAYING;
                PlayerListener clip = AudioPlayer.this.playListener;
                PlayerCallback cb = AudioPlayer.this.callback;
                if (clip != null) {
                    clip.onPrepared(p);
                }
                if (listener != null) {
                    listener.onPrepared(p);
                }
                if (cb != null) {
                    cb.onStart();
                }
                // Removing first keeps a single tick loop running.
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, 100);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    finish(p);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                if (p == player && listener != null) {
                    listener.onSeekComplete(p);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    fail(p, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source fails synchronously. The failure is posted so receivers
            // hear of it after start has returned; it is dropped if another play has replaced this
            // one meanwhile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == player) {
                        fail(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void finish(MediaPlayer mp) {
        // Receivers are read before end clears them, and state is set before they are called. This
        // way a receiver that starts a new play from onComplete is not undone afterwards.
        PlayerListener clip = playListener;
        PlayerCallback cb = callback;
        end();
        state = PlayerState.MEDIA_FINISHED;
        if (clip != null) {
            clip.onCompletion(mp);
        }
        if (listener != null) {
            listener.onCompletion(mp);
        }
        if (cb != null) {
            cb.onComplete();
        }
    }

    /**
     * Same order as finish. The per-play callback hears onComplete here too, so it learns of the
     * end whatever the outcome.
     */
    private void fail(MediaPlayer mp, int what, int extra) {
        PlayerListener clip = playListener;
        PlayerCallback cb = callback;
        end();
        state = PlayerState.MEDIA_FINISHED;
        if (clip != null) {
            clip.onError(mp, what, extra);
        }
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        if (cb != null) {
            cb.onComplete();
        }
    }

    /**
     * Releases the player and drops the per-play receivers. It leaves state to the caller and
     * keeps the long-lived listener.
     */
    private void end() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playListener = null;
        callback = null;
    }

    /** Stops the current play; nothing hears of it. */
    public void stop() {
        end();
        state = PlayerState.MEDIA_IDLE;
    }

    public void reset() {
        stop();
    }

    public void clear() {
        listener = null;
    }

    /**
     * Only the playing and preparing states change. Pausing while preparing just records it, so
     * onPrepared will not start playback.
     */
    public void pause() {
        if (state == PlayerState.MEDIA_PLAYING) {
            player.pause();
            handler.removeCallbacks(tick);
            state = PlayerState.MEDIA_PAUSED;
        } else if (state == PlayerState.MEDIA_PREPARING) {
            state = PlayerState.MEDIA_PAUSED;
        }
    }

    public void resume() {
        if (state != PlayerState.MEDIA_PAUSED) {
            return;
        }
        // Not yet prepared: going back to preparing lets onPrepared start playback when it
        // arrives.
        if (!prepared) {
            state = PlayerState.MEDIA_PREPARING;
            return;
        }
        player.start();
        state = PlayerState.MEDIA_PLAYING;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 100);
    }

    /** Stops and forgets the listener; the player stays usable. */
    public void release() {
        stop();
        listener = null;
    }

    /**
     * Counts preparing as playing, so a play that was just requested reports true before any
     * sound.
     */
    public boolean isPlaying() {
        return state == PlayerState.MEDIA_PLAYING || state == PlayerState.MEDIA_PREPARING;
    }

    public PlayerState getState() {
        return state;
    }

    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // With a span, the span is the duration, so progress reaches 100 at the cut rather than at
        // the file's end.
        if (span > 0) {
            return span;
        }
        return player != null && prepared ? player.getDuration() : 0;
    }
}
