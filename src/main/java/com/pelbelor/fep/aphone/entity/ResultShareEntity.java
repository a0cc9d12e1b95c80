/*
 * Data for a shared result page: user and lesson details, time string, total score, per-sentence
 * scores, audio and English and Chinese texts, and word_score as nested integer lists.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

public class ResultShareEntity implements Serializable {
    public String user_name;
    public String user_head_url;
    public String lesson_img;
    public String lesson_title;
    public String add_time;
    public List<Integer> sentence_score;
    public int total_score;
    public List<String> audio_url;
    public List<List<Integer>> word_score;
    public List<String> en_text;
    public List<String> ch_text;
}
