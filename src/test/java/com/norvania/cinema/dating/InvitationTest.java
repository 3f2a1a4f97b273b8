/*
 * Runs the companion-dating screens end to end under Robolectric against an in-process
 * CinemaServer, whose store rows the tests read and edit directly because a found row is the live
 * one. Before each test the server starts and member 13800000001 signs in, and after it the
 * payment result is set back to unpaid. The helper next waits for the screen an activity started,
 * checks its class and builds it from that same intent, so a test moves from screen to screen as a
 * user would, and loaded waits until a companion profile has filled in. The long invitation test
 * signs in as the companion and back again midway, and the other tests drive single screens or
 * adapters to cover retries, rebinding, a countdown and repeated agreement.
 */
package com.norvania.cinema.dating;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.AutoTickefGifActivity;
import com.norvania.cinema.BookingActivity;
import com.norvania.cinema.MainActivity;
import com.norvania.cinema.MyOrderActivity;
import com.norvania.cinema.PayActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.SelectMovieSeatActivity;
import com.norvania.cinema.TestSupport;
import com.norvania.cinema.adapter.MainBabyAdapter;
import com.norvania.cinema.adapter.OrderAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.XclSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cinemaserver.CinemaServer;
import pay.PayService;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38-40: a customer browses companions, invites one to a film and pays, then opens the paid date. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
    /**
     * Set in setUp before each test; tests look rows up in its store and change them so that the
     * screens read the changed data.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Each test begins as this customer; the invitation test later signs in as 13800000002 and
        // then back.
        TestSupport.signIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // PayService's flag is static, so a test that set it to paid must not leave it set for the
        // next test.
        PayService.setPaid(false);
    }

    /** The screen the given one started last, after checking its class, set up. */
    static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // The wait only peeks, which leaves the intent queued for getNextStartedActivity on the
        // next line.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the new screen the extras the app put there, and
        // setup runs it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static BabyDetailActivity loaded(BabyDetailActivity detail) throws Exception {
        // An empty name view means the profile has not loaded yet.
        TestSupport.waitFor(() -> text(detail, R.id.baby_name).length() > 0);
        return detail;
    }

    @Test
    public void homeStripAndMapTabOpenACompanionsProfile() throws Exception {
        // A static field, so it is set here rather than left over from an earlier test; the cache
        // and permissions below are also set before setupActivity, which runs onCreate at once.
        MainActivityTab.tab = -1;
        ACache.get(RuntimeEnvironment.getApplication()).put("city", "东莞");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.baby_main_sv);
        // Row 0 cannot be taken before the strip has an adapter.
        TestSupport.waitFor(() -> strip.getAdapter() != null);
        TestSupport.row(strip, 0).findViewById(R.id.baby_head).performClick();
        BabyDetailActivity detail = loaded(next(main, BabyDetailActivity.class));
        assertEquals("小红", text(detail, R.id.baby_name));
        assertEquals("距离890米", text(detail, R.id.baby_distance));
        assertEquals("一起去看电影吧", text(detail, R.id.baby_sign));
        assertEquals("99", text(detail, R.id.baby_price));
        assertEquals("邀约TA", text(detail, R.id.tv_baby_date));

        // The second path is the map tab. rv_map_babys may not exist until after this click, so
        // the wait checks for the view first and then for its adapter.
        main.findViewById(R.id.main_baby_ll).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.rv_map_babys) != null
                && ((RecyclerView) main.findViewById(R.id.rv_map_babys)).getAdapter() != null);
        TestSupport.row((RecyclerView) main.findViewById(R.id.rv_map_babys), 0).findViewById(R.id.baby_head).performClick();
        assertEquals("小红", text(loaded(next(main, BabyDetailActivity.class)), R.id.baby_name));
    }

    @Test
    public void invitesACompanionWhoTakesItThenAgreesPicksSeatsAndPays() throws Exception {
        // The profile is opened straight from an intent that carries only the companion's
        // memberCode and price, without the home screen.
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), BabyDetailActivity.class)
                .putExtra("memberCode", "10002").putExtra("price", "99");
        BabyDetailActivity detail = loaded(Robolectric.buildActivity(BabyDetailActivity.class, profile).setup().get());
        detail.findViewById(R.id.tv_baby_date).performClick();
        StartDateActivity start = next(detail, StartDateActivity.class);
        // The start screen is expected to hide its startdate_sex field when it is opened from a
        // chosen companion's profile.
        assertEquals(View.GONE, start.findViewById(R.id.startdate_sex).getVisibility());
        start.findViewById(R.id.start_date).performClick();
        // Submitting before a cinema and a showing are picked gives this toast.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        start.findViewById(R.id.startdate_cinema).performClick();
        DateCinemaActivity cinemas = next(start, DateCinemaActivity.class);
        RecyclerView cinemaList = (RecyclerView) cinemas.findViewById(R.id.lv_cinemalist);
        TestSupport.waitFor(() -> cinemaList.getAdapter() != null);
        TestSupport.row(cinemaList, 0).performClick();
        BookingActivity booking = next(cinemas, BookingActivity.class);
        ListView shows = (ListView) booking.findViewById(R.id.booking_main_lv);
        TestSupport.waitFor(() -> shows.getAdapter() != null);
        booking.findViewById(R.id.tomorrow_tv).performClick();
        // Picks position 1 of tomorrow's list, which the test expects to be the plan with priceId
        // 1112.
        shows.performItemClick(null, 1, 1);
        // Runs the posted work so that booking and the cinema list finish and the start screen is
        // filled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(booking.isFinishing() && cinemas.isFinishing());
        // The expected time is read from the store, so it follows whatever startTime the server's
        // data holds.
        JSONObject show = server.store.find("plans", "priceId", "1112");
        assertEquals("东莞星河影城", text(start, R.id.tv_startdate_cinema));
        assertEquals(show.getString("startTime"), text(start, R.id.tv_startdate_book));
        ((EditText) start.findViewById(R.id.tv_startdate_content)).setText("一起看星河远航");
        start.findViewById(R.id.start_date).performClick();
        WaitDateActivity waiting = next(start, WaitDateActivity.class);
        // The orderCode passed to the waiting screen is the key of the new row in inviteOrders.
        String code = waiting.getIntent().getStringExtra("orderCode");
        JSONObject invitation = server.store.find("inviteOrders", "orderCode", code);
        // The row names the signed-in customer, the chosen companion, the picked plan and the
        // typed remark.
        assertEquals("10001", invitation.getString("memberCode"));
        assertEquals("10002", invitation.getString("babyCode"));
        assertEquals("0", invitation.getString("sex"));
        assertEquals("1112", invitation.getString("priceId"));
        assertEquals("一起看星河远航", invitation.getString("remark"));

        // the companion takes it from her order messages
        TestSupport.signIn("13800000002", "123456");
        BabyAccountActivity account = Robolectric.buildActivity(BabyAccountActivity.class, new Intent().putExtra("state", 1)).setup().get();
        account.findViewById(R.id.ll_baby_message).performClick();
        BabyMsgActivity messages = next(account, BabyMsgActivity.class);
        ListView offers = (ListView) messages.findViewById(R.id.lv_messagelist);
        // A count of 2 waits for the new invitation to join the list; the remark check shows that
        // it sits at position 1.
        TestSupport.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getCount() == 2);
        assertEquals("一起看星河远航", ((TextView) offers.getAdapter().getView(1, null, offers).findViewById(R.id.tv_order_remark)).getText().toString());
        offers.performItemClick(null, 1, 1);
        BabyDetailActivity take = loaded(next(messages, BabyDetailActivity.class));
        take.findViewById(R.id.tv_baby_date).performClick();
        TestSupport.waitFor(take::isFinishing);
        // invitation is the store's live row, so the server's change from taking the offer shows
        // here without a new lookup.
        assertEquals("[\"10002\"]", invitation.getJSONArray("joins").toString());

        // back with the customer, the push moves her waiting screen on; she agrees to the companion, picks two seats and pays
        TestSupport.signIn("13800000001", "123456");
        // No click starts this screen. While the companion was signed in, the customer's push
        // waited in the push agent, and signing in again releases it to the waiting screen, which
        // starts the choice and finishes.
        ChooseBabyActivity choose = next(waiting, ChooseBabyActivity.class);
        assertTrue(waiting.isFinishing());
        ListView babies = (ListView) choose.findViewById(R.id.lv_babies);
        TestSupport.waitFor(() -> babies.getAdapter() != null);
        assertEquals("小红", ((TextView) babies.getAdapter().getView(0, null, babies).findViewById(R.id.tv_baby_name)).getText().toString());
        assertEquals("99元", ((TextView) babies.getAdapter().getView(0, null, babies).findViewById(R.id.tv_baby_price)).getText().toString());
        babies.performItemClick(null, 0, 0);
        BabyDetailActivity agree = loaded(next(choose, BabyDetailActivity.class));
        // When the profile is opened from the choice list, the same button reads 同意 instead of
        // 邀约TA.
        assertEquals("同意", text(agree, R.id.tv_baby_date));
        agree.findViewById(R.id.tv_baby_date).performClick();
        SelectMovieSeatActivity seats = next(agree, SelectMovieSeatActivity.class);
        // Agreeing sets the invitation's state to 1 and closes both the list and the profile.
        assertEquals(1, invitation.getInt("state"));
        assertTrue(choose.isFinishing() && agree.isFinishing());
        assertEquals("陪看宝贝：小红  99元/场次", text(seats, R.id.tv_seat_baby));
        View table = seats.findViewById(R.id.seat_table);
        for (int column = 1; column <= 3; column++) {
            // x is 30, 90 and 150 for columns 1 to 3 and y is 110, which are cell centres if
            // 60-pixel cells start 80 pixels down. Three taps are sent but only two seats end up
            // chosen.
            table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (column - 1) * 60 + 30, 80 + 30, 0));
        }
        assertEquals("1排1座  1排2座", text(seats, R.id.tv_seat_chosen));
        seats.findViewById(R.id.btn_seat_commit).performClick();
        PayActivity pay = next(seats, PayActivity.class);
        // Set before the pay button is pressed, so the payment comes back as paid.
        PayService.setPaid(true);
        pay.findViewById(R.id.btn_pay).performClick();
        AutoTickefGifActivity ticketing = next(pay, AutoTickefGifActivity.class);
        // Moves the clock 5 seconds so that the ticketing screen's delayed step runs and starts
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DatePaySuccessActivity paid = next(ticketing, DatePaySuccessActivity.class);
        TestSupport.waitFor(() -> text(paid, R.id.tv_babypay_name).equals("小红"));
        // State 2 follows payment, and the ticket order is found through the code stored on the
        // invitation; its seats hold both picks, joined by a comma.
        assertEquals(2, invitation.getInt("state"));
        JSONObject ticket = server.store.find("ticketOrders", "orderCode", invitation.getString("ticketOrderCode"));
        assertEquals("11-1-1,11-1-2", ticket.getString("seats"));
        assertEquals(1, ticket.getInt("paymentState"));
        assertEquals(ticket.getString("printNo"), text(paid, R.id.ps_order_code));
        assertEquals("99元", text(paid, R.id.tv_babypay_price));
        assertEquals("总    价：70.0元", text(paid, R.id.ps_total_price));
    }

    @Test
    public void paidDateShowsTheTicketCodeAndTheCompanionToChatWithOrView() throws Exception {
        DatePaySuccessActivity date = paidDate();
        TestSupport.waitFor(() -> text(date, R.id.tv_babypay_name).equals("小红"));
        // This is T0001's printNo, the value the fetch-again test restores after blanking it.
        assertEquals("20481632", text(date, R.id.ps_order_code));
        assertNotNull(((ImageView) date.findViewById(R.id.sweepIV)).getDrawable());
        assertEquals(2, ((LinearLayout) date.findViewById(R.id.ps_gallery)).getChildCount());
        assertEquals("影片: 星河远航", text(date, R.id.ps_film_name));
        assertEquals("99元", text(date, R.id.tv_babypay_price));
        // a date's ticket is not refunded from here
        assertEquals(View.GONE, date.findViewById(R.id.btn_pay_refund).getVisibility());

        date.findViewById(R.id.ll_babypay_info).performClick();
        // The profile screen gets the companion's code under the extra memberid.
        assertEquals("10002", next(date, AccompanyDetailActivity.class).getIntent().getStringExtra("memberid"));
        date.findViewById(R.id.ll_babypay_sendmsg).performClick();
        // The chat intent's class is not checked; its data URI carries the companion as targetId
        // and as title.
        Uri chat = shadowOf(date).getNextStartedActivity().getData();
        assertEquals("10002", chat.getQueryParameter("targetId"));
        assertEquals("小红", chat.getQueryParameter("title"));
    }

    @Test
    public void aTappedHomeCompanionRowHandsOnItsCompanion() throws Exception {
        List<JSONObject> babies = new ArrayList<>();
        // The two rows differ only in memberCode, so the data the listener receives shows which
        // binding it used.
        for (String code : new String[]{"10002", "10004"}) {
            babies.add(new JSONObject().put("memberCode", code).put("nick", "宝贝").put("portrait", "").put("sex", "1")
                    .put("birthday", "1997-08-15").put("price", "99"));
        }
        String[] tapped = new String[1];
        MainBabyAdapter strip = new MainBabyAdapter(RuntimeEnvironment.getApplication(), babies);
        strip.setOnItemClickListener((view, data) -> tapped[0] = data);
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // One holder is bound to row 0 and then rebound to row 1, as a RecyclerView does when it
        // recycles; the click must report row 1's companion, not the one bound first.
        MainBabyAdapter.ViewHolder holder = strip.createViewHolder(parent, 0);
        strip.bindViewHolder(holder, 0);
        strip.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        // The listener receives the row as a JSON string, so it is parsed here.
        assertEquals("10004", new JSONObject(tapped[0]).getString("memberCode"));
    }

    @Test
    public void agreeingToAnInvitationAgreedBeforeEndsTheLoading() throws Exception {
        // With fromCustom, an orderCode and a showid, the profile opens to agree to invitation
        // IO3, which the expected toast shows has been agreed to already.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyDetailActivity.class).putExtra("memberCode", "10002")
                .putExtra("price", "99").putExtra("orderCode", "IO3").putExtra("fromCustom", true).putExtra("showid", "1222");
        BabyDetailActivity agree = loaded(Robolectric.buildActivity(BabyDetailActivity.class, intent).setup().get());
        agree.findViewById(R.id.tv_baby_date).performClick();
        TestSupport.waitFor(() -> "您已经确认过该订单，请勿重复确认".equals(ShadowToast.getTextOfLatestToast()));
        // The loading layer inside lp_babydetail must be gone after the refusal and not left over
        // the screen.
        assertEquals(View.GONE, agree.findViewById(R.id.lp_babydetail).findViewById(R.id.fl_tab1_disconnect).getVisibility());
    }

    @Test
    public void agreeingAsksForTheSeatsSoldAtEveryPriceOfTheShowing() throws Exception {
        // A copy of plan 1212 under priceId 1213, a second price for the same showing. Copying
        // through toString leaves the original row unchanged.
        server.store.table("plans").put(new JSONObject(server.store.find("plans", "priceId", "1212").toString()).put("priceId", "1213"));
        // A ticket order for seat 12-3-3 exists only at the new price, so its seat can come only
        // from querying that price.
        server.store.table("ticketOrders").put(new JSONObject(server.store.find("ticketOrders", "orderCode", "T0003").toString())
                .put("orderCode", "T0009").put("priceId", "1213").put("seats", "12-3-3").put("ticketState", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyDetailActivity.class).putExtra("memberCode", "10002")
                .putExtra("price", "99").putExtra("orderCode", "IO1").putExtra("fromCustom", true).putExtra("showid", "1212");
        BabyDetailActivity agree = loaded(Robolectric.buildActivity(BabyDetailActivity.class, intent).setup().get());
        agree.findViewById(R.id.tv_baby_date).performClick();
        // Waits until the seat screen is about to start, by which time the sold seats have been
        // gathered.
        TestSupport.waitFor(() -> shadowOf(agree).peekNextStartedActivity() != null);
        // Seat 12-3-3 shows that every price of showing 1212 was queried and not only 1212.
        assertTrue(FilmBean.sold_seat_array.toString().contains("12-3-3"));
    }

    @Test
    public void aTicketCodeFetchedAgainShowsItsQrCode() throws Exception {
        // Editing the found row changes what the server serves, so the screen first gets printNo 0
        // and shows the fetch-failed text.
        JSONObject ticket = server.store.find("ticketOrders", "orderCode", "T0001").put("printNo", "0");
        DatePaySuccessActivity date = paidDate();
        assertEquals("获取失败，点击获取", text(date, R.id.ps_order_code));
        // the ticket order's code, as the screens after payment hand it on
        XclSingleton.getInstance().put("ordercode", "T0001");
        // Now the row has a code, so the tap's refetch fills it in and the QR image is drawn.
        ticket.put("printNo", "20481632");
        date.findViewById(R.id.ps_order_code).performClick();
        TestSupport.waitFor(() -> text(date, R.id.ps_order_code).equals("20481632"));
        assertNotNull(((ImageView) date.findViewById(R.id.sweepIV)).getDrawable());
    }

    @Test
    public void afterARetryTheAreaPopupListsEachDistrictOnceAndPickingOneReloads() throws Exception {
        JSONObject broken = server.store.find("cinemas", "cinemaId", "2");
        // Without its cinemaId, cinema 2 makes the first load fail and the retry view appear,
        // while the area popup still gets its 3 districts.
        broken.remove("cinemaId");
        DateCinemaActivity cinemas = Robolectric.setupActivity(DateCinemaActivity.class);
        View retry = cinemas.findViewById(R.id.lp_cinemalist).findViewById(R.id.rl_disconnect);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE && areas(cinemas).getCount() == 3);
        // Restored before the retry, so the second load returns all 3 cinemas.
        broken.put("cinemaId", "2");
        retry.performClick();
        RecyclerView list = (RecyclerView) cinemas.findViewById(R.id.lv_cinemalist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        cinemas.findViewById(R.id.top_right_rl).performClick();
        // Still 3 and not 6 after two loads, so the districts are not added a second time.
        assertEquals(3, areas(cinemas).getCount());
        ((ListView) cinemas.pw.getContentView().findViewById(R.id.area_list)).performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** The first paid date's ticket screen, opened from 我的订单's paid dates. */
    private static DatePaySuccessActivity paidDate() throws Exception {
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("state", 2)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The first adapter is kept so the wait can tell by identity when the paid-dates tab has
        // replaced it.
        Object accepted = list.getAdapter();
        orders.findViewById(R.id.tv_date_payed).performClick();
        TestSupport.waitFor(() -> list.getAdapter() != accepted);
        list.performItemClick(null, 0, 0);
        DatePaySuccessActivity date = next(orders, DatePaySuccessActivity.class);
        return date;
    }

    private static android.widget.ListAdapter areas(DateCinemaActivity cinemas) {
        // The adapter is read again on each call, so counts reflect the latest load.
        return ((ListView) cinemas.pw.getContentView().findViewById(R.id.area_list)).getAdapter();
    }

    @Test
    public void choosingACompanionCountsDownThePaymentTimeAndClosesAtZero() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBabyActivity.class).putExtra("orderCode", "IO2");
        ChooseBabyActivity choose = Robolectric.buildActivity(ChooseBabyActivity.class, intent).setup().get();
        // 15 * 60 - 65 = 835 seconds in, 65 seconds are left, shown as 1:05 or 1:04 depending on
        // how the tick falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15 * 60 - 65));
        assertTrue(text(choose, R.id.baby_resttime).matches("支付剩余时间：1:0[45]"));
        // Another 65 seconds reach 0:00, and the screen closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("支付剩余时间：0:00", text(choose, R.id.baby_resttime));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void anOfferWithoutABirthdayInARecycledRowShowsItsOwnCinemaFilmAndTime() throws Exception {
        JSONObject first = new JSONObject("{portrait:'-',sex:'1',nick:'小红',memberCode:'10002',birthday:'1990-05-01',cinemaName:'甲',filmName:'星河远航',remark:'一起看',startTime:'10:00'}");
        // The second row has a null sex and an empty birthday, the cases the row must handle.
        JSONObject second = new JSONObject("{portrait:'-',sex:null,nick:'小明',memberCode:'10001',birthday:'',cinemaName:'乙',filmName:'南城旧事',remark:'来吧',startTime:'12:00'}");
        OrderAdapter adapter = new OrderAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(first, second));
        // Passing row 0's view as convertView makes the adapter reuse it, as a ListView does.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        // The age text is empty for the row without a birthday, which leaves the trailing space,
        // and none of row 0's texts may remain.
        assertEquals("乙 南城旧事 来吧 12:00 开始 ", text(row, R.id.tv_order_cinema) + " " + text(row, R.id.tv_order_film) + " "
                + text(row, R.id.tv_order_remark) + " " + text(row, R.id.tv_order_time) + " " + text(row, R.id.tv_order_age));
        // The reused view's info area must not keep a background.
        assertNull(row.findViewById(R.id.ll_order_info).getBackground());
    }
}
