/*
 * Dismisses ClassActivity's dialog first and then opens the class search screen, so the dialog is
 * already gone when the pupil comes back.
 */
package com.pelbelor.fep.aphone.activity.mclass;

import android.view.View;

import com.pelbelor.fep.aphone.activity.me.ChooseClassActivity;

/**
 * Takes a pupil with no class to joining one.
 */
class ClassDialogConfirmListener implements View.OnClickListener {

    private final ClassActivity activity;

    ClassDialogConfirmListener(ClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        ChooseClassActivity.start(activity);
    }
}
