package com.pelbelor.fep.aphone.constant;

/**
 * Where a set of questions comes from.
 */
public enum PaperSource {
    Homework_Exercise
}
