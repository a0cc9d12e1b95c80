/*
 * Keeps at most one downloader per page id in a static map and runs each download on its own
 * thread, which fetches the files one by one into paths from AudioFileUtils. Before each file it
 * stores LOADING with the percent done in the page's DownloadState and posts a DownloadEvent. At
 * the end it stores SUCCESS, PAUSE if cancelled, or FAILURE, removes itself from the map and posts
 * once more.
 */
package com.pelbelor.fep.aphone.download;

import android.content.Context;

import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.event.DownloadEvent;
import com.pelbelor.fep.aphone.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Downloads the image and sentence audio files of one book page, reporting through its DownloadState and a
 * DownloadEvent after each file.
 */
public class ResourceDownloader {

    private static final Map<Integer, ResourceDownloader> DOWNLOADERS = new HashMap<Integer, ResourceDownloader>();

    private final int pageId;
    /**
     * Volatile, so a cancel set on another thread is seen by the download loop, which checks the
     * flag before each file.
     */
    private volatile boolean cancelled;
    private Thread thread;

    private ResourceDownloader(int pageId) {
        this.pageId = pageId;
    }

    public static synchronized ResourceDownloader get(int pageId) {
        ResourceDownloader downloader = DOWNLOADERS.get(pageId);
        if (downloader == null) {
            downloader = new ResourceDownloader(pageId);
            DOWNLOADERS.put(pageId, downloader);
        }
        return downloader;
    }

    public static synchronized void cancelAll() {
        for (ResourceDownloader downloader : DOWNLOADERS.values()) {
            downloader.cancelled = true;
        }
        // Clearing the map means the next get makes a fresh, uncancelled downloader, while a
        // running thread still finishes its current file.
        DOWNLOADERS.clear();
    }

    public synchronized void download(final List<ResourceFileEn> files, Context context) {
        // A second call while this page is downloading is ignored, so the same files are not
        // fetched twice.
        if (thread != null && thread.isAlive()) {
            return;
        }
        final List<ResourceFileEn> pending = new ArrayList<ResourceFileEn>(files);
        thread = new Thread() {
            @Override
            public void run() {
                DownloadState state = DownloadState.get(pageId);
                try {
                    for (int i = 0; i < pending.size() && !cancelled; i++) {
                        // Progress is taken before file i. With 4 files it reads 0, 25, 50 and 75,
                        // then 100 at the end.
                        state.update(DownloadEvent.DownloadEventState.LOADING, i * 100 / pending.size());
                        post();
                        fetch(pending.get(i));
                    }
                    state.update(cancelled ? DownloadEvent.DownloadEventState.PAUSE
                            : DownloadEvent.DownloadEventState.SUCCESS, 100);
                } catch (IOException e) {
                    // Keeps the percent reached before the failed file; the remaining files are
                    // not tried.
                    state.update(DownloadEvent.DownloadEventState.FAILURE, state.getProgress());
                }
                synchronized (ResourceDownloader.class) {
                    DOWNLOADERS.remove(pageId);
                }
                post();
            }
        };
        thread.start();
    }

    private void post() {
        EventBus.getDefault().post(new DownloadEvent());
    }

    private static void fetch(ResourceFileEn file) throws IOException {
        if (file == null) {
            throw new IOException("no download info");
        }
        // Type 1 files are saved under their name, and any other type under their id.
        File target = new File(file.type == 1 ? AudioFileUtils.getImagePath(file.name) : AudioFileUtils.getAudioPath(String.valueOf(file.id)));
        FileUtils.download(file.url, target);
    }
}
