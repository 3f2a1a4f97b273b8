/*
 * Drives the film order flows against a local CinemaServer that setUp starts for each test. They
 * cover paying an unpaid order with a ticket coupon and a red packet, the ticket-printing poll and
 * when it gives up, the payment timeout, fetching a pick-up code, and refunding. Each test opens
 * the member's film orders through orders and taps the first row with tapFirst. It then builds
 * every following screen itself from the intent the previous screen started. Server records are
 * edited through server.store to set up a case and read back afterwards to check what the app
 * sent. PayService's paid flag is static, so tearDown resets it.
 */
package com.norvania.cinema;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvania.cinema.tool.XclSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cinemaserver.CinemaServer;
import pay.PayService;

import static com.norvania.cinema.TestSupport.text;
import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.MyOrderActivityTest.loaded;
import static com.norvania.cinema.MyOrderActivityTest.view;
import static com.norvania.cinema.TicketPurchaseTest.payAndPrint;
import static com.norvania.cinema.TicketPurchaseTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 to 24 from my film orders: paying an unpaid order, viewing a ticket, refunding it; the payment and refund windows. */
@RunWith(RobolectricTestRunner.class)
public class TicketOrderTest {
    /**
     * The server of the current test, replaced in every setUp; tests edit and read its store.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        // startServer stops the previous server and empties the chat tables before binding, so
        // each test begins from the server's initial data.
        server = TestSupport.startServer();
        // XclSingleton's map is static and carries values between screens (the printing tests put
        // "printno" in it), so it is emptied for every test.
        XclSingleton.getInstance().mMap.clear();
        // Every test here acts as a signed-in member; signIn returns only once LoginActivity has
        // finished.
        TestSupport.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // A test that made payment succeed would otherwise leave it succeeding for the next test.
        PayService.setPaid(false);
    }

    /** My film orders on the tab (null: the first, awaiting pick-up), once listed. */
    private static ListView orders(Integer tab) throws Exception {
        // The orders screen always opens with state 0, which puts it on its first tab.
        ListView films = MyOrderActivityTest.open(new Intent().putExtra("state", 0));
        // For a tab id, that tab is tapped and loaded waits for the adapter to refill; null keeps
        // the first tab, awaiting pick-up.
        if (tab != null) {
            ((MyOrderActivity) films.getContext()).findViewById(tab).performClick();
            loaded(films, films.getAdapter());
        }
        return films;
    }

    /** Taps the first order of the list and opens the screen it leads to. */
    private static <T extends android.app.Activity> T tapFirst(ListView films, Class<T> screen) throws Exception {
        // The row click makes MyOrderActivity start the next screen; started waits on the main
        // looper for that intent, and the screen is then built and set up from it.
        films.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(screen, started((MyOrderActivity) films.getContext(), screen)).setup().get();
    }

