/*
 * Maps each grade_id to the grade's Chinese display name.
 */
package com.pelbelor.fep.aphone.common;

/**
 * The grades that have books; the value is the grade_id.
 */
public enum Grade {
    GradeThree(3, "三年级"),
    GradeFour(4, "四年级"),
    GradeFive(5, "五年级"),
    GradeSix(6, "六年级");

    private final int value;
    private final String name;

    Grade(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Searches the four grades in order. An unknown id such as 0 or 7 falls back to GradeThree
     * instead of returning null.
     */
    public static Grade fromId(int id) {
        for (Grade grade : values()) {
            if (grade.value == id) {
                return grade;
            }
        }
        return GradeThree;
    }
}
