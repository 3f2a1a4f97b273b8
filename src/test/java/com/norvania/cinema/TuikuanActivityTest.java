/*
 * Drives the refund screen under Robolectric against a local cinema server that is seeded with
 * order T0001, opening the screen with that code and an amount of 70. setUp keeps the stored order
 * object itself, so its ticketState reflects whatever the server has written. The single test
 * checks two refusals in turn: submitting with no reason chosen, then submitting with a reason
 * when the showing starts within the hour. After each refusal the ticket state must still be 0.
 */
package com.norvania.cinema;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cinemaserver.CinemaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TuikuanActivityTest {
    private CinemaServer server;
    private JSONObject order;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        order = server.store.find("ticketOrders", "orderCode", "T0001");
    }

    private TuikuanActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuikuanActivity.class)
                .putExtra("ordercode", "T0001").putExtra("ordermoney", "70");
        return Robolectric.buildActivity(TuikuanActivity.class, intent).setup().get();
    }

    @Test
    public void sendsNothingWithoutAReasonAndShowsTheRefundWindowRefusal() throws Exception {
        TuikuanActivity activity = open();
        activity.findViewById(R.id.btn_tuipiao).performClick();
        assertEquals("请选择退票理由", ShadowToast.getTextOfLatestToast());
        // The pause gives any request the tap might have sent time to reach the server before the
        // state is read.
        Thread.sleep(300);
        assertEquals(0, order.getInt("ticketState"));

        // This moves the order's showing to 1,800,000 ms (30 minutes) from now, which is inside
        // the one-hour window that the refusal toast names.
        server.store.find("plans", "priceId", order.getString("priceId")).put("startTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1800000L)));
        activity.findViewById(R.id.reason_five).performClick();
        activity.findViewById(R.id.btn_tuipiao).performClick();
        TestSupport.waitFor(() -> "该场次距离放映时间不足一小时，不支持退票".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(0, order.getInt("ticketState"));
    }
}
