package com.pelbelor.fep.aphone.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The pupil's data kept for the session.
 */
public class UserDataManager {

    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    public static synchronized void clearAll() {
        VALUES.clear();
    }
}
