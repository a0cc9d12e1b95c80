/*
 * Shows a large number counting down from 3, one step per second, driven by a Runnable posted on a
 * main-looper Handler. start resets the count, shows the dialog, calls onCountDownStart and
 * schedules the first tick. Each tick lowers the count and then either reschedules itself or
 * dismisses the dialog and calls onCountDownFinish. Every dismiss, stop included, removes the
 * pending tick, so the count halts without the finish callback.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Counts 3, 2, 1 over the screen, then goes away and tells its callback.
 */
public class CountDownDialog extends Dialog {

    public interface CountDownCallback {
        void onCountDownStart();

        void onCountDownFinish();
    }

    private static final int SECONDS = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView countView;
    private CountDownCallback callback;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Trace: start shows 3, the next two ticks show 2 and then 1, and the third tick
            // reaches 0 and finishes about 3 seconds after start.
            left--;
            if (left > 0) {
                countView.setText(String.valueOf(left));
                handler.postDelayed(this, 1000);
            } else {
                // Calls Dialog's own dismiss directly. This tick is the one running, so there is
                // nothing pending to remove.
                CountDownDialog.super.dismiss();
                if (callback != null) {
                    callback.onCountDownFinish();
                }
            }
        }
    };

    public CountDownDialog(Context context, int theme) {
        super(context, theme);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setTextSize(96);
        countView.setTextColor(Color.WHITE);
        setContentView(countView);
        setCancelable(false);
    }

    public CountDownDialog(Context context, int theme, int backgroundResId) {
        this(context, theme);
        countView.setBackgroundResource(backgroundResId);
    }

    public void setListener(CountDownCallback callback) {
        this.callback = callback;
    }

    /** Shows the dialog and counts from the start. */
    public void start() {
        // Removing any pending tick first keeps a restart from running two counts at once.
        handler.removeCallbacks(tick);
        left = SECONDS;
        countView.setText(String.valueOf(left));
        show();
        if (callback != null) {
            callback.onCountDownStart();
        }
        handler.postDelayed(tick, 1000);
    }

    /** Ends the count with no callback. */
    public void stop() {
        dismiss();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(tick);
        super.dismiss();
    }
}
