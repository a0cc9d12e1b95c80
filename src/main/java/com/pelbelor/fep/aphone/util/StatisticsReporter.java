package com.pelbelor.fep.aphone.util;

import zhl.common.utils.LogUtil;

/**
 * Usage statistics; with no statistics service here they go to the log.
 */
public class StatisticsReporter {

    public enum Event {
        APP_SHARE
    }

    public static void report(Event event, int id, int value) {
        LogUtil.log("statistics", event + " " + id + " " + value);
    }
}
