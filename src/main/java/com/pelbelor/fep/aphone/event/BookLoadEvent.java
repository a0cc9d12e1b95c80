/*
 * Reports the book load for one grade, term and volume: a state of LOADING, FAILURE or SUCCESS and
 * a progress number, all set by the single constructor.
 */
package com.pelbelor.fep.aphone.event;

public class BookLoadEvent {

    public enum BookLoadEventState {
        LOADING, FAILURE, SUCCESS
    }

    public int gradeId;
    public int term;
    public int volume;
    public BookLoadEventState state;
    public int progress;

    public BookLoadEvent(int gradeId, int term, int volume, BookLoadEventState state, int progress) {
        this.gradeId = gradeId;
        this.term = term;
        this.volume = volume;
        this.state = state;
        this.progress = progress;
    }
}
