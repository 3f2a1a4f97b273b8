/*
 * Robolectric tests of the merchant detail page, run against an in-process test server whose store
 * the tests both read and edit directly. Each test opens the page through open(), which hands over
 * only the merchant's id, logo and name and waits until the ticket-activity list has an adapter.
 * The tests then click through and check views, the intents the page starts and the rows the
 * server stored. Store records returned by activity() are the live objects the server serves, so
 * editing them changes what the page loads next. The static paid flag of PayService is reset after
 * each test.
 */
package com.norvania.cinema;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norvania.cinema.dating.PayOrderActivity;
import com.norvania.cinema.widget.ShowDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cinemaserver.CinemaServer;
import pay.PayService;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMContentActivityTest {
    /**
     * Handle to the started server; its store is where merchants, ticket activities, coupons and
     * orders are read back or edited.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The paid flag is static and outlives the test, so it is cleared here; the payment test
        // relies on a first attempt failing while the flag is false.
        PayService.setPaid(false);
    }

    /** The merchant page as the merchant list opens it, once its details are shown. */
    private NewMContentActivity open(String merchantId) throws Exception {
        // The merchant record is looked up in the store so the extra matches the seed data, but
        // the org.json copy constructor keeps only the three named keys, so the page must load the
        // other details itself.
        JSONObject m = server.store.find("merchants", "merchantId", merchantId);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), NewMContentActivity.class)
                .putExtra("mp", new JSONObject(m, new String[]{"merchantId", "merchantLogo", "merchantName"}).toString());
        NewMContentActivity a = Robolectric.buildActivity(NewMContentActivity.class, it).setup().get();
        // The list is filled after a server reply, so the page is only returned once its adapter
        // is set; callers can then read rows straight away.
        TestSupport.waitFor(() -> activities(a).getAdapter() != null);
        return a;
    }

    private static ListView activities(NewMContentActivity a) {
        return (ListView) a.findViewById(R.id.lv_nm_ticketactives);
    }

    /**
     * Walks every Dongguan merchant's ticketActives array and returns the first entry whose mtaId
     * matches, or null when none does; the returned object is the store's own, so put() on it
     * changes the server data.
     */
    private JSONObject activity(String mtaId) throws Exception {
        for (JSONObject m : server.store.all("merchants", "city", "东莞")) {
            for (int i = 0; i < m.getJSONArray("ticketActives").length(); i++) {
                if (m.getJSONArray("ticketActives").getJSONObject(i).getString("mtaId").equals(mtaId)) {
                    return m.getJSONArray("ticketActives").getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** Taps the grab button of a ticket activity row and waits for the dialog that answers it. */
    private static String grab(NewMContentActivity a, int position) throws Exception {
        // Clearing the recorded dialogs first stops the wait below from matching a dialog left
        // over from an earlier grab.
        ShadowDialog.reset();
        TestSupport.row(activities(a), position).findViewById(R.id.btn_qiangpiao).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.sweet_title);
    }

    @Test
    public void showsTheMerchantAndDialsAndMapsIt() throws Exception {
        // The permission is granted before the page opens, so the phone icon is exercised with
        // CALL_PHONE already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        NewMContentActivity a = open("1");
        assertEquals("莞香咖啡", text(a.getWindow().getDecorView(), R.id.nm_name_tv));
        assertEquals("￥45", text(a.getWindow().getDecorView(), R.id.nm_price_tv));
        assertEquals("东莞市南城区鸿福路102号", text(a.getWindow().getDecorView(), R.id.nm_address_tv));
        assertEquals("09:00-22:00", text(a.getWindow().getDecorView(), R.id.nm_open_tv));
        assertEquals("影城旁的小咖啡馆，看完电影来坐坐。", text(a.getWindow().getDecorView(), R.id.nm_introduce_tv));
        // The rating is a float, so it is compared with a 0.01 tolerance.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.nm_ratingBar)).getRating(), 0.01f);
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.nm_tese_gallery)).getChildCount());

        a.findViewById(R.id.nm_phone_iv).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0769-22100001", dial.getDataString());

        a.findViewById(R.id.nm_address_iv).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        // Robolectric does not launch the started intent, so it is fed into a new map activity to
        // check what it shows.
        TencentMapActivity m = Robolectric.buildActivity(TencentMapActivity.class, map).setup().get();
        assertEquals("莞香咖啡", text(m.getWindow().getDecorView(), R.id.main_title));
        assertEquals("莞香咖啡\n23.0152, 113.7521", text(m.getWindow().getDecorView(), R.id.map_view));
    }

    @Test
    public void grabsACouponActivatesItBySharingAndRefusesEmptyStockAndASecondGrab() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        NewMContentActivity a = open("1");
        // Row 1 has no stock left, so its grab is answered with the "too slow" dialog, which is
        // dismissed before the next grab.
        assertEquals("亲，下手太慢没票噢！", grab(a, 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_cancel).performClick();

        assertEquals("恭喜，您抢到一张优惠券！", grab(a, 0));
        // A successful grab lowers the activity's remaining stock from 20 to 19 in the store.
        assertEquals("19", activity("1").getString("remain"));
        // Index 1 is the coupon just issued for activity 1; it starts in state "3" until it is
        // activated by sharing.
        JSONObject coupon = server.store.all("ticketCoupons", "mtaId", "1").get(1);
        assertEquals("3", coupon.getString("state"));
        // Confirming opens the share popup; sharing to the WeChat circle activates the coupon,
        // closes the page and opens the coupon list.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_share_wechatcircle).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // The same store object is read again, so the new state "0" written by the server shows up
        // here.
        assertEquals("0", coupon.getString("state"));
        assertEquals(MyQuanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A fresh page shows the lowered stock, and a second grab on the same day is refused
        // without taking another coupon, so remain stays at 19.
        NewMContentActivity again = open("1");
        assertEquals("共50/余19", text(TestSupport.row(activities(again), 0), R.id.quan_rest));
        assertEquals("您今天已经抢过一次噢", grab(again, 0));
        assertEquals("19", activity("1").getString("remain"));
    }

    @Test
    public void paysTheBillOnlyWhenThePaymentGoesThroughThenShowsTheReward() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        NewMContentActivity a = open("1");
        a.findViewById(R.id.nm_paybutton).performClick();
        // The pay screen is started asynchronously, so the test waits with peek, which leaves the
        // intent in place for the next line to take.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        MerchantPayActivity pay = Robolectric.buildActivity(MerchantPayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("莞香咖啡", text(pay.getWindow().getDecorView(), R.id.tv_mpay_name));
        ((EditText) pay.findViewById(R.id.et_mpay_amount)).setText("60");
        // An amount of "60" is shown with two decimals as the total to pay.
        assertEquals("实付：60.00元", text(pay.getWindow().getDecorView(), R.id.tv_mpay_total));
        // The order count is kept so the test can show that a failed payment stores nothing and
        // find the new order at this index.
        int orders = server.store.table("merchantOrders").length();

        pay.findViewById(R.id.btn_mpay).performClick();
        // With the paid flag off, the attempt reports an unfinished payment and the order table
        // keeps its length.
        assertEquals("支付未完成，订单未支付", text(pay.getWindow().getDecorView(), R.id.tv_mpay_state));
        assertEquals(orders, server.store.table("merchantOrders").length());

        PayService.setPaid(true);
        pay.findViewById(R.id.btn_mpay).performClick();
        TestSupport.waitFor(pay::isFinishing);
        // A paid order is appended, so it sits at the old length; it carries the signed-in
        // member's code 10001, the amount "60.00" and paymentState 1.
        JSONObject order = server.store.table("merchantOrders").getJSONObject(orders);
        assertEquals("10001", order.getString("memberCode"));
        assertEquals("60.00", order.getString("totalAmount"));
        assertEquals(1, order.getInt("paymentState"));

        PayOrderActivity result = Robolectric.buildActivity(PayOrderActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("60.00元", text(result.getWindow().getDecorView(), R.id.payorder_price));
        assertEquals(order.getString("orderCode"), text(result.getWindow().getDecorView(), R.id.payorder_ordernum));
        // The result screen starts the reward screen on its own, after a delay, so the test waits
        // for that intent.
        TestSupport.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        ShowDialogActivity reward = Robolectric.buildActivity(ShowDialogActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals("1张", text(reward.getWindow().getDecorView(), R.id.tv_sdialog_type));
    }

    @Test
    public void rowsShowTheirStockAndOpenWhenTheCountdownToTheirStartEnds() throws Exception {
        // Activity 4 of merchant 2 is set to start a minute from now before the page opens, so its
        // row shows the countdown button instead of the grab button.
        activity("4").put("startTime", String.valueOf(System.currentTimeMillis() + 60000));
        NewMContentActivity a = open("2");
        assertEquals(2, activities(a).getAdapter().getCount());
        View open = TestSupport.row(activities(a), 0);
        assertEquals("共20/余5", text(open, R.id.quan_rest));
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_qiangpiao).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.btn_qiangpiao2).getVisibility());
        View later = TestSupport.row(activities(a), 1);
        assertEquals("共30/余30", text(later, R.id.quan_rest));
        assertEquals(View.GONE, later.findViewById(R.id.btn_qiangpiao).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.btn_qiangpiao2).getVisibility());

        // A minute passes: the activity has started on the server when the page's countdown ends.
        activity("4").put("startTime", String.valueOf(System.currentTimeMillis()));
        // Idling 61 seconds runs the page's one-minute countdown past its end; the row then
        // reloads from the server, where the start time has already passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> TestSupport.row(activities(a), 1).findViewById(R.id.btn_qiangpiao).getVisibility() == View.VISIBLE);
        // After the reload the list still has two rows, so the refresh replaces rows rather than
        // adding to them.
        assertEquals(2, activities(a).getAdapter().getCount());
        assertEquals(1, ((ViewGroup) a.getFragmentManager().findFragmentById(R.id.backdrop).getView().findViewById(R.id.cycle_indicator)).getChildCount());
    }
}
