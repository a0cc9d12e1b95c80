/*
 * Scene leaderboard payload: ranked BillboardSceneItemEntity rows plus one user's name, uid, audio
 * URLs with span times, beat rate and score.
 */
package com.pelbelor.fep.aphone.entity;

import java.util.ArrayList;
import java.util.List;

public class BillboardSceneEntity{
	public List<BillboardSceneItemEntity> rank_list;
	public String user_name;
	public long uid;
	public ArrayList<String> audio_url;
	public ArrayList<Integer> audio_span_time;
	public String beat_rate;//超越百分比
	public int score;//分数

}
