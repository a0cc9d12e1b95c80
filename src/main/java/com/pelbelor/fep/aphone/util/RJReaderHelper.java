package com.pelbelor.fep.aphone.util;

import android.app.Activity;

import com.pelbelor.fep.aphone.event.AccountEvent;

import de.greenrobot.event.EventBus;

/**
 * The reader's session on a screen: it hears a logout before the screen does (higher priority), so the screen
 * can tell a logout in progress; it also clears the reader's cached pages.
 */
public class RJReaderHelper {

    private final Activity activity;
    private boolean loggingOut;

    public RJReaderHelper(Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this, 1);
    }

    public void onEventMainThread(AccountEvent event) {
        if (event.type == AccountEvent.Type.LOGIN_OUT) {
            loggingOut = true;
        }
    }

    public boolean isLoggingOut() {
        return loggingOut;
    }

    public void clearCache() {
        FileUtils.delete(activity.getCacheDir().getAbsolutePath());
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }
}
