package com.pelbelor.fep.aphone.util;

/**
 * Turns scores (0..100) into levels and stars.
 */
public class ScoreUtils {

    public enum ScoreLevel {
        /** Sentence levels: 0 poor (no number shown), 1 fair, 2 good. */
        PracticeSentence(60, 80),
        /** Word levels: 0 bad (red), 1 normal (black), 2 good (green). */
        PracticeWord(60, 80),
        /** Stars of a timed test: 0..3. */
        Emigrated(60, 75, 90),
        /** Stars of a recited text: 0..3. */
        Recite(60, 75, 90);

        final float[] steps;

        ScoreLevel(float... steps) {
            this.steps = steps;
        }
    }

    /** The scoring strictness (0..1) sent along with scores as difficlty_degree. */
    private static final float FACTOR = 1.0F;

    public static int getLevel(float score, ScoreLevel level) {
        int passed = 0;
        for (float step : level.steps) {
            if (score >= step) {
                passed++;
            }
        }
        return passed;
    }

    public static int getStar(float score, ScoreLevel level) {
        return getLevel(score, level);
    }

    public static float getFactor() {
        return FACTOR;
    }
}
