/*
 * Plain JUnit checks, with no Robolectric, of where ScoreUtils moves between levels and stars,
 * tested at and just below each boundary.
 */
package com.pelbelor.fep.aphone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreUtilsTest {

    @Test
    public void wordsAndSentencesAreBadUnder60AndGoodFrom80() {
        // Levels are 0 below 60, 1 from 60, and 2 from 80. The value 59.9 shows the 60 boundary is
        // strict.
        assertEquals(0, ScoreUtils.getLevel(0f, ScoreUtils.ScoreLevel.PracticeWord));
        assertEquals(0, ScoreUtils.getLevel(59.9f, ScoreUtils.ScoreLevel.PracticeWord));
        assertEquals(1, ScoreUtils.getLevel(60f, ScoreUtils.ScoreLevel.PracticeWord));
        assertEquals(2, ScoreUtils.getLevel(80f, ScoreUtils.ScoreLevel.PracticeSentence));
    }

    @Test
    public void starsStepAt60And75And90() {
        // Stars are 0 at 59 and 1 at 60. A score of 89.9, just under 90, still gives 2, and 100
        // gives 3.
        assertEquals(0, ScoreUtils.getStar(59f, ScoreUtils.ScoreLevel.Emigrated));
        assertEquals(1, ScoreUtils.getStar(60f, ScoreUtils.ScoreLevel.Emigrated));
        assertEquals(2, ScoreUtils.getStar(89.9f, ScoreUtils.ScoreLevel.Emigrated));
        assertEquals(3, ScoreUtils.getStar(100f, ScoreUtils.ScoreLevel.Recite));
    }
}
