package com.pelbelor.fep.aphone.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen that was opened last.
 */
public class ActivityHelper {

    private static WeakReference<Activity> current;

    public static void onActivityCreated(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }
}
