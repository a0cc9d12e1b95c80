/*
 * Logs the push service's answer to a request that clears the alias: code 0 means it was cleared,
 * and any other code is logged as a warning with its value.
 */
package com.pelbelor.fep.aphone.broadcast;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;
import zhl.common.utils.LogUtil;

/**
 * Logs whether the alias was cleared.
 */
class ClearAliasCallback implements TagAliasCallback {

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        if (responseCode == 0) {
            LogUtil.debug("JPush", "alias cleared");
        } else {
            LogUtil.warn("JPush", "alias not cleared, code " + responseCode);
        }
    }
}
