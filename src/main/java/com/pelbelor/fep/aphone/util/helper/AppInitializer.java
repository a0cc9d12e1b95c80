package com.pelbelor.fep.aphone.util.helper;

/**
 * Sets up the share platforms before a share; the share stand-in needs no keys.
 */
public class AppInitializer {

    public static void init() {
    }
}
