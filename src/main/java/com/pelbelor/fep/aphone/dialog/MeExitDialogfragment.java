/*
 * A DialogFragment whose dialog is a ConfirmDialog asking whether to log out. The cancel button
 * only closes it. The confirm button closes it and then posts an AccountEvent of type LOGIN_OUT on
 * the default EventBus.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;

import de.greenrobot.event.EventBus;

/**
 * Asks before logging out; confirming posts LOGIN_OUT.
 */
public class MeExitDialogfragment extends DialogFragment {

    public static MeExitDialogfragment newInstance() {
        return new MeExitDialogfragment();
    }

    public void show(Activity activity) {
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        show(((FragmentActivity) activity).getSupportFragmentManager(), "me_exit");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("确定要退出登录吗？")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the event is posted, so it is already
                        // closing when subscribers get the event.
                        dismiss();
                        EventBus.getDefault().post(new AccountEvent(AccountEvent.Type.LOGIN_OUT));
                    }
                });
        return dialog;
    }
}
