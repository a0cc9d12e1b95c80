/*
 * Stored result for one user's whole scene: last and top total scores and the last star. Its
 * string fields use the plural names of the singular fields in SceneEmSentenceEntity, and
 * em_sentence_results holds the per-sentence rows.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

public class SceneResultEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    public int scene_id;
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

    public List<SceneEmSentenceEntity> em_sentence_results;

    public SceneResultEntity() {
    }
}
