/*
 * Shows the fragment's loading view, then works on a new thread. It downloads every file that is
 * missing or empty to the path AudioFileUtils gives for its audio id. The outcome is posted back
 * to the main looper, where loading is hidden first. If the fragment still has an activity,
 * openPractice runs only when no download threw; otherwise a toast reports the audio failure.
 */
package com.pelbelor.fep.aphone.fragment.study;

import android.os.Handler;
import android.os.Looper;

import com.pelbelor.fep.aphone.common.AudioFileUtils;
import com.pelbelor.fep.aphone.util.FileUtils;

import java.io.File;
import java.util.Map;

import zhl.common.base.BaseFragment;

/**
 * Fetches the standard audio of a lesson's or a scene's sentences that is not on the device yet, then opens its
 * practice.
 */
class StandardAudioLoader {

    /**
     * @param urls each sentence's standard audio id to its url
     */
    static void load(final BaseFragment fragment, final Map<Long, String> urls, final Runnable openPractice) {
        fragment.showLoading();
        new Thread() {
            @Override
            public void run() {
                boolean complete = true;
                for (Map.Entry<Long, String> audio : urls.entrySet()) {
                    File file = new File(AudioFileUtils.getStandardAudioPath(audio.getKey()));
                    // An empty file counts as missing, so a zero-length leftover is fetched again.
                    if (!file.exists() || file.length() == 0) {
                        try {
                            FileUtils.download(audio.getValue(), file);
                        } catch (Exception e) {
                            // One failure marks the batch incomplete, yet the loop still tries the
                            // remaining files.
                            complete = false;
                        }
                    }
                }
                final boolean downloaded = complete;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.hideLoading();
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (downloaded) {
                            openPractice.run();
                        } else {
                            fragment.showToast("音频下载失败");
                        }
                    }
                });
            }
        }.start();
    }
}
