/*
 * Dismisses the dialog that ClassActivity holds in its dialog field, and does nothing else.
 */
package com.pelbelor.fep.aphone.activity.mclass;

import android.view.View;

/**
 * Closes the offer to join a class.
 */
class ClassDialogCancelListener implements View.OnClickListener {

    private final ClassActivity activity;

    ClassDialogCancelListener(ClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
