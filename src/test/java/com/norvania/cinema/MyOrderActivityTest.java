/*
 * Tests the order list screen, which shows film, merchant or invitation orders depending on the
 * state extra, against a local server with a signed-in member. open builds MyOrderActivity from an
 * intent and waits for its first list, loaded waits for a new adapter after a tab click, and text
 * and view read fields from a freshly inflated row. MyCouponActivityTest, MyQuanActivityTest and
 * MySpecialCouponActivityTest reuse these static helpers. Other tests check which buttons each tab
 * shows, cancel an invitation through its confirm dialog, and bind recycled rows in both adapters
 * directly.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.adapter.MyOrderAdapter;
import com.norvania.cinema.adapter.MyOrderDataAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.mineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    /** Opens the order list the intent names and waits for its first reply. */
    static ListView open(Intent intent) throws Exception {
        MyOrderActivity order = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
        // Passing null as the old adapter accepts any adapter, so the first one set ends the wait.
        return loaded((ListView) order.findViewById(R.id.list_view), null);
    }

    /** Waits until the list holds a new adapter (or shows no orders). */
    static ListView loaded(ListView list, Object old) throws Exception {
        // A finished load shows either as a hidden list, the empty case, or as an adapter other
        // than old, so each reload must set a new adapter object for the wait to end.
        TestSupport.waitFor(() -> list.getVisibility() != View.VISIBLE || list.getAdapter() != null && list.getAdapter() != old);
        return list;
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) view(list, row, id)).getText().toString();
    }

    static View view(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate a new row on every call, so reads never see
        // a recycled view.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void mineOpensFilmMerchantAndInvitationOrders() throws Exception {
        MainActivity main = mineTab();
        Intent[] opened = new Intent[4];
        // mine_order_untake opens state 0 (films), tv_toorder and mine_order_unpay both open state
        // 1 (merchants), and mine_order_complete opens state 2 (invitations).
        int[] entries = {R.id.mine_order_untake, R.id.tv_toorder, R.id.mine_order_unpay, R.id.mine_order_complete};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(MyOrderActivity.class.getName(), opened[i].getComponent().getClassName());
        }
        assertEquals(0, opened[0].getIntExtra("state", -1));
        assertEquals(1, opened[1].getIntExtra("state", -1));
        assertEquals(1, opened[2].getIntExtra("state", -1));
        assertEquals(2, opened[3].getIntExtra("state", -1));

        ListView films = open(opened[0]);
        assertEquals("电影订单", ((TextView) ((MyOrderActivity) films.getContext()).findViewById(R.id.main_title)).getText().toString());
        assertEquals(1, films.getAdapter().getCount());
        // The film row joins name and ticket count, and hall and seats, with fixed runs of spaces.
        assertEquals("星河远航   2张", text(films, 0, R.id.tv_order_name));
        assertEquals("1号厅      2排3座,2排4座", text(films, 0, R.id.tv_order_screen));

        ListView merchants = open(opened[2]);
        assertEquals("南城火锅", text(merchants, 0, R.id.order_item_addr));
        // The merchant list opens on a tab whose rows hide the action button; tv_merchant_comment
        // switches to one whose rows offer a comment.
        assertEquals(View.INVISIBLE, view(merchants, 0, R.id.btn_order_return).getVisibility());
        MyOrderActivity merchantScreen = (MyOrderActivity) merchants.getContext();
        merchantScreen.findViewById(R.id.tv_merchant_comment).performClick();
        loaded(merchants, merchants.getAdapter());
        assertEquals("莞香咖啡", text(merchants, 0, R.id.order_item_addr));
        assertEquals("消费金额：68元", text(merchants, 0, R.id.tv_order_tima));
        TextView comment = (TextView) view(merchants, 0, R.id.btn_order_return);
        assertEquals("去评论", comment.getText().toString());
        comment.performClick();
        // The comment button opens the merchant detail screen with the merchant passed as JSON in
        // the mp extra.
        Intent merchant = shadowOf(merchantScreen).getNextStartedActivity();
        assertEquals(NewMContentActivity.class.getName(), merchant.getComponent().getClassName());
        assertEquals("1", new JSONObject(merchant.getStringExtra("mp")).getString("merchantId"));

        ListView invitations = open(opened[3]);
        assertEquals(1, invitations.getAdapter().getCount());
        assertEquals("小红", text(invitations, 0, R.id.tv_order_name));
        assertEquals("南城旧事", text(invitations, 0, R.id.tv_order_film));
    }

    @Test
    public void filmTabsListOrdersByPaymentAndTicketStateAndOfferRefundOnlyWhileAwaitingPickup() throws Exception {
        ListView films = open(new Intent().putExtra("state", 0));
        MyOrderActivity screen = (MyOrderActivity) films.getContext();
        // Only the tab the screen opens on shows the refund button on its row.
        assertEquals(View.VISIBLE, view(films, 0, R.id.btn_order_return).getVisibility());
        int[] tabs = {R.id.tv_order_unpay, R.id.tv_order_finished, R.id.tv_order_return};
        String[] seats = {"3排3座", "1排2座", "4排1座"};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            loaded(films, films.getAdapter());
            assertEquals(1, films.getAdapter().getCount());
            // The regex strips everything up to the last space, so "1号厅      2排3座,2排4座" would
            // leave "2排3座,2排4座"; each tab must show one order with its own seats.
            assertEquals(seats[i], text(films, 0, R.id.tv_order_screen).replaceAll(".* ", ""));
            assertEquals(View.INVISIBLE, view(films, 0, R.id.btn_order_return).getVisibility());
        }
    }

    @Test
    public void cancelledInvitationLeavesTheOpenTab() throws Exception {
        ListView invitations = open(new Intent().putExtra("state", 2));
        TextView cancel = (TextView) view(invitations, 0, R.id.btn_order_return);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        // The cancel button shows a confirm dialog, and only its sweet_confirm button sends the
        // cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
        // Cancelling the only open invitation empties the tab, so the list is hidden and il_norder
        // shown.
        TestSupport.waitFor(() -> invitations.getVisibility() == View.GONE);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.store.find("inviteOrders", "orderCode", "IO3").getInt("state"));

        MyOrderActivity screen = (MyOrderActivity) invitations.getContext();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.il_norder).getVisibility());
        screen.findViewById(R.id.tv_date_canceled).performClick();
        // On the cancelled tab the same invitation is listed again, without an action button.
        TestSupport.waitFor(() -> invitations.getVisibility() == View.VISIBLE && invitations.getAdapter().getCount() == 1);
        assertEquals("小红", text(invitations, 0, R.id.tv_order_name));
        assertEquals(View.GONE, view(invitations, 0, R.id.btn_order_return).getVisibility());
    }

    @Test
    public void aRecycledRowShowsNoButtonOrColourOfTheOrderBefore() throws Exception {
        // The JSON uses unquoted keys and single-quoted values.
        JSONObject open = new JSONObject("{portrait:'-',sex:'1',nick:'小红',memberCode:'10002',startTime:'',price:'50',state:1,orderCode:'IO1',"
                + "showtimeSchedule:{cinemaName:'',filmName:'',screenName:''}}");
        // The second invitation is closed (state 3) with a null sex, and its row is built into the
        // view made for the open one.
        JSONObject done = new JSONObject(open.toString()).put("state", 3).put("sex", JSONObject.NULL);
        MyOrderDataAdapter invites = new MyOrderDataAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(open, done));
        // Passing row 0's view as convertView reproduces recycling; the closed order must show no
        // button and no background on ll_order_info.
        View row = invites.getView(1, invites.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.btn_order_return).getVisibility());
        assertNull(row.findViewById(R.id.ll_order_info).getBackground());

        JSONObject paid = new JSONObject("{poster:'',cinemaName:'',filmName:'',seatNum:1,startTime:'',screenName:'',seatName:'',price:'40',"
                + "paymentState:1,refund:1,ticketState:0,orderCode:'O1',showtimeSchedule:{startTime:'2030-01-01 20:00:00',currentTime:'2030-01-01 10:00:00'}}");
        JSONObject unpaid = new JSONObject(paid.toString()).put("paymentState", 0);
        MyOrderAdapter films = new MyOrderAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(paid, unpaid));
        View film = films.getView(0, null, null);
        assertEquals(View.VISIBLE, film.findViewById(R.id.btn_order_return).getVisibility());
        // The unpaid copy reuses the paid row's view and must hide its refund button as INVISIBLE.
        assertEquals(View.INVISIBLE, films.getView(1, film, null).findViewById(R.id.btn_order_return).getVisibility());
    }
}
