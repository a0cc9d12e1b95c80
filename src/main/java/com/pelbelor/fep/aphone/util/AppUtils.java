/*
 * Reads this app's own package info to give its version name and code, and exposes the external
 * storage root and a toast helper.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import zhl.common.utils.ObjectUtils;

/**
 * The installed version and the storage root of the app's files.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void showToast(Context context, String text) {
        ObjectUtils.showToast(context, text);
    }

    /**
     * Looks up the app's own package with no extra flags. NameNotFoundException yields null, which
     * the getters turn into an empty name or a code of 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
