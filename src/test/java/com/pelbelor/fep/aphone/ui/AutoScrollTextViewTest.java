/*
 * Robolectric tests of AutoScrollTextView, built from attribute sets made with
 * Robolectric.buildAttributeSet. The first test drives the main looper by hand. idle() runs
 * pending work, and idleFor moves the clock forward so a timed scroll fires. Taps on the current
 * view are recorded as the indexes the listener reports. The second test reads the text size of
 * the view's first TextView child under the xhdpi qualifier.
 */
package com.pelbelor.fep.aphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollTextViewTest {

    @Test
    public void cyclesItsTextsAtTheIntervalOfItsAttributeAndReportsTaps() {
        // An interval of 500 lets each idleFor(500 ms) below run exactly one timed scroll.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.autoScrollInterval, "500").build();
        AutoScrollTextView view = new AutoScrollTextView(RuntimeEnvironment.getApplication(), attrs);
        List<Integer> taps = new ArrayList<Integer>();
        // The listener gets an Integer index, which is appended to taps.
        view.setOnItemClickListener(taps::add);
        view.setTextList(new ArrayList<String>(Arrays.asList("一", "二")));
        view.scrollNext();
        shadowOf(Looper.getMainLooper()).idle();
        view.getCurrentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Joining both children's text means the check does not depend on which child now holds
        // the second text.
        assertTrue(texts(view).contains("二"));
        view.getCurrentView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.getCurrentView().performClick();
        view.scrollPrevious();
        shadowOf(Looper.getMainLooper()).idle();
        view.getCurrentView().performClick();
        // The taps trace as follows: 0 after scrollNext, 1 after the first interval, 0 again after
        // the second interval because two texts wrap around, and 1 after scrollPrevious.
        assertEquals(Arrays.asList(0, 1, 0, 1), taps);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizeFromItsAttributeIsDrawnAtThatSize() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.autoScrollTextSize, "20sp").build();
        AutoScrollTextView view = new AutoScrollTextView(RuntimeEnvironment.getApplication(), attrs);
        // At xhdpi the density is 2, so 20sp comes out as 40 px at the default font scale.
        assertEquals(40f, ((TextView) view.getChildAt(0)).getTextSize(), 0.01f);
        AutoScrollTextView plain = new AutoScrollTextView(RuntimeEnvironment.getApplication(), null);
        // With no attributes the view falls back to 35 px at the same density.
        assertEquals(35f, ((TextView) plain.getChildAt(0)).getTextSize(), 0.01f);
    }

    private static String texts(AutoScrollTextView view) {
        // Shows both children's text joined by "|".
        return ((TextView) view.getChildAt(0)).getText() + "|" + ((TextView) view.getChildAt(1)).getText();
    }
}
