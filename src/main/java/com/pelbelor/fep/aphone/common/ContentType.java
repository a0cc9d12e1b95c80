package com.pelbelor.fep.aphone.common;

/**
 * What a submitted score belongs to, sent as source_type.
 */
public enum ContentType {
    Emigrated(2),
    Recite(3);

    private final int value;

    ContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
