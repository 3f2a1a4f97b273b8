/*
 * Checks that the feedback screen refuses an empty text and stores a filled one on the test
 * server. The server is started and a signed-in member is put in the app cache before each test.
 * The test then compares the screen's toasts with the rows in the server's feedback table.
 */
package com.norvania.cinema;

import android.widget.Button;
import android.widget.EditText;

import com.norvania.cinema.tool.ACache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cinemaserver.CinemaServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Puts a login result into ACache with a member id and code, so the screen runs as signed
        // in without a real login. The memberId here is what the stored feedback row is later
        // checked against.
        ACache.get(RuntimeEnvironment.getApplication()).put("loginResult", new JSONObject().put("memberId", "1").put("memberCode", "10001"));
    }

    @Test
    public void sendsFeedbackAndRefusesAnEmptyText() throws Exception {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        Button send = (Button) activity.findViewById(R.id.btn_feedback);
        // Nothing has been typed yet, so this click must show only the refusal toast and leave the
        // feedback table with zero rows.
        send.performClick();
        assertEquals("意见反馈内容不得为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.table("feedback").length());

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("  座位太挤  ");
        send.performClick();
        TestSupport.waitFor(() -> server.store.table("feedback").length() == 1);
        // The text was typed with spaces on both sides, so a stored content without them shows
        // that the screen trims the text before sending.
        assertEquals("座位太挤", server.store.table("feedback").getJSONObject(0).getString("content"));
        assertEquals("1", server.store.table("feedback").getJSONObject(0).getString("memberId"));
    }
}