    @Test
    public void paysAnUnpaidOrderWithATicketCouponAndARedPacket() throws Exception {
        // T0002 is the member's unpaid order, for the seat in row 3, column 3, at 35.0.
        PayActivity pay = tapFirst(orders(R.id.tv_order_unpay), PayActivity.class);
        assertEquals("3排3座", text(pay, R.id.tv_pay_seat));
        assertEquals("订单金额：35.0元", text(pay, R.id.tv_pay_price));
        // The remaining time depends on when the order was made relative to now, so 14 or 15
        // minutes is accepted rather than an exact value.
        assertTrue(text(pay, R.id.tv_pay_lefttime).matches("剩余支付时间 1[45]:\\d\\d"));

        pay.findViewById(R.id.rl_pay_quan).performClick();
        // The coupon picker is started for a result. The test builds it from the same intent and
        // later hands its result back with receiveResult, as Android does on return.
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        ChooseQuanActivity quan = Robolectric.buildActivity(ChooseQuanActivity.class, pick.intent).setup().get();
        ListView coupons = (ListView) quan.findViewById(R.id.lv_choosequan);
        // The coupon rows arrive from the server asynchronously; waiting for two children makes
        // sure the second row exists before it is clicked.
        TestSupport.waitFor(() -> coupons.getChildCount() == 2);
        coupons.performItemClick(coupons.getChildAt(1), 1, 0);
        quan.findViewById(R.id.btn_commit).performClick();
        shadowOf(pay).receiveResult(pick.intent, shadowOf(quan).getResultCode(), shadowOf(quan).getResultIntent());
        // The chosen ticket coupon takes 35.0 down to 25.0.
        assertEquals("实付：25.0元", text(pay, R.id.tv_pay_total));

        pay.findViewById(R.id.rl_pay_coupon).performClick();
        pick = shadowOf(pay).getNextStartedActivityForResult();
        // The red-packet picker is passed, as text, the amount still due after the coupon.
        assertEquals("25.0", pick.intent.getStringExtra("base"));
        MyCouponActivity packets = Robolectric.buildActivity(MyCouponActivity.class, pick.intent).setup().get();
        ListView usable = loaded((ListView) packets.findViewById(R.id.lv_quan), null);
        usable.performItemClick(null, 0, 0);
        shadowOf(pay).receiveResult(pick.intent, shadowOf(packets).getResultCode(), shadowOf(packets).getResultIntent());
        // The 5.0 red packet applies on top of the coupon: 25.0 - 5.0 = 20.0.
        assertEquals("-5.0元", text(pay, R.id.tv_pay_coupon));
        assertEquals("实付：20.0元", text(pay, R.id.tv_pay_total));

        PaySuccessActivity ticket = payAndPrint(pay);
        JSONObject order = server.store.find("ticketOrders", "orderCode", "T0002");
        assertEquals(1, order.getInt("paymentState"));
        // On the server, price is the amount paid (20), and couponAmount is the total taken off:
        // 35 - 20 = 15, that is 10 from the coupon plus 5 from the packet.
        assertEquals("20", order.getString("price"));
        assertEquals("15", order.getString("couponAmount"));
        // Both the coupon and the packet are marked used; ticketCoupons keeps state as a string,
        // while memberCoupons keeps it as an int.
        assertEquals("1", server.store.find("ticketCoupons", "couponCode", "Q0002").getString("state"));
        assertEquals(1, server.store.find("memberCoupons", "couponCode", "R0001").getInt("state"));
        // The pick-up code shown on the ticket is the printNo the server assigned.
        assertEquals(order.getString("printNo"), text(ticket, R.id.ps_order_code));

        // CALL_PHONE is granted to the application before the phone icon is tapped; the tap is
        // then expected to start a dial intent for the cinema's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ticket.findViewById(R.id.psuccess_phone_iv).performClick();
        Intent dial = shadowOf(ticket).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0769-22000001", dial.getDataString());
    }

