package com.pelbelor.fep.aphone.ui;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Shows a mark in place of one character of a text.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
