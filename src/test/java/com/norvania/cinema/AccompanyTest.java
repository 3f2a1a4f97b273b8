/*
 * Drives the accompany screens end to end under Robolectric against a local CinemaServer whose
 * store each test edits to set up its data. The tests reach the member list through MainActivity's
 * film tab, open a member's profile from an intent, and buy through the seat screen, then check
 * the orders the server recorded. Helpers read row names, open the sex filter popup, and send taps
 * and pulls at fixed pixel coordinates. Two tests exercise the adapters directly with hand-built
 * member JSON instead.
 */
package com.norvania.cinema;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.norvania.cinema.adapter.AccompanyAdapter;
import com.norvania.cinema.adapter.FilmGalleryAdapter;
import com.norvania.cinema.adapter.HomeAdapter;
import com.norvania.cinema.adapter.MainAccompanyAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.bean.MainActivityTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-37: members going to a showing ("陪看"), filtered by sex, and buying the seat beside one of them. */
@RunWith(RobolectricTestRunner.class)
public class AccompanyTest {
    /**
     * Kept so tests can edit the store's rows before a screen loads them, and stop the server to
     * make a request fail.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Every test runs signed in as this member, whose memberId the server records as "3" on
        // the orders checked below.
        TestSupport.signIn("13800000003", "123456");
    }

    /**
     * Joins the id_num text of every adapter row with commas in adapter order. For the two seeded
     * members this gives "小明,小红".
     */
    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i == 0 ? "" : ",").append(text(TestSupport.row(list, i), R.id.id_num));
        }
        return names.toString();
    }

    /**
     * Opens the filter popup from the top-right control, then taps the chosen item in the popup
     * window Robolectric saw last.
     */
    private static void filter(MainActivity main, int choice) {
        main.findViewById(R.id.top_right_rl2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    @Test
    public void filmTabListsAccompanyMembersBySexAndOpensOne() throws Exception {
        // MainActivityTab.tab is static and outlives each test, so it is set before the activity
        // is created.
        MainActivityTab.tab = -1;
        // Storage permissions are granted before setupActivity so the main screen does not stop at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.film_ll).performClick();
        main.findViewById(R.id.tv_peikan).performClick();
        // The list view and its adapter appear only after the tab loads, so each is awaited before
        // use.
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_chatmessage) != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_chatmessage);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("小明,小红", names(list));
        filter(main, R.id.btn_take_photo);
        // The first filter choice leaves only 小明 and the second only 小红. Each change reloads
        // asynchronously, hence the waits.
        TestSupport.waitFor(() -> names(list).equals("小明"));
        filter(main, R.id.btn_pick_photo);
        TestSupport.waitFor(() -> names(list).equals("小红"));

        // After the second filter only 小红 remains, so row 0 is hers and tapping her head must
        // start a profile for member 10002.
        TestSupport.row(list, 0).findViewById(R.id.auser_head).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("10002", intent.getStringExtra("memberid"));
        AccompanyDetailActivity member = Robolectric.buildActivity(AccompanyDetailActivity.class, intent).setup().get();
        View screen = member.getWindow().getDecorView();
        TestSupport.waitFor(() -> text(screen, R.id.ad_name).equals("小红"));
        assertEquals("星河远航", text(screen, R.id.accompany_film));
        assertEquals("东莞星河影城", text(screen, R.id.ad_cinema));
        assertEquals("2排5座", text(screen, R.id.ad_seat));
        // 小红 has exactly one showing, so the profile shows a single session button.
        assertEquals(1, ((RadioGroup) member.findViewById(R.id.ll_activity_tabbar_content)).getChildCount());
    }

    @Test
    public void buysOnlyASeatBesideOneOfTheMembersSeats() throws Exception {
        // 小红 moves out of row 2, so that the seats on both sides of 小明's two are free
        server.store.find("ticketOrders", "orderCode", "T0005").put("seats", "11-4-3").put("seatName", "4排3座");
        // 小明's seats are 11-2-3 and 11-2-4, and both neighbours 11-2-2 and 11-2-5 are free once 小红
        // has moved.
        AccompanyDetailActivity member = buyBesideXiaoming();
        Intent pick = shadowOf(member).getNextStartedActivity();
        assertEquals("11-2-3,11-2-4", pick.getStringExtra("seatcode"));
        SelectMovieSeatActivity seats = Robolectric.buildActivity(SelectMovieSeatActivity.class, pick).setup().get();
        View table = seats.findViewById(R.id.seat_table);
        // Row 2, column 1 is not next to either of his seats, so committing it must be refused
        // with a toast.
        tap(table, 2, 1);
        seats.findViewById(R.id.btn_seat_commit).performClick();
        assertEquals("请选择TA旁边的座位", ShadowToast.getTextOfLatestToast());
        // Tapping the same seat again deselects it before the loop starts.
        tap(table, 2, 1);
        for (int column : new int[]{2, 5}) {
            // Columns 2 and 5 are the seats just left and right of his pair. After picking one,
            // the tap on column 1 must leave only that seat chosen.
            tap(table, 2, column);
            tap(table, 2, 1);
            assertEquals("2排" + column + "座", text(seats.getWindow().getDecorView(), R.id.tv_seat_chosen));
            seats.findViewById(R.id.btn_seat_commit).performClick();
            TestSupport.waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
            assertEquals(PayActivity.class.getName(), shadowOf(seats).getNextStartedActivity().getComponent().getClassName());
            // The newest order is the last row of ticketOrders. It must belong to member 3, hold
            // just the chosen seat, and be unpaid, with paymentState 0.
            JSONArray orders = server.store.table("ticketOrders");
            JSONObject order = orders.getJSONObject(orders.length() - 1);
            assertEquals("3", order.getString("memberId"));
            assertEquals("11-2-" + column, order.getString("seats"));
            assertEquals(0, order.getInt("paymentState"));
            // Deselects this round's seat so the next column starts from an empty choice.
            tap(table, 2, column);
        }
    }

    @Test
    public void seatsSoldAtTheShowingsOtherPriceShowAsSold() throws Exception {
        // Copies plan 1112 into a second plan with priceId 1113, giving the same showing a second
        // price.
        server.store.table("plans").put(new JSONObject(server.store.find("plans", "priceId", "1112").toString()).put("priceId", "1113"));
        // Copies order T0005 as T0009 under the other price, with seat 11-4-4.
        server.store.table("ticketOrders").put(new JSONObject(server.store.find("ticketOrders", "orderCode", "T0005").toString())
                .put("orderCode", "T0009").put("priceId", "1113").put("seats", "11-4-4"));
        AccompanyDetailActivity member = buyBesideXiaoming();
        // The seat sold under price 1113 must still count as sold when buying through price 1112.
        assertTrue(FilmBean.sold_seat_array.toString().contains("11-4-4"));
    }

    @Test
    public void aTappedRowHandsOnItsMemberAndTheGalleryShowsEveryMember() throws Exception {
        List<JSONObject> members = new ArrayList<>();
        // Builds seven members with codes 20001 to 20007 and nicks 会员1 to 会员7.
        for (int i = 1; i <= 7; i++) {
            members.add(new JSONObject().put("memberCode", "2000" + i).put("nick", "会员" + i).put("portrait", "")
                    .put("sex", "0").put("distance", "0.5").put("birthday", "1990-01-01"));
        }
        Context context = RuntimeEnvironment.getApplication();
        String[] tapped = new String[1];
        AccompanyAdapter accompany = new AccompanyAdapter(context, members);
        accompany.setOnItemClickListener((view, data) -> tapped[0] = data);
        MainAccompanyAdapter home = new MainAccompanyAdapter(context, members);
        home.setOnItemClickListener((view, data) -> tapped[0] = data);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{accompany, home}) {
            // Binds position 0 and then position 6 into the same holder. A click must report the
            // latest binding, member 20007, and not the first.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, 6);
            holder.itemView.performClick();
            assertEquals("20007", new JSONObject(tapped[0]).getString("memberCode"));
        }
        FilmGalleryAdapter gallery = new FilmGalleryAdapter(context, members);
        assertEquals(7, gallery.getCount());
        // Position 6 of the gallery is the seventh member, 会员7.
        assertEquals("会员7", text(gallery.getView(6, null, null), R.id.id_num));
    }

    /** 小明's profile with his one showing chosen and 买 tapped, once the seat screen is started. */
    private static AccompanyDetailActivity buyBesideXiaoming() throws Exception {
        // Member 10001 is 小明. The helper waits for his single session, chooses it, taps buy, and
        // returns once the seat screen intent exists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccompanyDetailActivity.class).putExtra("memberid", "10001");
        AccompanyDetailActivity member = Robolectric.buildActivity(AccompanyDetailActivity.class, intent).setup().get();
        RadioGroup sessions = (RadioGroup) member.findViewById(R.id.ll_activity_tabbar_content);
        TestSupport.waitFor(() -> sessions.getChildCount() == 1);
        sessions.getChildAt(0).performClick();
        member.findViewById(R.id.accompany_buy).performClick();
        TestSupport.waitFor(() -> shadowOf(member).peekNextStartedActivity() != null);
        return member;
    }

    private static void tap(View table, int row, int column) {
        // Seat cells are taken as 60 px squares below an 80 px top band. The tap goes to a cell's
        // centre, so row 2, column 5 lands at x 270, y 170. Only an ACTION_UP is sent.
        table.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (column - 1) * 60 + 30, 80 + (row - 1) * 60 + 30, 0));
    }

    /** A pull down the list's third column, which no row of two fills. */
    private static void pull(View list) {
        // Presses 5 px from the right edge at y 10 and releases at y 300, a 290 px downward drag
        // with no move events between.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 5, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, list.getWidth() - 5, 300, 0));
    }

    @Test
    public void aRefreshThatFailsEmptiesTheListAndTheNextPullLoadsItAgain() throws Exception {
        MainActivityTab.tab = -1;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.film_ll).performClick();
        main.findViewById(R.id.tv_peikan).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_chatmessage) != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.lv_chatmessage);
        // Two rows must be laid out before the server stops, so the emptying below is visible.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        server.stop();
        pull(list);
        View failed = main.findViewById(R.id.lp_all_accompany).findViewById(R.id.rl_disconnect);
        // With the server stopped, the pull must show the disconnect view and remove every row.
        TestSupport.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        TestSupport.waitFor(() -> list.getChildCount() == 0);
        // Starts a fresh server; the server field still points to the stopped one and is not used
        // again in this test.
        TestSupport.startServer();
        pull(list);
        TestSupport.waitFor(() -> names(list).equals("小明,小红"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeRowsOpenTheirOwnMemberAfterARemovalAndOnlyTheSecondIsTall() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<JSONObject> rows = new ArrayList<>();
        for (String code : new String[]{"10001", "10002", "10003"}) {
            rows.add(new JSONObject().put("nick", "会员" + code).put("portrait", "").put("memberCode", code));
        }
        HomeAdapter adapter = new HomeAdapter(activity, rows);
        RecyclerView list = new RecyclerView(activity);
        // A three-column grid measured at 480 by 800 px, so all three rows are laid out and have
        // view holders.
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // This view was bound to member 10003 at position 2. After 10001 is removed, its click
        // must still open 10003 even though its position is now 1.
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        adapter.removeData(0);
        third.findViewById(R.id.auser_head).performClick();
        assertEquals("10003", shadowOf(activity).getNextStartedActivity().getStringExtra("memberid"));

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        RecyclerView.Adapter<RecyclerView.ViewHolder> bound = list.getAdapter();
        // Rebinding the holder from position 1 to position 0 must put ll_aitem's height back to
        // WRAP_CONTENT, so the height set for position 1 does not carry over.
        bound.bindViewHolder(holder, 1);
        bound.bindViewHolder(holder, 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.findViewById(R.id.ll_aitem).getLayoutParams().height);
    }
}
