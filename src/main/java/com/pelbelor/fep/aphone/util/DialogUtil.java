package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.view.View;

import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;

import zhl.common.utils.HashUtils;
import zhl.common.utils.ObjectUtils;

public class DialogUtil {

    /** Shows a confirm/cancel dialog with the message; the listeners close it themselves. */
    public static ConfirmDialog showConfirmDialog(Context context, String message,
            View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(message)
                .setNegativeButton(context.getString(R.string.widget_cancel), cancelListener)
                .setPositiveButton(context.getString(R.string.widget_confirm), confirmListener)
                .show();
        return dialog;
    }

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    /** The password as the server expects it: its hex MD5. */
    public static String encodePassword(String password) {
        return HashUtils.hash(password == null ? "" : password);
    }
}
