package com.solletor.camera;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.ContentServer;

/**
 * The content server's stand-in for tests, and waiting on the main looper for its answers.
 */
public final class Served {

    private static ContentServer server;

    /**
     * Starts the server once on a free port and points the app's hosts at it, as a proxy.
     */
    public static synchronized void start() throws Exception {
        if (server == null) {
            server = ContentServer.start(0, new File("stubs/server/data"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
