/*
 * Wraps one horizontal ProgressDialog running from 0 to 100 that the user can't cancel. show makes
 * a new dialog on each call, while setProgress and dismiss do nothing when no dialog is held.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The progress dialog shown while a book page's files download.
 */
public class LoadingDialog {

    private ProgressDialog dialog;

    public void show(Activity activity) {
        // A finishing activity gets no dialog, and the field keeps its previous value.
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载课本资源...");
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
