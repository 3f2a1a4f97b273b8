/*
 * Tests the exclusive red packet list against a local server with a signed-in member, checking row
 * text and that the expired packet is greyed. A second test binds SpecialCouponAdapter rows
 * directly, reusing an expired packet's view for an unused one, so any grey styling must not carry
 * over. Lists are read through MyOrderActivityTest's helpers.
 */
package com.norvania.cinema;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.adapter.SpecialCouponAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.norvania.cinema.MyOrderActivityTest.loaded;
import static com.norvania.cinema.MyOrderActivityTest.text;
import static com.norvania.cinema.MyOrderActivityTest.view;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MySpecialCouponActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    @Test
    public void listsExclusiveRedPacketsWithTheExpiredOneGreyed() throws Exception {
        MySpecialCouponActivity screen = Robolectric.setupActivity(MySpecialCouponActivity.class);
        ListView list = loaded((ListView) screen.findViewById(R.id.lv_specialcoupon), null);
        // The member is expected to have two packets, the unused one first and the expired one
        // second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("莞香咖啡", text(list, 0, R.id.tv_merchant_name));
        assertEquals("50", text(list, 0, R.id.tv_specialcoupon_value));
        assertEquals("未使用", text(list, 0, R.id.tv_specialcoupon_state));
        assertEquals("有效期至：2024-06-30", text(list, 1, R.id.tv_sepcialcoupon_limit));
        assertEquals("已过期", text(list, 1, R.id.tv_specialcoupon_state));
        // The expired row's value must be drawn in grey, 0xffb9b9b9.
        assertEquals(0xffb9b9b9, ((TextView) view(list, 1, R.id.tv_specialcoupon_value)).getCurrentTextColor());
    }

    @Test
    public void anUnusedRedPacketInARowThatShowedAnExpiredOneIsNotGreyed() throws Exception {
        // State 2 marks the expired packet and state 0 the unused copy; the JSON uses unquoted
        // keys and single quotes.
        JSONObject expired = new JSONObject("{merchantName:'莞香咖啡',businessHours:'',endTime:'',balance:'50',state:2,merchantLogo:''}");
        JSONObject unused = new JSONObject(expired.toString()).put("state", 0);
        SpecialCouponAdapter adapter = new SpecialCouponAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(expired, unused));
        View fresh = adapter.getView(1, null, null);
        // Row 1 is bound into a fresh view and into the view first used for the expired row, and
        // all four text colours must match between the two.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[]{R.id.tv_merchant_name, R.id.tv_sepcialcoupon_limit, R.id.tv_specialcoupon_value, R.id.tv_specialcoupon_state}) {
            assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) row.findViewById(id)).getCurrentTextColor());
        }
    }
}
