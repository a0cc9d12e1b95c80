/*
 * Carries the position of a selected page, set once by the constructor.
 */
package com.pelbelor.fep.aphone.event;

public class PageSelectEvent {

    public int position;

    public PageSelectEvent(int position) {
        this.position = position;
    }
}
