package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A grade/volume book and whether it can be chosen (if_able 1) or not (0).
 */
public class BookEnabledEntity implements Serializable {
    public int grade_id;
    public int volume;
    public int if_able;
}
