/*
 * Stored result for one user's whole lesson, with share_id kept for the share page. It has last
 * and top totals, the last star, and string fields whose plural names mirror
 * SpokenEmSentenceEntity. em_sentence_results carries the per-sentence rows.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class SpokenResultEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    public int lesson_id;
    public int share_id;//sharePage用来标示分享出去的Id,只能用于分享页面标记.
    public int last_score;//整个习题的最后得分
    public int top_score;//整个习题的最高得分
    public int star;//上次star
    public String last_score_jsons;
    public String last_score_paths;
    public String last_score_urls;
    public String top_score_jsons;
    public String top_score_paths;
    public String top_score_urls;
    public String audio_span_times;
    public String top_audio_span_times;

    public List<SpokenEmSentenceEntity> em_sentence_results;

    public SpokenResultEntity() {
    }
}
