package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A test paper of a grade and volume, with the pupil's score (-1 before it is taken).
 */
public class PaperTestEntity implements Serializable {

    public int paper_id;
    public String name;
    public int score;
}
