package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * An earlier score of a paper or a unit's words.
 */
public class PaperScoreHistory implements Serializable {

    public int score;
    public long add_time;
}
