package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * A question, with the pupil's answer once given.
 */
public class QInfoEntity implements Serializable {

    public String question_guid;
    public QUserAnswerEntity user_answer;

    public QUserAnswerEntity getUserAnswer() {
        return user_answer;
    }
}
