/*
 * Receives the push service's answer to a request binding one pupil's alias and logs it: code 0 at
 * debug level, any other code as a warning with its value.
 */
package com.pelbelor.fep.aphone.broadcast;

import com.pelbelor.fep.aphone.entity.UserEntity;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;
import zhl.common.utils.LogUtil;

/**
 * Logs whether the pupil's alias was bound.
 */
class AliasCallback implements TagAliasCallback {

    /**
     * Used only to name the pupil's user_id in the log, so it must not be null when gotResult
     * runs.
     */
    private final UserEntity user;

    AliasCallback(UserEntity user) {
        this.user = user;
    }

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        if (responseCode == 0) {
            LogUtil.debug("JPush", "alias bound for " + user.user_id + ": " + alias);
        } else {
            LogUtil.warn("JPush", "alias not bound for " + user.user_id + ", code " + responseCode);
        }
    }
}
