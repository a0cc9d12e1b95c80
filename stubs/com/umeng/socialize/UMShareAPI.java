// Stand-in for the Umeng share SDK (not served): hands a share to Android's chooser and reports its outcome.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    static final int REQUEST_SHARE = 0x5348;

    private static final UMShareAPI instance = new UMShareAPI();
    private UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Starts the chooser; the activity's onActivityResult must be handed to onActivityResult. */
    public void share(Activity activity, Intent chooser, UMShareListener listener) {
        if (listener != null) {
            listener.onStart(SHARE_MEDIA.MORE);
        }
        try {
            activity.startActivityForResult(chooser, REQUEST_SHARE);
            pendingListener = listener;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(SHARE_MEDIA.MORE, e);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingListener == null) {
            return;
        }
        UMShareListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(SHARE_MEDIA.MORE);
        } else {
            listener.onCancel(SHARE_MEDIA.MORE);
        }
    }
}
