package com.norvania.cinema;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import cinemaserver.CinemaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tests' helper: the stand-in server, waiting for Volley's replies on the main looper. */
public final class TestSupport {
    private static CinemaServer server;

    private TestSupport() {
    }

    /** Starts a fresh stand-in server on the port that http_url names (stopping the previous one). */
    public static CinemaServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        for (int i = 0; ; i++) {
            try {
                server = CinemaServer.start(CinemaServer.PORT);
                return server;
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Runs the main looper until the condition holds (the replies of the stand-in server arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
