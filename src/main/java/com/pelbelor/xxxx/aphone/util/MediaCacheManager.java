/*
 * Builds local storage paths for cached images, audio and database files under the storage root,
 * and keeps a running byte total of cached media. The total is written to shared preferences on
 * every change and reloaded from there when the in-memory value is zero.
 */
package com.pelbelor.xxxx.aphone.util;

import zhl.common.oauth.OauthApplicationLike;
import zhl.common.utils.StorageUtil;

public class MediaCacheManager {
    private static long cachedSize = 0;

    /**
     * Takes the text after the last slash and drops the last dot and what follows, e.g.
     * "a/b/pic.v1.jpg" gives "pic.v1"; a name with no dot is returned whole.
     */
    public static String getFileBaseName(String url) {
        String urlName = url.substring(url.lastIndexOf("/") + 1);
        int suffixIndex = urlName.lastIndexOf(".");
        if (suffixIndex != -1) {
            return urlName.substring(0, suffixIndex);
        }
        return urlName;
    }

    public static String getImageUrl(String url) {
        return StorageUtil.getRootPath() + "/mjyyfep/tsd/image/" + getFileBaseName(url);
    }

    public static String getImageUrlByName(String imageName) {
        return StorageUtil.getRootPath() + "/mjyyfep/tsd/image/" + imageName;
    }

    public static String getAudioUrl(int audioId) {
        return StorageUtil.getRootPath() + "/mjyyfep/tsd/audio/" + audioId;
    }
    public static String getDbUrl(int dbId){
        return StorageUtil.getRootPath() + "/mjyyfep/tsd/db/" + dbId;
    }

    public static void addCacheSize(long size){
        cachedSize += size;
        saveCacheSize(cachedSize);
    }

    public static void reduceCacheSize(long size){
        cachedSize -= size;
        // Clamps at zero so that subtracting more than was added cannot leave a negative total.
        if(cachedSize < 0){
            cachedSize = 0;
        }
        saveCacheSize(cachedSize);
    }

    public static void resetCacheSize(){
        cachedSize = 0;
        saveCacheSize(cachedSize);
    }

    private static void saveCacheSize(long cache){
        SharedPrefsUtil.putLong(OauthApplicationLike.getOauthApplicationContext(), "video_cache_size", cache);
    }

    public static long getCacheSize(){
        // Zero doubles as "not loaded yet", so a zero total is reread from preferences on each
        // call.
        if(cachedSize == 0){
            cachedSize = SharedPrefsUtil.getLong(OauthApplicationLike.getOauthApplicationContext(), "video_cache_size", 0L);
        }
        return cachedSize;
    }
}
