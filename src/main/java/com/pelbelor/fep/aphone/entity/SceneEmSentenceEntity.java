/*
 * Stored row for one user's attempt at one sentence of a scene, keyed by uid, scene_id and
 * sentence_id. It holds the last and top attempts, each as score JSON, local path, remote URL and
 * audio span time.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SceneEmSentenceEntity implements Serializable {
    /**
     * The xUtils Id annotation marks _id as the table's primary key.
     */
    @Id
    public int _id;
    public long uid;
    public int scene_id;
    public int sentence_id;
    public String last_score_json;
    public String last_score_path;
    public String last_score_url;
    public String top_score_json;
    public String top_score_path;
    public String top_score_url;
    public int last_audio_span_time;
    public int top_audio_span_time;
}
