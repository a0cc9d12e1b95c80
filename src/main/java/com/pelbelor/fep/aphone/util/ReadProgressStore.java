package com.pelbelor.fep.aphone.util;

import android.content.Context;

import zhl.common.utils.PrefUtils;

/**
 * Keeps small values across runs: the round of a homework reading, and strings by key.
 */
public class ReadProgressStore {

    public static int get(Context context, String key, int defValue) {
        return PrefUtils.getInt(context, key, defValue);
    }

    public static void save(Context context, String key, int value) {
        PrefUtils.putInt(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefUtils.putString(context, key, value);
    }
}
