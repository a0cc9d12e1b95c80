/*
 * Small file helpers that treat a null or empty path as nothing to do. clean empties one directory
 * level, while deleteFile and fileExists return false for such a path.
 */
package com.pelbelor.fep.aphone.util;

import android.text.TextUtils;

import java.io.File;

public class CacheCleaner {

    /** Deletes the files right inside the directory; its subdirectories stay. */
    public static void clean(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is missing or is not a directory, leaving nothing to
        // clean.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
