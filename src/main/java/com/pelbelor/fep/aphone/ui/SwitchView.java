/*
 * Draws a pill-shaped on/off switch and turns taps into state changes. The painted state changes
 * only through setOpened, which stores the flag and triggers a redraw. A tap either toggles the
 * switch itself or, when a listener is set, only tells the listener which way the user wants it to
 * go.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch; a tap asks the listener to open or close it, and the listener sets the new state.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onOpened(View v);

        void onClosed(View v);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the switch flips itself. With a listener the state stays as it
                // is until the listener calls setOpened, so a listener that does nothing leaves
                // the switch unchanged.
                if (listener == null) {
                    setOpened(!opened);
                } else if (opened) {
                    listener.onClosed(SwitchView.this);
                } else {
                    listener.onOpened(SwitchView.this);
                }
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both ends of the track are half circles of half the height. For a 100x40 view, the thumb
        // of radius 17 is centred at x 20 when closed and at x 80 when opened.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(opened ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(opened ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
