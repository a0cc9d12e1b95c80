package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A class that a pupil can apply to join.
 */
public class ClassInfoEntity implements Serializable {

    public int class_id;
    public String class_name;
    public String school_name;
    public String teacher_name;
}
