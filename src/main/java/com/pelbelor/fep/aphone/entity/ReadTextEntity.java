package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A book page that a homework asks to be read aloud read_count times ("3遍").
 */
public class ReadTextEntity implements Serializable {

    public int id;
    public String name;
    public String read_count;
    public int if_finished;
    public int grade_id;
    public int term;
    public int page_id;
}
