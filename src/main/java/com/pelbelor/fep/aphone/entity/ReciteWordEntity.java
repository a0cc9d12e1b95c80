package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A word to learn: its text, meaning, part of speech, picture and audio.
 */
public class ReciteWordEntity implements Serializable {

    public String english_text;
    public String chinese_text;
    public String type_name;
    public String image_url;
    public String audio_url;
}
