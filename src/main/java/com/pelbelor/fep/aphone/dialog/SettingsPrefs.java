package com.pelbelor.fep.aphone.dialog;

import android.content.Context;

import zhl.common.utils.PrefUtils;

/**
 * The settings the pupil chooses: the tip shown before using mobile data instead of Wi-Fi.
 */
public class SettingsPrefs {

    private static final String KEY_WIFI_TIP = "KEY_WIFI_TIP";

    public static boolean isWifiTipEnabled(Context context) {
        return PrefUtils.getBoolean(context, KEY_WIFI_TIP, true);
    }

    public static void setWifiTipEnabled(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, KEY_WIFI_TIP, enabled);
    }
}
