/*
 * Starts dating screens directly under Robolectric against the local server, signed in as one
 * seeded member. It checks the invitation list, an invitation's showings and the seat screen they
 * lead to, the cancel form's reason check, and the chat screen's buttons. The showings test edits
 * the plans and ticketOrders tables both before and after the screen loads, so seat data reflects
 * the server's state at the moment of the tap.
 */
package com.norvania.cinema.dating;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.SelectMovieSeatActivity;
import com.norvania.cinema.TestSupport;
import com.norvania.cinema.bean.FilmBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static com.norvania.cinema.dating.InvitationTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dating screens that nothing opens, started directly: my invitations, an invitation's showings, cancelling, chatting. */
@RunWith(RobolectricTestRunner.class)
public class DateScreensTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("13800000001", "123456");
    }

    @Test
    public void myInvitationsListTheAcceptedOnesWhateverTheFilter() throws Exception {
        MyDateActivity dates = Robolectric.setupActivity(MyDateActivity.class);
        ListView list = (ListView) dates.findViewById(R.id.lv_mydate);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // One invitation is listed, and picking an option from the filter popup leaves the count
        // at one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小红", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_baby_name)).getText().toString());
        dates.findViewById(R.id.top_right_rl2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void invitationShowingsOpenTheSeatsForTheCompanion() throws Exception {
        JSONArray plans = server.store.table("plans");
        // Walking backwards means each removal shifts only rows already visited. Dropping plans
        // whose day is 0 leaves two showings.
        for (int i = plans.length() - 1; i >= 0; i--) {
            if (plans.getJSONObject(i).getInt("day") == 0) {
                plans.remove(i);
            }
        }
        // The companion's nickname and price passed here reappear in the seat screen's banner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyBookingActivity.class).putExtra("orderCode", "IO3")
                .putExtra("cinemaName", "东莞星河影城").putExtra("baby_nick", "小红").putExtra("baby_price", "99").putExtra("baby_code", "10002");
        BabyBookingActivity booking = Robolectric.buildActivity(BabyBookingActivity.class, intent).setup().get();
        ListView shows = (ListView) booking.findViewById(R.id.bbooking_main_lv);
        TestSupport.waitFor(() -> shows.getAdapter() != null);
        assertEquals("南城旧事", text(booking, R.id.bb_filmname));
        assertEquals("7.9分", text(booking, R.id.bb_filmcount));
        assertEquals("110分钟", text(booking, R.id.bb_filmtime));
        assertEquals(2, shows.getAdapter().getCount());
        // the showing's second price: a seat sold at it is sold for the showing
        server.store.table("plans").put(new JSONObject(server.store.find("plans", "priceId", "1212").toString()).put("priceId", "1213"));
        // A sold ticket for seat 12-3-3 under price 1213 is made by copying order T0003 with a new
        // code and ticketState 0. Each copy is built through toString, so the seeded rows stay
        // unchanged.
        server.store.table("ticketOrders").put(new JSONObject(server.store.find("ticketOrders", "orderCode", "T0003").toString())
                .put("orderCode", "T0009").put("priceId", "1213").put("seats", "12-3-3").put("ticketState", 0));
        // Tapping the second showing opens the seat screen with price 1212, lng 113.7518 and the
        // invitation code. Its sold-seat list, a static on FilmBean, still includes the seat sold
        // under 1213.
        shows.performItemClick(null, 1, 1);
        SelectMovieSeatActivity seats = next(booking, SelectMovieSeatActivity.class);
        assertEquals("1212", seats.getIntent().getStringExtra("priceid"));
        assertEquals("113.7518", seats.getIntent().getStringExtra("lng"));
        assertTrue(FilmBean.sold_seat_array.toString().contains("12-3-3"));
        assertEquals("IO3", seats.getIntent().getStringExtra("orderCode"));
        assertEquals("陪看宝贝：小红  99元/场次", text(seats, R.id.tv_seat_baby));
    }

    @Test
    public void cancellingWantsAReasonAndTheChatScreenOnlyShowsItsButtons() throws Exception {
        CancelDateActivity cancel = Robolectric.setupActivity(CancelDateActivity.class);
        assertEquals("取消邀约", text(cancel, R.id.main_title));
        // With no reason picked, cancelling is refused with a toast.
        cancel.findViewById(R.id.btn_cancel_date).performClick();
        assertEquals("请选择取消理由", ShadowToast.getTextOfLatestToast());

        ChatWithBabyActivity chat = Robolectric.setupActivity(ChatWithBabyActivity.class);
        assertEquals("发起聊天", text(chat, R.id.start_chatwithbaby));
        // Neither chat button starts a screen or closes this one.
        chat.findViewById(R.id.start_chatwithbaby).performClick();
        chat.findViewById(R.id.continue_date).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aChosenReasonPassesTheCheck() {
        CancelDateActivity cancel = Robolectric.setupActivity(CancelDateActivity.class);
        ((RadioButton) cancel.findViewById(R.id.cd_reason_two)).performClick();
        // The count is read before the tap, so an unchanged count shows that a chosen reason
        // raises no refusal toast.
        int shown = ShadowToast.shownToastCount();
        cancel.findViewById(R.id.btn_cancel_date).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
