package com.pelbelor.fep.aphone.common;

import com.pelbelor.fep.aphone.OwnApplication;

import java.io.File;

/**
 * Where the app keeps its files. Every directory ends with a separator.
 */
public class AudioFileUtils {

    public static String getRootDir() {
        return dir("record");
    }

    public static String getRecordDir() {
        return dir("practice");
    }

    /** PCM recordings of a timed test, waiting to be scored. */
    public static String getAudioDir() {
        return dir("pcm");
    }

    /** Scored recordings of a timed test. */
    public static String getTempDir() {
        return dir("temp");
    }

    public static String getAudioPath(String audioId) {
        return dir("audio") + audioId;
    }

    public static String getStandardAudioPath(long audioId) {
        return getAudioPath(String.valueOf(audioId));
    }

    public static String getImagePath(String image) {
        return dir("image") + image;
    }

    private static String dir(String name) {
        File dir = new File(OwnApplication.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
