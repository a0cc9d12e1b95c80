package com.pelbelor.fep.aphone.util;

import com.pelbelor.fep.aphone.OwnApplication;

import zhl.common.utils.PrefUtils;

/**
 * Keeps the pupil's last score of each unit's words, paper, lesson and scene on the device.
 */
public class ScoreLogger {

    public enum LogType {
        UNIT_WORD_RECITE, PAPER_TEST, SPOKEN_LESSON, SPOKEN_SCENE
    }

    public static void saveScore(LogType type, int id, int score) {
        PrefUtils.putInt(OwnApplication.getContext(), key(type, id), score);
    }

    private static String key(LogType type, int id) {
        return "score_" + OwnApplication.getUserId() + "_" + type + "_" + id;
    }
}
