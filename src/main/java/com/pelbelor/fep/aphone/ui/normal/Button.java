/*
 * Drop-in subclass of the platform Button that adds no behaviour; each constructor passes its
 * arguments unchanged to the matching super constructor.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
