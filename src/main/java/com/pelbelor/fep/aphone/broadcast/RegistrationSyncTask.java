/*
 * When run, sends the pupil's id and the registration id to the server through SubmitPushToke. The
 * registration id is read from the shared static MyJpushReceiver.registrationId at that moment. An
 * HttpException is logged and not rethrown, so the task ends without an error.
 */
package com.pelbelor.fep.aphone.broadcast;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.poc.SubmitPushToke;

import zhl.common.utils.LogUtil;

/**
 * Tells the server the pupil's push registration id.
 */
class RegistrationSyncTask implements Runnable {

    private final Context context;
    private final UserEntity user;

    RegistrationSyncTask(Context context, UserEntity user) {
        this.context = context;
        this.user = user;
    }

    @Override
    public void run() {
        // Sends nothing when there is no pupil, the pupil's id is 0, or no registration id is
        // known yet.
        if (user == null || user.user_id == 0 || TextUtils.isEmpty(MyJpushReceiver.registrationId)) {
            return;
        }
        try {
            SubmitPushToke.submitPushToken(context, user.user_id, MyJpushReceiver.registrationId);
        } catch (HttpException e) {
            LogUtil.error("JPush", "push token not sent: " + e.getMessage());
        }
    }
}
