/*
 * Serializable record with an integer id and three single-letter string fields.
 */
package com.pelbelor.fep.aphone.util.select;

import java.io.Serializable;

/**
 * 保存的城市信息
 * 
 */
public class DistanceEntity implements Serializable {

	public static final String NullCode = "000000";

	public String c;
	public int distanceId;
	public String n;
	public String p;
}
