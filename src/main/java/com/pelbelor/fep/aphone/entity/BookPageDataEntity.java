package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A click region of a book page: its box in page units, its sentence and the sentence's audio.
 */
public class BookPageDataEntity implements Serializable {

    public int id;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public String audio_id;
    public String english_text;
    public String chinese_text;
    public int lesson_id;
    public String last_audio_path;
    public String last_result_json;
    public int last_audio_score;
    public long audio_span_time;
}
