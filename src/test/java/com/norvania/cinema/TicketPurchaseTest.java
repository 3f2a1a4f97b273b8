/*
 * Drives seat booking and payment for one showing against the CinemaServer. It covers choosing
 * seats on the seat map, the four-seat limit and the price per seat, signing in before committing,
 * the server refusing seats already held, and paying with a ticket coupon. seatsOfTomorrowEvening
 * reaches the seat screen through BookingActivity, and tap turns a seat into a touch on the map.
 * started waits until a screen has launched the next one, and payAndPrint follows a successful
 * payment through printing to the ticket. TicketOrderTest reuses started and payAndPrint. Every
 * screen is built from the intent the previous screen started.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.widget.ShowDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cinemaserver.CinemaServer;
import pay.PayService;

import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: booking seats for a showing and paying, and the seat and price rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {
    /**
     * The server of the current test, replaced in every setUp; tests add rows to its store and
     * read orders back.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        // No member is signed in here; each test signs in at the point its case needs it.
        server = TestSupport.startServer();
        XclSingleton.getInstance().mMap.clear();
    }

    @After
    public void tearDown() {
        // Resets the static paid flag that payAndPrint and other tests set.
        PayService.setPaid(false);
    }

    /** Cinema 1's showing of film 1 tomorrow at 20:00 (priceId 1112), as its seat screen. */
    static SelectMovieSeatActivity seatsOfTomorrowEvening() throws Exception {
        BookingActivity booking = BookingActivityTest.open("1");
        booking.findViewById(R.id.tomorrow_tv).performClick();
        ((ListView) booking.findViewById(R.id.booking_main_lv)).performItemClick(null, 1, 1);
        return Robolectric.buildActivity(SelectMovieSeatActivity.class, started(booking, SelectMovieSeatActivity.class)).setup().get();
    }

    /** Taps the centre of seat (row, column) on the seat map. */
    static void tap(Activity screen, int row, int column) {
        View table = screen.findViewById(R.id.seat_table);
        // Seats are treated as 60-pixel squares below an 80-pixel band, so the centre of column c,
        // row r is x = (c - 0.5) × 60, y = 80 + (r - 0.5) × 60; row 2, column 3 gives (150, 170).
        // Only ACTION_UP is sent, with time 0.
        table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (column - 0.5f) * 60, 80 + (row - 0.5f) * 60, 0));
    }

    /** Waits for the screen to start the given screen (the latest start), and returns its intent. */
    static Intent started(Activity screen, Class<?> next) throws Exception {
        TestSupport.waitFor(() -> {
            // peek reads the next started intent without removing it, so the condition can be
            // checked again on every pass; once it names next, getNextStartedActivity removes and
            // returns it.
            Intent intent = shadowOf(screen).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(next.getName());
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Pays on the payment screen with the stand-in set to paid and follows the ticket printing to the ticket. */
    static PaySuccessActivity payAndPrint(PayActivity pay) throws Exception {
        // PayService reports the next payment as completed.
        PayService.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        AutoTickefGifActivity printing = Robolectric.buildActivity(AutoTickefGifActivity.class, started(pay, AutoTickefGifActivity.class)).setup().get();
        // Five seconds of main-looper time lets the printing screen's first poll run, after which
        // it is expected to start PaySuccessActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return Robolectric.buildActivity(PaySuccessActivity.class, started(printing, PaySuccessActivity.class)).setup().get();
    }

    @Test
    public void booksSeatsPaysWithATicketCouponAndGetsTheTicket() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        SelectMovieSeatActivity seats = seatsOfTomorrowEvening();
        assertTrue(text(seats, R.id.tv_seat_time).endsWith("20:00:00  国语  (1号厅)"));
        tap(seats, 1, 1);
        tap(seats, 1, 2);
        assertEquals("1排1座  1排2座", text(seats, R.id.tv_seat_chosen));
        // Two seats at 35 each make 70.
        assertEquals("共70元", text(seats, R.id.tv_seat_price));
        seats.findViewById(R.id.btn_seat_commit).performClick();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started(seats, PayActivity.class)).setup().get();
        // The order is looked up by the seat string the app submitted for the two tapped seats.
        JSONObject order = server.store.find("ticketOrders", "seats", "11-1-1,11-1-2");
        assertEquals("1", order.getString("memberId"));
        // Right after the commit, the order exists on the server but is unpaid.
        assertEquals(0, order.getInt("paymentState"));
        assertEquals("订单金额：70.0元", text(pay, R.id.tv_pay_price));

        pay.findViewById(R.id.rl_pay_quan).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        ChooseQuanActivity quan = Robolectric.buildActivity(ChooseQuanActivity.class, pick.intent).setup().get();
        ListView coupons = (ListView) quan.findViewById(R.id.lv_choosequan);
        TestSupport.waitFor(() -> coupons.getChildCount() == 2);
        coupons.performItemClick(coupons.getChildAt(1), 1, 0);
        quan.findViewById(R.id.btn_commit).performClick();
        shadowOf(pay).receiveResult(pick.intent, shadowOf(quan).getResultCode(), shadowOf(quan).getResultIntent());
        assertEquals("已选1张", text(pay, R.id.tv_pay_quan));
        // One ticket coupon lowers 70.0 to 60.0.
        assertEquals("实付：60.0元", text(pay, R.id.tv_pay_total));

        // PayService has not been set to paid yet, so this attempt leaves the order unpaid and the
        // screen and a toast say so.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付未完成，订单未支付", text(pay, R.id.tv_pay_state));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order.getInt("paymentState"));

        // A red packet of 5 tied to this order is added before paying; the popup opened from the
        // ticket page later shows its amount.
        server.store.table("memberCoupons").put(new JSONObject().put("couponCode", "R0100").put("memberId", "1").put("couponType", 0)
                .put("amount", "5").put("base", "0").put("state", 0).put("orderCode", order.getString("orderCode")));
        PaySuccessActivity ticket = payAndPrint(pay);
        assertEquals(1, order.getInt("paymentState"));
        assertEquals("60", order.getString("price"));
        assertEquals("1", server.store.find("ticketCoupons", "couponCode", "Q0002").getString("state"));
        assertEquals(order.getString("printNo"), text(ticket, R.id.ps_order_code));
        // A width above zero shows that a QR bitmap was actually drawn for the code.
        assertTrue(((BitmapDrawable) ((android.widget.ImageView) ticket.findViewById(R.id.sweepIV)).getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("总    价：60.0元", text(ticket, R.id.ps_total_price));
        assertEquals(View.GONE, ticket.findViewById(R.id.btn_pay_refund).getVisibility());

        ShowDialogActivity popup = Robolectric.buildActivity(ShowDialogActivity.class, started(ticket, ShowDialogActivity.class)).setup().get();
        assertEquals("5", text(popup, R.id.tv_sdialog_value));
    }

    @Test
    public void theSeatScreenShowsTheSeatsSoldForTheShowingsPlan() throws Exception {
        // A paid order by another member holds one seat of plan 1112 before the booking screen
        // opens.
        server.store.table("ticketOrders").put(new JSONObject().put("orderCode", "T0099").put("memberId", "2").put("priceId", "1112")
                .put("seats", "11-1-2").put("paymentState", 1).put("ticketState", 0));
        BookingActivity booking = BookingActivityTest.open("1");
        booking.findViewById(R.id.tomorrow_tv).performClick();
        ((ListView) booking.findViewById(R.id.booking_main_lv)).performItemClick(null, 1, 1);
        started(booking, SelectMovieSeatActivity.class);
        // VolleyRequest.request is the last request the app built; its form body carries the plan
        // id with a "P" prefix.
        assertTrue(new String(VolleyRequest.request.getBody()).contains("priceId=P1112"));
        // FilmBean.sold_seat_array is static and filled from the reply, so it reflects the seats
        // the server reported sold.
        assertTrue(FilmBean.sold_seat_array.toString().contains("11-1-2"));
    }

    @Test
    public void seatLimitsAndTheSoldSeatCheck() throws Exception {
        SelectMovieSeatActivity seats = seatsOfTomorrowEvening();
        // Before sign-in, tapping a seat leaves nothing chosen, and commit leads to LoginActivity.
        tap(seats, 2, 3);
        assertEquals("请选择座位", text(seats, R.id.tv_seat_chosen));
        seats.findViewById(R.id.btn_seat_commit).performClick();
        next(seats, LoginActivity.class);

        TestSupport.signIn("13800000001", "123456");
        // After sign-in, committing on the same seat screen with no seat chosen gives a toast
        // instead.
        seats.findViewById(R.id.btn_seat_commit).performClick();
        assertEquals("请选择座位", ShadowToast.getTextOfLatestToast());
        for (int column = 1; column <= 5; column++) {
            tap(seats, 1, column);
        }
        // The fifth tap is refused and the first four seats stay chosen.
        assertEquals("最多只能选择4个座位", ShadowToast.getTextOfLatestToast());
        assertEquals("1排1座  1排2座  1排3座  1排4座", text(seats, R.id.tv_seat_chosen));
        // Tapping seat 1-4 again deselects it, leaving 3 × 35 = 105.
        tap(seats, 1, 4);
        assertEquals("共105元", text(seats, R.id.tv_seat_price));

        // An unpaid order holding seat 1-2 is added after the seats were chosen, so the server
        // refuses this commit.
        server.store.table("ticketOrders").put(new JSONObject().put("orderCode", "T0099").put("memberId", "2").put("priceId", "1112")
                .put("seats", "11-1-2").put("paymentState", 0).put("ticketState", 0));
        seats.findViewById(R.id.btn_seat_commit).performClick();
        TestSupport.waitFor(() -> "座位已被售出，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal reloads the sold seats, which now include the one just taken.
        TestSupport.waitFor(() -> FilmBean.sold_seat_array.toString().contains("11-1-2"));
        // No order of member 1 holds seat 1-1, so nothing was booked.
        for (JSONObject order : server.store.all("ticketOrders", "memberId", "1")) {
            assertFalse(order.getString("seats").contains("11-1-1"));
        }
    }
}
