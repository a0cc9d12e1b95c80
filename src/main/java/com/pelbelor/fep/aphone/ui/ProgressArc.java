/*
 * Draws an optional drawable inset inside the view and, when style is 0, a stroked arc whose sweep
 * is progress times 360 degrees. The setters convert dp to pixels, store the value and invalidate.
 * onDraw rebuilds all geometry from those fields on every frame. setProgress clamps its value and
 * then either sets it at once or animates it over 300 ms, cancelling any running animation first.
 */
package com.pelbelor.fep.aphone.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button: an icon (or colour) inside, and an arc round it that shows a progress 0..1 clockwise from the
 * top. Style 0 draws the arc, -1 only the icon.
 */
public class ProgressArc extends View {

    /**
     * Paint for the arc alone; its colour starts as orange from the constructor and changes only
     * through setProgressColor.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Arc bounds reused and refilled by each onDraw, so drawing allocates no new RectF.
     */
    private final RectF rect = new RectF();
    private Drawable foreground;
    /**
     * Last loaded resource id, so setting the same id again skips the reload and redraw; it starts
     * at 0.
     */
    private int foregroundResId;
    /**
     * Stroke width in pixels; onDraw also uses it to inset the icon away from the arc.
     */
    private float lineWidth;
    /**
     * Gap in pixels between the arc's stroke and the icon's bounds.
     */
    private int interval;
    /**
     * This view's own padding in pixels; onDraw reads these fields, not the View padding.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    /**
     * Defaults to 0, so the arc is drawn unless setStyle picks another value.
     */
    private int style;
    /**
     * Fraction from 0 to 1 that onDraw reads; the animator rewrites it on every animation frame.
     */
    private float progress;
    /**
     * Running animation kept so the next setProgress can cancel it; it is null when none has been
     * started.
     */
    private ValueAnimator animator;

    public ProgressArc(Context context) {
        this(context, null);
    }

    public ProgressArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xFF, 0x6C, 0x00));
        // Default stroke of 2 dp; at density 2.5 it is 2 × 2.5 + 0.5 = 5.5, truncated to 5 px.
        lineWidth = dp(2);
    }

    /**
     * Rounds by adding 0.5 before the int cast: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
     * px.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setForegroundResource(int resId) {
        // Because the field starts at 0, a first call with 0 loads nothing.
        if (foregroundResId != resId) {
            foregroundResId = resId;
            foreground = getResources().getDrawable(resId);
            invalidate();
        }
    }

    public void setLineWidthDP(int width) {
        lineWidth = dp(width);
        invalidate();
    }

    /** The gap between the arc and the icon. */
    public void setIntervalDP(int value) {
        interval = dp(value);
        invalidate();
    }

    public void setPaddingDP(int left, int top, int right, int bottom) {
        paddingLeft = dp(left);
        paddingTop = dp(top);
        paddingRight = dp(right);
        paddingBottom = dp(bottom);
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Clamps the target to 0..1; with animate false it sets progress and redraws at once.
     */
    public void setProgress(float value, boolean animate) {
        // Cancelled first so an older animation cannot keep overwriting progress after this call.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Example: 1.4 becomes 1 and -0.2 becomes 0.
        value = Math.max(0, Math.min(1, value));
        if (!animate) {
            progress = value;
            invalidate();
            return;
        }
        // Starts from the current progress, which may be midway through a cancelled animation, so
        // a new target continues from where the arc is drawn.
        animator = ValueAnimator.ofFloat(progress, value);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat animators deliver a Float, so the cast holds; each frame triggers a
                // redraw.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = lineWidth / 2;
        rect.set(paddingLeft + half, paddingTop + half, getWidth() - paddingRight - half,
                getHeight() - paddingBottom - half);
        // The icon is drawn before the arc, so the arc paints over it where they overlap.
        if (foreground != null) {
            int inset = (int) (lineWidth + interval);
            foreground.setBounds((int) rect.left + inset - (int) half, (int) rect.top + inset - (int) half,
                    (int) rect.right - inset + (int) half, (int) rect.bottom - inset + (int) half);
            foreground.draw(canvas);
        }
        // At progress 0 nothing is drawn. Start angle -90 is 12 o'clock, so progress 0.25 sweeps
        // 90 degrees clockwise to 3 o'clock. Passing false leaves out the lines to the centre.
        if (style == 0 && progress > 0) {
            // Set on every draw so a width changed by setLineWidthDP takes effect without the
            // setter touching paint.
            paint.setStrokeWidth(lineWidth);
            canvas.drawArc(rect, -90, 360 * progress, false, paint);
        }
    }
}
