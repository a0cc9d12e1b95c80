/*
 * Loads one book volume's page list and file list from the server on a background thread, saves
 * both to their caches, and reports progress as BookLoadEvents on the default EventBus. The two
 * requests run one after the other. The file list is saved before the pages, and SUCCESS is posted
 * only after both saves.
 */
package com.pelbelor.fep.aphone.util;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.cache.BookPageCache;
import com.pelbelor.fep.aphone.cache.ResourceFileCache;
import com.pelbelor.fep.aphone.entity.BookPageEntity;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.event.BookLoadEvent;
import com.pelbelor.fep.aphone.poc.ApiRequest;
import com.pelbelor.fep.aphone.poc.GetPageInfoApi;
import com.pelbelor.fep.aphone.poc.GetResourceInfoApi;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Fetches a book's pages (GetPageInfoApi) and the download info of its files (GetResourceInfoApi) and stores them,
 * reporting through BookLoadEvents: LOADING with a percentage, then SUCCESS or FAILURE.
 */
public class BookDownloader {

    private final int gradeId;
    private final int term;
    private final int volume;

    private BookDownloader(int gradeId, int term, int volume) {
        this.gradeId = gradeId;
        this.term = term;
        this.volume = volume;
    }

    public static BookDownloader create(int gradeId, int term, int volume) {
        return new BookDownloader(gradeId, term, volume);
    }

    /**
     * Each call starts its own thread, so the events are posted from that thread, not from the
     * caller's.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                load();
            }
        }.start();
    }

    private void load() {
        try {
            // Progress marks are 0 before the page request, 50 between the two requests and 100
            // once both lists are saved. A failed or empty response posts FAILURE with the mark
            // reached so far.
            post(BookLoadEvent.BookLoadEventState.LOADING, 0);
            ApiRequest<List<BookPageEntity>> pages = GetPageInfoApi.getPageInfo(OwnApplication.getContext(),
                    gradeId, term, volume);
            if (!pages.isSuccess() || pages.getData() == null) {
                post(BookLoadEvent.BookLoadEventState.FAILURE, 0);
                return;
            }
            post(BookLoadEvent.BookLoadEventState.LOADING, 50);
            ApiRequest<List<ResourceFileEn>> files = GetResourceInfoApi.getResourceInfo(
                    OwnApplication.getContext(), gradeId, term, volume);
            if (!files.isSuccess() || files.getData() == null) {
                post(BookLoadEvent.BookLoadEventState.FAILURE, 50);
                return;
            }
            ResourceFileCache.getInstance().saveFiles(files.getData());
            BookPageCache.getInstance().savePages(gradeId, term, volume, pages.getData());
            post(BookLoadEvent.BookLoadEventState.LOADING, 100);
            // LOADING 100 is posted before SUCCESS, so a subscriber that only tracks LOADING still
            // sees the bar full.
            post(BookLoadEvent.BookLoadEventState.SUCCESS, 100);
        } catch (Exception e) {
            // Any exception, from a request or from a save, reports FAILURE with 0, whatever stage
            // was reached.
            post(BookLoadEvent.BookLoadEventState.FAILURE, 0);
        }
    }

    private void post(BookLoadEvent.BookLoadEventState state, int progress) {
        EventBus.getDefault().post(new BookLoadEvent(gradeId, term, volume, state, progress));
    }
}
