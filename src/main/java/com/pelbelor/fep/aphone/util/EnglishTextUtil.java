package com.pelbelor.fep.aphone.util;

/**
 * English sentences as they are spoken.
 */
public class EnglishTextUtil {

    /** The words of the text, without punctuation, one space apart: "Hello, I'm Mike." gives "Hello I'm Mike". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{L}\\p{N}'~\\s]", " ").trim().replaceAll("\\s+", " ");
    }
}
