package com.norvania.cinema;

import android.os.Looper;
import android.widget.EditText;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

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

    /** Signs a member in through LoginActivity with phone and password, as the member would. */
    public static void signIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.login_enter).performClick();
        waitFor(() -> login.isFinishing());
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
