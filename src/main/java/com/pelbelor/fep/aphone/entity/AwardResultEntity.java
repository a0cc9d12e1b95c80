package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The gold a reward result earned, and the pupil's gold in all.
 */
public class AwardResultEntity implements Serializable {

    public int gold;
    public int total_gold;
}
