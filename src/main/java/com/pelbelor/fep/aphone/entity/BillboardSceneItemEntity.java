/*
 * One serializable scene leaderboard row: score, sort position, user, audio URLs and span times,
 * scene_id, praise count and the if_has_praise flag.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

public class BillboardSceneItemEntity implements Serializable{
	public int score;
	public String image_url;
	public String test_time_str;
	public String user_name;
	public List<String> audio_url;
	public List<Integer> audio_span_time;
	public int sort;
	public long uid;
	public int id;//DB_Id
	public int scene_id;
	public int praise_count;
	public int if_has_praise;
}
