/*
 * Animates a highlight view's box and a ScrollView's offset as two independent moves. Each move is
 * held in its own field, so a new call or cancel() stops the earlier one first. The region move
 * runs a fraction from 0 to 1 and, on every frame, rewrites the view's FrameLayout margins and
 * size by linear interpolation. The scroll move animates scrollY directly.
 */
package com.pelbelor.fep.aphone.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * Moves and resizes a book page's highlight from one region to another, and scrolls the page.
 */
public class TranslateAnimator {

    private ValueAnimator regionAnimator;
    private ObjectAnimator scrollAnimator;

    /** Moves the view's box from (fromX, fromY, fromWidth, fromHeight) to (toX, toY, toWidth, toHeight). */
    public void animateRegion(final View view, final float fromX, final float fromY, final float fromWidth,
            final float fromHeight, final float toX, final float toY, final float toWidth, final float toHeight,
            Animator.AnimatorListener listener, long duration) {
        // Listeners are dropped before cancelling, so the earlier caller's listener hears neither
        // the cancel nor an end of the replaced move.
        if (regionAnimator != null) {
            regionAnimator.removeAllListeners();
            regionAnimator.cancel();
        }
        regionAnimator = ValueAnimator.ofFloat(0f, 1f);
        regionAnimator.setDuration(duration);
        regionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // The view must sit in a FrameLayout, or this cast fails on the first frame. At f
                // 0.25 with fromX 100 and toX 300, the left margin is 100 + 200 × 0.25 = 150.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.leftMargin = Math.round(fromX + (toX - fromX) * f);
                params.topMargin = Math.round(fromY + (toY - fromY) * f);
                params.width = Math.round(fromWidth + (toWidth - fromWidth) * f);
                params.height = Math.round(fromHeight + (toHeight - fromHeight) * f);
                view.setLayoutParams(params);
            }
        });
        if (listener != null) {
            regionAnimator.addListener(listener);
        }
        regionAnimator.start();
    }

    public void animateScroll(ScrollView view, int fromY, float toY, long duration) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // The target is rounded and clamped at zero, so a toY of -12.6 becomes 0; fromY is used as
        // given.
        scrollAnimator = ObjectAnimator.ofInt(view, "scrollY", fromY, Math.max(0, Math.round(toY)));
        scrollAnimator.setDuration(duration);
        scrollAnimator.start();
    }

    /** Stops both moves where they are, without telling the listener. */
    public void cancel() {
        if (regionAnimator != null) {
            regionAnimator.removeAllListeners();
            regionAnimator.cancel();
        }
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }
}
