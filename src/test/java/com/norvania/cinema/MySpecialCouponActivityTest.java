package com.norvania.cinema;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("莞香咖啡", text(list, 0, R.id.tv_merchant_name));
        assertEquals("50", text(list, 0, R.id.tv_specialcoupon_value));
        assertEquals("未使用", text(list, 0, R.id.tv_specialcoupon_state));
        assertEquals("有效期至：2024-06-30", text(list, 1, R.id.tv_sepcialcoupon_limit));
        assertEquals("已过期", text(list, 1, R.id.tv_specialcoupon_state));
        assertEquals(0xffb9b9b9, ((TextView) view(list, 1, R.id.tv_specialcoupon_value)).getCurrentTextColor());
    }
}
