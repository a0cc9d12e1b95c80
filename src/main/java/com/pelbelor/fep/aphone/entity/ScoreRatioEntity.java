package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The ratio that turns a score of one type into gold.
 */
public class ScoreRatioEntity implements Serializable {

    public int type;
    public float ratio;
}
