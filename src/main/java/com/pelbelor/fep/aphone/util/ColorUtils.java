package com.pelbelor.fep.aphone.util;

import com.voice.evaluation.sdk.core.engine.task.EvaluationTask;

/**
 * Word colours by score, and the text that is sent for scoring.
 */
public class ColorUtils {

    public enum ColorName {
        GREEN(0xFF2E9E44),
        RED(0xFFE0301E),
        BLACK(0xFF333333);

        public final int color;

        ColorName(int color) {
            this.color = color;
        }
    }

    /**
     * The English text with each word that the remark marks as linked ("[2]") joined to the next one by "~",
     * so that the two are scored as one: "turn off the light" with remark "turn[2]" gives "turn~off the light".
     */
    public static String replaceMarks(String english, String remark) {
        if (english == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(english.trim());
        if (remark == null || remark.isEmpty()) {
            return text.toString();
        }
        int from = 0;
        for (String token : remark.split(" ")) {
            if (!token.contains("[2]")) {
                continue;
            }
            String word = token.replace("[1]", "").replace("[2]", "");
            int at = text.indexOf(word, from);
            if (at == -1) {
                continue;
            }
            int end = at + word.length();
            if (end < text.length() && text.charAt(end) == ' ') {
                text.setCharAt(end, '~');
            }
            from = end;
        }
        return text.toString();
    }

    /** A task that records from the microphone. */
    public static EvaluationTask createEvaluationTask(String text) {
        return text == null || text.trim().isEmpty() ? null : new EvaluationTask(text);
    }

    /** A task that scores the recording at path. */
    public static EvaluationTask createEvaluationTask(String text, String path) {
        return new EvaluationTask(text, path);
    }
}
