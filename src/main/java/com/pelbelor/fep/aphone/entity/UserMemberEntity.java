/*
 * Holds a membership type and its end, both as a number and as date text.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The pupil's membership.
 */
public class UserMemberEntity implements Serializable {

    public int member_type;
    public long end_time;
    public String end_date;
}
