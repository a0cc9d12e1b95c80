/*
 * Stored sentence of a scene for one user: English and Chinese text, avatar, standard audio URL
 * and numeric id, and the user's last recording path, URL, score, span time and result JSON.
 * yun_audio_id is a string.
 */
package com.pelbelor.fep.aphone.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class SpokenSceneSentenceEntity implements Serializable {
    @Id
    public int _id;
    public long uid;
    public int scene_id;
    public int sentence_id;
    public String english_text;
    public String chinese_text;
    public String avatar_url;
    public String standard_audio_url;
    public String last_audio_url;
    public String last_audio_path;
    public String yun_audio_json;
    public long standard_audio_id;
    public String yun_audio_id;//顺便被录音用的id
    public int last_score;
    public int last_audio_span_time;//录音的时长
    public String remark_text;
    public String last_result_json;
}
