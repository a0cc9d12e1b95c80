package com.pelbelor.fep.aphone.entity.question;

import com.pelbelor.fep.aphone.constant.PaperSource;

import java.io.Serializable;

/**
 * A set of questions to answer: where it comes from, the id of what it belongs to, the score and the time taken.
 */
public class PaperEntity implements Serializable {

    public PaperSource source;
    public int business_id;
    public int score;
    public int take_time;

    public PaperEntity(PaperSource source, int business_id, int score) {
        this.source = source;
        this.business_id = business_id;
        this.score = score;
    }
}
