package com.pelbelor.fep.aphone.common;

/**
 * The two volumes of a grade's book; the value is the volume.
 */
public enum Volume {
    VolumeFirst(1, "上册"),
    VolumeSecond(2, "下册");

    private final int value;
    private final String name;

    Volume(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static Volume fromId(int id) {
        return id == 2 ? VolumeSecond : VolumeFirst;
    }
}
