/*
 * Both static methods only format one line and pass it to LogUtil.log under the tag
 * StatisticsAgent.
 */
package com.pelbelor.fep.aphone.statistics;

import zhl.common.utils.LogUtil;

/**
 * Records the pupil's visits for the usage statistics.
 */
public class StatisticsAgent {

    /**
     * For example, type 2 and id 15 log as "homework visit type=2 id=15".
     */
    public static void recordHomeworkVisit(int type, int homeworkId) {
        LogUtil.log("StatisticsAgent", "homework visit type=" + type + " id=" + homeworkId);
    }

    public static void recordEvent(int type, int id) {
        LogUtil.log("StatisticsAgent", "event type=" + type + " id=" + id);
    }
}
