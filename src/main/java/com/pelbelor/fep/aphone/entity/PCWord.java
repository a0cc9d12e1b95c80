package com.pelbelor.fep.aphone.entity;

/**
 * One scored word; type 1 and 2 are words, begin and end are seconds into the recording.
 */
public class PCWord {
    public String text;
    public double score;
    public int type;
    public double begin;
    public double end;
    public String StressOfSent;
}
