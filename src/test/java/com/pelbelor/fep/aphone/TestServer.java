package com.pelbelor.fep.aphone;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ApiServer;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.PrefUtils;

/**
 * Starts the replacement API server in-process and points the app's server setting at it.
 */
public class TestServer {

    private static ApiServer server;

    public static ApiServer start() {
        server = ApiServer.start(0);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "server_url", server.url());
        return server;
    }

    public static ApiServer get() {
        return server;
    }

    /** Makes the pupil a member until tomorrow, in the server's state alone: nothing in the app makes one. */
    public static void member() {
        JsonObject member = new JsonObject();
        member.addProperty("member_type", 1);
        member.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
        server.state().getAsJsonObject("user").add("memberInfo", member);
    }

    public static void stop() {
        RequestManager.clear();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
