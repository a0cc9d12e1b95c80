/*
 * Keeps one static map for the whole process; clearAll empties it while holding the class lock.
 */
package com.pelbelor.fep.aphone.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept locally for the session.
 */
public class LocalCacheManager {

    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    public static synchronized void clearAll() {
        VALUES.clear();
    }
}
