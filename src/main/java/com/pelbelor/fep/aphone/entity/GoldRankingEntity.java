package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A pupil of the class ranking; gold_value is in hundredths of a coin.
 */
public class GoldRankingEntity implements Serializable {
    public String user_name;
    public String image_url;
    public int gold_value;
}
