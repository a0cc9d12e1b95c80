/*
 * Carries one PaperEntity: its source, business id, score and time taken.
 */
package com.pelbelor.fep.aphone.event;

import com.pelbelor.fep.aphone.entity.question.PaperEntity;

public class PaperEvent {

    public PaperEntity paper;

    public PaperEvent(PaperEntity paper) {
        this.paper = paper;
    }
}