    @Test
    public void printingPollsEveryFiveSecondsAndGivesUpAfterThreeUnissuedCodes() throws Exception {
        PayActivity pay = tapFirst(orders(R.id.tv_order_unpay), PayActivity.class);
        PayService.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        AutoTickefGifActivity printing = Robolectric.buildActivity(AutoTickefGifActivity.class, started(pay, AutoTickefGifActivity.class)).setup().get();
        // Setting printNo to "0" after printing has started makes each poll get back a code that
        // is not yet issued.
        server.store.find("ticketOrders", "orderCode", "T0002").put("printNo", "0");
        // Each round moves the main looper's clock five seconds to fire one poll. It waits until
        // the loading dialog closes, meaning the reply was handled, and then checks that no screen
        // was started.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, shadowOf(printing).getNextStartedActivity());
        }
        // A fourth five-second step: after three unissued replies the screen reports failure and
        // then opens the ticket page without a code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("获取取票码失败", text(printing, R.id.atg_ticketout));
        PaySuccessActivity ticket = Robolectric.buildActivity(PaySuccessActivity.class, started(printing, PaySuccessActivity.class)).setup().get();
        // With no code, the code label offers to fetch it when tapped.
        assertEquals("获取失败，点击获取", text(ticket, R.id.ps_order_code));
    }

    /** Pays the first unpaid order and returns the intent of the printing screen it starts. */
    private static Intent paidAndPrinting() throws Exception {
        PayActivity pay = tapFirst(orders(R.id.tv_order_unpay), PayActivity.class);
        PayService.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        return started(pay, AutoTickefGifActivity.class);
    }

    @Test
    public void printingGivesUpWhenTheServerCannotBeReached() throws Exception {
        AutoTickefGifActivity printing = Robolectric.buildActivity(AutoTickefGifActivity.class, paidAndPrinting()).setup().get();
        // Payment has already succeeded in paidAndPrinting; stopping the server makes every later
        // poll fail to connect.
        server.stop();
        // Four five-second rounds are enough for the screen to give up with the same message as
        // after unissued codes.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals("获取取票码失败", text(printing, R.id.atg_ticketout));
    }

    @Test
    public void aPrintingScreenDestroyedMidwayNeitherPollsNorMovesOn() throws Exception {
        Intent intent = paidAndPrinting();
        // Both an issued code and "0" are tried: whatever the stored code, a destroyed printing
        // screen must not go on to the ticket page.
        for (String printNo : new String[]{"20481632", "0"}) {
            // Each run puts its code in XclSingleton under "printno" before the screen is built.
            XclSingleton.getInstance().put("printno", printNo);
            ActivityController<AutoTickefGifActivity> run = Robolectric.buildActivity(AutoTickefGifActivity.class, intent).setup();
            // The screen is paused, stopped and destroyed straight after setup, before its first
            // poll is due.
            run.pause().stop().destroy();
            // Six seconds passes the five-second poll interval. The loop then gives any request in
            // flight about a second (50 × 20 ms) to be answered on the main looper before checking
            // that nothing was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(null, shadowOf(run.get()).getNextStartedActivity());
        }
    }

    @Test
    public void anOrderPastItsPaymentTimeCanNoLongerBePaid() throws Exception {
        // The order time is moved 16 minutes back, one minute past the 15-minute countdown the pay
        // screen starts from.
        server.store.find("ticketOrders", "orderCode", "T0002").put("orderTime",
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 16 * 60000L)));
        PayActivity pay = tapFirst(orders(R.id.tv_order_unpay), PayActivity.class);
        assertEquals("订单已超时，请重新下单", text(pay, R.id.tv_pay_lefttime));
        // Besides the message, the pay button is disabled, so the expired order cannot be
        // submitted.
        assertFalse(pay.findViewById(R.id.btn_pay).isEnabled());
    }

    @Test
    public void viewsATicketAndFetchesAPickUpCodeNotYetIssued() throws Exception {
        // put returns the same JSONObject, so order is the live record of T0001 and can be changed
        // again further down.
        JSONObject order = server.store.find("ticketOrders", "orderCode", "T0001").put("printNo", "0");
        PaySuccessActivity ticket = tapFirst(orders(null), PaySuccessActivity.class);
        assertEquals("影片: 星河远航", text(ticket, R.id.ps_film_name));
        // With printNo "0", the ticket shows the fetch prompt and hides the QR image.
        assertEquals("获取失败，点击获取", text(ticket, R.id.ps_order_code));
        assertEquals(View.GONE, ticket.findViewById(R.id.sweepIV).getVisibility());
        // Once the server holds a code, tapping the label fetches it; the label then shows the
        // code and the image becomes a bitmap.
        order.put("printNo", "20481632");
        ticket.findViewById(R.id.ps_order_code).performClick();
        TestSupport.waitFor(() -> text(ticket, R.id.ps_order_code).equals("20481632"));
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.sweepIV).getVisibility());
        assertTrue(((ImageView) ticket.findViewById(R.id.sweepIV)).getDrawable() instanceof BitmapDrawable);

        ticket.findViewById(R.id.psuccess_tohere_iv).performClick();
        // next checks the started class; the map screen receives the cinema's coordinates and name
        // as strings.
        Intent map = next(ticket, TencentMapActivity.class);
        assertEquals("23.0148", map.getStringExtra("lat"));
        assertEquals("113.7518", map.getStringExtra("lng"));
        assertEquals("东莞星河影城", map.getStringExtra("title"));
    }

    @Test
    public void refundsATicketFromItsPageOrItsOrderRow() throws Exception {
        ListView films = orders(null);
        MyOrderActivity screen = (MyOrderActivity) films.getContext();
        // The row's refund button starts TuikuanActivity directly with the order code and amount;
        // this intent is only checked, not followed.
        view(films, 0, R.id.btn_order_return).performClick();
        Intent row = next(screen, TuikuanActivity.class);
        assertEquals("T0001", row.getStringExtra("ordercode"));
        assertEquals("70", row.getStringExtra("ordermoney"));

        // The same order is then refunded from its ticket page instead.
        PaySuccessActivity ticket = tapFirst(films, PaySuccessActivity.class);
        ticket.findViewById(R.id.btn_pay_refund).performClick();
        TuikuanActivity refund = Robolectric.buildActivity(TuikuanActivity.class, next(ticket, TuikuanActivity.class)).setup().get();
        assertEquals("70", text(refund, R.id.tv_tuikuan_money));
        // The first reason is stored on the server as reason "1", as the check below shows.
        refund.findViewById(R.id.reason_one).performClick();
        refund.findViewById(R.id.btn_tuipiao).performClick();
        TestSupport.waitFor(refund::isFinishing);
        assertEquals("申请退票成功", ShadowToast.getTextOfLatestToast());
        // ticketState 4 on the server records the refund request.
        assertEquals(4, server.store.find("ticketOrders", "orderCode", "T0001").getInt("ticketState"));
        assertEquals("1", server.store.find("ticketOrders", "orderCode", "T0001").getString("reason"));
        // The ticket page finishes, and with its only pending order gone the orders list is hidden
        // and the empty view il_norder is shown.
        TestSupport.waitFor(() -> ticket.isFinishing() && films.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.il_norder).getVisibility());
    }

    @Test
    public void refundIsOfferedOnlyWhileAwaitingPickUpAndUpToAnHourBeforeTheShow() throws Exception {
        JSONObject show = server.store.find("plans", "priceId", "1112");
        JSONObject cinema = server.store.find("cinemas", "cinemaId", "1");
        server.store.find("plans", "priceId", "1201").put("startTime", show.getString("startTime"));
        // Each case is {minutes until the show, the cinema's refund flag, whether a refund should
        // be offered}: 59 minutes is inside the last hour, so no refund is offered; 62 minutes
        // with flag "1" offers one; 62 minutes with flag "0" does not.
        Object[][] cases = {{59, "1", false}, {62, "1", true}, {62, "0", false}};
        for (Object[] c : cases) {
            show.put("startTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new java.util.Date(System.currentTimeMillis() + (Integer) c[0] * 60000L)));
            cinema.put("refund", c[1]);
            ListView films = orders(null);
            // The order row hides its button with INVISIBLE while the ticket page uses GONE, so
            // the two checks expect different values.
            int visible = (Boolean) c[2] ? View.VISIBLE : View.INVISIBLE;
            assertEquals(visible, view(films, 0, R.id.btn_order_return).getVisibility());
            PaySuccessActivity ticket = tapFirst(films, PaySuccessActivity.class);
            assertEquals((Boolean) c[2] ? View.VISIBLE : View.GONE, ticket.findViewById(R.id.btn_pay_refund).getVisibility());
        }
    }
}
