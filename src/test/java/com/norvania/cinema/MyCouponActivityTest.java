/*
 * Follows red packets from the mine tab into a payment: opened from the tab, the coupon screen
 * lists all three of the member's packets, while PayActivity starts the same screen for a result
 * as a picker. It reuses the list helpers of MyOrderActivityTest and reaches PayActivity through
 * an unpaid film order. The chosen packet must come back to the payment and lower the total.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.norvania.cinema.TestSupport.mineTab;
import static com.norvania.cinema.MyOrderActivityTest.loaded;
import static com.norvania.cinema.MyOrderActivityTest.open;
import static com.norvania.cinema.MyOrderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    @Test
    public void listsUnusedRedPacketsAndPicksOneForAPayment() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.ll_mine_coupon).performClick();
        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView all = loaded((ListView) mine.findViewById(R.id.lv_quan), null);
        assertEquals("我的红包", ((TextView) mine.findViewById(R.id.main_title)).getText().toString());
        assertEquals(3, all.getAdapter().getCount());
        assertEquals("通用红包", text(all, 0, R.id.tv_coupon_type));
        assertEquals("仅限莞香咖啡使用", text(all, 1, R.id.tv_coupon_merchant));
        assertEquals("满50元可使用", text(all, 1, R.id.tv_coupon_base));

        // An unpaid film order is opened so that PayActivity starts with its amount.
        ListView films = open(new Intent().putExtra("state", 0));
        MyOrderActivity orders = (MyOrderActivity) films.getContext();
        orders.findViewById(R.id.tv_order_unpay).performClick();
        loaded(films, films.getAdapter()).performItemClick(null, 0, 0);
        // A one-element array lets the lambda keep the intent it saw, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(orders).getNextStartedActivity()) != null);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next[0]).setup().get();
        pay.findViewById(R.id.rl_pay_coupon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        // The picker is started for a result with the order amount passed as the base string.
        assertEquals("35.0", pick.intent.getStringExtra("base"));

        MyCouponActivity choose = Robolectric.buildActivity(MyCouponActivity.class, pick.intent).setup().get();
        ListView usable = loaded((ListView) choose.findViewById(R.id.lv_quan), null);
        assertEquals("选择红包", ((TextView) choose.findViewById(R.id.main_title)).getText().toString());
        // With a base of 35.0 the picker lists two of the three packets, the first needing at
        // least 20.
        assertEquals(2, usable.getAdapter().getCount());
        assertEquals("满20元可使用", text(usable, 0, R.id.tv_coupon_base));
        usable.performItemClick(null, 0, 0);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // Picking finishes the picker with RESULT_OK and the chosen couponCode.
        assertEquals("R0001", result.getStringExtra("couponCode"));
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The packet takes 5.0 off, so the 35.0 base leaves 30.0 to pay.
        assertEquals("-5.0元", ((TextView) pay.findViewById(R.id.tv_pay_coupon)).getText().toString());
        assertEquals("实付：30.0元", ((TextView) pay.findViewById(R.id.tv_pay_total)).getText().toString());
    }
}
