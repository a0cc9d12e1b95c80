package com.pelbelor.fep.aphone.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers kept in memory for the session.
 */
public class MemoryCache {

    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    public static synchronized void clear() {
        VALUES.clear();
    }
}
