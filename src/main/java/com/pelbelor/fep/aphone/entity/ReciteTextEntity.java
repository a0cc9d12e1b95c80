package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A book page that a homework asks to be recited.
 */
public class ReciteTextEntity implements Serializable {

    public int id;
    public String name;
    public int if_finished;
    public int grade_id;
    public int term;
    public int page_id;
}
