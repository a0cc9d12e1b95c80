/*
 * One serializable leaderboard row for a lesson: score, sort position, user and school, audio URLs
 * and span times, praise count and the if_has_praise flag.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;
import java.util.List;

public class BillboardItemEntity implements Serializable{
	public int score;
	public String image_url;
	public String test_time_str;
	public String user_name;
	public String school_name;
	public List<String> audio_url;
	public List<Integer> audio_span_time;
	public int sort;
	public long uid;
	public int id;//DB_Id
	public int lesson_id;
	public int praise_count;
	public int if_has_praise;
}
