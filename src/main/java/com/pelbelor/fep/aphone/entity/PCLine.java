/*
 * One scored line of a PCResult: its score and its scored words.
 */
package com.pelbelor.fep.aphone.entity;

import java.util.List;

public class PCLine {
    public double score;
    public List<PCWord> words;
}
