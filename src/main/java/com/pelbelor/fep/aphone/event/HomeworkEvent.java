/*
 * Pairs a homework id with the part named by its type. Each of the three constructors fills just
 * one payload (a score, a ReadTextEntity or a ReciteTextEntity) and leaves the other two at 0 or
 * null, so a receiver reads the field that matches the constructor used.
 */
package com.pelbelor.fep.aphone.event;

import com.pelbelor.fep.aphone.entity.ReadTextEntity;
import com.pelbelor.fep.aphone.entity.ReciteTextEntity;

/** Posted when a part of a homework is done, so the homework list can mark it. */
public class HomeworkEvent {

    public enum HomeworkEventType {
        Homework_words, Homework_exercise, Homework_read, Homework_recite, Homework_write
    }

    public HomeworkEventType type;
    public int homeworkId;
    public int score;
    public ReadTextEntity readText;
    public ReciteTextEntity reciteText;

    public HomeworkEvent(HomeworkEventType type, int homeworkId, int score) {
        this.type = type;
        this.homeworkId = homeworkId;
        this.score = score;
    }

    public HomeworkEvent(HomeworkEventType type, int homeworkId, ReadTextEntity readText) {
        this.type = type;
        this.homeworkId = homeworkId;
        this.readText = readText;
    }

    public HomeworkEvent(HomeworkEventType type, int homeworkId, ReciteTextEntity reciteText) {
        this.type = type;
        this.homeworkId = homeworkId;
        this.reciteText = reciteText;
    }
}
