package com.pelbelor.fep.aphone.entity;

import java.util.List;

/**
 * A scoring result: one line per sentence, scores 0..100.
 */
public class PCResult {
    public List<PCLine> lines;
}
