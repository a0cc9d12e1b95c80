package com.pelbelor.fep.aphone.manager;

import com.pelbelor.fep.aphone.event.RefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells the task screens to load their tasks again.
 */
public class TaskRefreshManager {

    public static void refresh() {
        EventBus.getDefault().post(new RefreshEvent());
    }
}
