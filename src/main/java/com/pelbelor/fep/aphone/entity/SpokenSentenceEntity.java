/*
 * Stored sentence of a lesson for one user: texts, avatar, standard audio URL and id, and the
 * user's last recording path, URL, score, span time and result JSON.
 */
package com.pelbelor.fep.aphone.entity;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SpokenSentenceEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    public int lesson_id;
    public int sentence_id;
    public String english_text;
    public String chinese_text;
    public String avatar_url;
    public String standard_audio_url;
    public String last_audio_url;
    public String last_audio_path;

    public String yun_audio_json;

    public String yun_audio_id;
    public int last_score;
    public long standard_audio_id;
    public int last_audio_span_time;//录音的时长
    public String remark_text;
    /**
     * Gson maps the JSON key last_yun_json to this field, so JSON uses that name while Java code
     * uses last_result_json.
     */
    @SerializedName("last_yun_json")
    public String last_result_json;
}
