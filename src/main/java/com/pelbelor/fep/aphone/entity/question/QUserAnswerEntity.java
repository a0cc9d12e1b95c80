package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * The pupil's answer to a question.
 */
public class QUserAnswerEntity implements Serializable {

    public String question_guid;
    public int if_right;
}
