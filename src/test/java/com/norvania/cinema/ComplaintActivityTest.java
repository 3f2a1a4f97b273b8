/*
 * Signs in as member 10001 and reports member 10002 through ComplaintActivity, checking the result
 * in the server's complaints table. It checks that nothing is sent until a reason is chosen, that
 * the reasons act as a single choice, and which fields the stored row holds.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.view.View;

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
public class ComplaintActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    @Test
    public void reportsAUserWithTheChosenReason() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class)
                .putExtra("membercode", "10002").putExtra("objecttype", "0");
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        View complete = activity.findViewById(R.id.rl_complaint_complete);
        complete.performClick();
        // Without a chosen reason the tap sends nothing; the 300 ms pause gives any request time
        // to arrive before the table is checked for emptiness.
        Thread.sleep(300);
        assertEquals(0, server.store.table("complaints").length());

        activity.findViewById(R.id.rl_one).performClick();
        // Choosing the third reason clears the first reason's check mark, so only one reason is
        // ever selected.
        activity.findViewById(R.id.rl_three).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_one).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_three).getVisibility());
        complete.performClick();
        // The screen finishes after a successful report, and only then are the toast and the row
        // checked.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        JSONObject row = server.store.table("complaints").getJSONObject(0);
        assertEquals("10002", row.getString("complaintCode"));
        assertEquals("10001", row.getString("informant"));
        // The third reason is stored as complaintType 2, the objecttype extra as objectType, and
        // the signed-in member as informant.
        assertEquals("2", row.getString("complaintType"));
        assertEquals("0", row.getString("objectType"));
    }
}
