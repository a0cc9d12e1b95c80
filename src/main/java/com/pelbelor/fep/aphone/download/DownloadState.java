/*
 * Keeps one mutable DownloadState per page id in a static map, made on the first get. Each state
 * holds a DownloadEventState, which starts at PAUSE, and a progress percent. Only code in this
 * package can change it, through update, and every read and write is synchronized.
 */
package com.pelbelor.fep.aphone.download;

import com.pelbelor.fep.aphone.event.DownloadEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the download of a book page's files stands, by page id.
 */
public class DownloadState {

    private static final Map<Integer, DownloadState> STATES = new HashMap<Integer, DownloadState>();

    private DownloadEvent.DownloadEventState state = DownloadEvent.DownloadEventState.PAUSE;
    private int progress;

    public static synchronized DownloadState get(int pageId) {
        DownloadState downloadState = STATES.get(pageId);
        // Never returns null: an unknown page gets a fresh state set to PAUSE with progress 0.
        if (downloadState == null) {
            downloadState = new DownloadState();
            STATES.put(pageId, downloadState);
        }
        return downloadState;
    }

    public static synchronized void remove(int pageId) {
        STATES.remove(pageId);
    }

    public static synchronized void reset() {
        STATES.clear();
    }

    public synchronized DownloadEvent.DownloadEventState getState() {
        return state;
    }

    public synchronized int getProgress() {
        return progress;
    }

    synchronized void update(DownloadEvent.DownloadEventState state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
