package com.zendanix.doit;

import com.sm.lib.request.HttpClientProvider;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend replacement (stubs/backend/BackendServer) for tests: one server per JVM (per
 * Robolectric sandbox class loader) on a free loopback port. Call {@link #start()} in @Before; seed
 * and read its store through the returned server (see BackendServer's javadoc). Data stays
 * between tests, so each test uses its own phone numbers / habits.
 */
public class TestBackend {
    private static BackendServer server;

    /** Starts the server once and (re)sets the "sm.server" property to it; returns it. */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = new BackendServer().start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Idles the main looper every 10 ms until cond holds; AssertionError after about 5 s. */
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 5 s");
    }
}
