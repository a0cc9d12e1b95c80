package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The microphone button whose ring shows the volume that the recording reports.
 */
public class RecorderVisulizerView extends RecorderVisulizer {

    public RecorderVisulizerView(Context context) {
        super(context);
    }

    public RecorderVisulizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Eases the ring to the volume (0..100) while recording; otherwise sets it at once. */
    public void setVolume(int volume, boolean recording) {
        if (!recording) {
            reset();
        }
        setVolume(volume);
    }
}
