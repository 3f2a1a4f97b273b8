/*
 * Tests the coupon screen reached from the mine tab: the tab shows a coupon count, sharing an
 * inactive coupon activates it, and the list footer toggles between usable and expired coupons.
 * Rows are read through MyOrderActivityTest's helpers and counted without the footer. A final test
 * binds recycled QuanAdapter rows directly, checking that an expired coupon's colours and images
 * do not carry over.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.adapter.QuanAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.mineTab;
import static com.norvania.cinema.MyOrderActivityTest.loaded;
import static com.norvania.cinema.MyOrderActivityTest.text;
import static com.norvania.cinema.MyOrderActivityTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyQuanActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    /** The coupons listed, without the footer. */
    static int count(ListView list) {
        // The adapter counts the footer view as well, so it is subtracted to get the number of
        // coupons.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void sharingACouponActivatesIt() throws Exception {
        MainActivity main = mineTab();
        TextView shown = (TextView) main.findViewById(R.id.tv_mine_quan);
        // The count label fills in after a server reply, so it is awaited before it is read.
        TestSupport.waitFor(() -> shown.getText().length() > 0);
        assertEquals("3张", shown.getText().toString());
        main.findViewById(R.id.ll_mine_quan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyQuanActivity quan = Robolectric.buildActivity(MyQuanActivity.class, intent).setup().get();
        ListView list = loaded((ListView) quan.findViewById(R.id.lv_quan), null);
        assertEquals(3, count(list));
        assertEquals("5元代金券(莞香咖啡)", text(list, 2, R.id.quan_type));
        // Row 2 is the coupon that shows the activation mark.
        assertEquals(View.VISIBLE, view(list, 2, R.id.quan_jihuo).getVisibility());

        // Clicking that row opens a share popup, and choosing its popup_share_wechatcircle entry
        // activates the coupon.
        list.performItemClick(null, 2, 0);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        share.findViewById(R.id.popup_share_wechatcircle).performClick();
        loaded(list, list.getAdapter());
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // Activation sets Q0003's state to "0" in the store; the row must then lose its mark and
        // keep its value of 5.
        assertEquals("0", server.store.find("ticketCoupons", "couponCode", "Q0003").getString("state"));
        assertEquals(View.GONE, view(list, 2, R.id.quan_jihuo).getVisibility());
        assertEquals("5", text(list, 2, R.id.quan_value));
    }

    @Test
    public void footerSwitchesBetweenUsableAndExpiredCouponsAndOnlyInactiveOnesShare() throws Exception {
        // Started with no intent extras, the screen still loads the member's usable coupons.
        MyQuanActivity quan = Robolectric.setupActivity(MyQuanActivity.class);
        ListView list = loaded((ListView) quan.findViewById(R.id.lv_quan), null);
        list.performItemClick(null, 0, 0);
        // Clicking row 0 must open no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        View footer = quan.findViewById(R.id.check_outlimited);
        ((View) footer.getParent()).performClick();
        loaded(list, list.getAdapter());
        assertEquals("查看可用优惠券>>", ((TextView) footer).getText().toString());
        assertEquals(2, count(list));
        assertEquals("有效期至2024-06-30", text(list, 0, R.id.quan_limitday));
        assertEquals("15元代金券", text(list, 1, R.id.quan_type));
        // The expired coupon's value must be drawn in grey, 0xffb9b9b9.
        assertEquals(0xffb9b9b9, ((TextView) view(list, 1, R.id.quan_value)).getCurrentTextColor());

        ((View) footer.getParent()).performClick();
        loaded(list, list.getAdapter());
        assertEquals("查看过期券>>", ((TextView) footer).getText().toString());
        assertEquals(3, count(list));
    }

    @Test
    public void aValidCouponInARowThatShowedAnExpiredOneIsNotGreyed() throws Exception {
        // The expired coupon has state "2", and the valid copy differs only by state "0"; the JSON
        // uses unquoted keys and single quotes.
        JSONObject expired = new JSONObject("{couponType:'1',price:'15',state:'2',couponName:'15元代金券',merchantName:'null',cinemaName:'null',endDate:'',startTime:'',endTime:''}");
        JSONObject valid = new JSONObject(expired.toString()).put("state", "0");
        QuanAdapter adapter = new QuanAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(expired, valid));
        View fresh = adapter.getView(1, null, null);
        // Row 1 is bound into a fresh view and into the view first used for the expired row, and
        // both must get the same text colours.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[]{R.id.quan_value, R.id.quan_free, R.id.quan_type, R.id.quan_limitday}) {
            assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) row.findViewById(id)).getCurrentTextColor());
        }
        // The recycled valid row must show no image in ll_quanback, and binding the expired coupon
        // into that row again must leave no background there.
        assertNull(((ImageView) row.findViewById(R.id.ll_quanback)).getDrawable());
        assertNull(adapter.getView(0, row, null).findViewById(R.id.ll_quanback).getBackground());
    }
}
