/*
 * Drives BookingActivity under Robolectric against a CinemaServer started before each test. It
 * checks cinema 1's showtimes for film 2 day by day, and the taps that open the facilities screen,
 * the dialer and the map. It also checks that the screen recovers after the server was down. start
 * always builds the screen from the same intent extras, while open also waits until the showtimes
 * list has an adapter, because the list is filled only after the screen is set up. day formats a
 * date counted from now, so the expected day labels follow the clock.
 */
package com.norvania.cinema;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a cinema's showtimes by day, its facilities, a call and its place on the map. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {
    /**
     * Kept in a field so the reload test can stop it before the screen loads.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /** The booking screen of cinema 1 with the film preselected. */
    static BookingActivity start(String filmId) {
        // cinemaId, free and selectseat are put as strings and releaseTime and system as ints;
        // CinemaListTest checks that the list screen passes releaseTime and system the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class)
                .putExtra("cinemaId", "1").putExtra("cinemaName", "东莞星河影城").putExtra("filmid", filmId)
                .putExtra("free", "1").putExtra("selectseat", "1").putExtra("releaseTime", 15).putExtra("system", 1);
        // setup() runs create, start and resume, so the screen has already begun loading when it
        // is returned.
        return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
    }

    /** The booking screen of cinema 1 with the film preselected, once its showtimes are listed. */
    static BookingActivity open(String filmId) throws Exception {
        BookingActivity booking = start(filmId);
        ListView shows = (ListView) booking.findViewById(R.id.booking_main_lv);
        TestSupport.waitFor(() -> shows.getAdapter() != null);
        return booking;
    }

    static String day(int offset) {
        // The offset is added in milliseconds, where 86400000 is 24·60·60·1000. The long literal
        // keeps offset * 86400000L in long arithmetic, so day(2) gives the month and day two days
        // from now.
        return new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void showsShowtimesByDayFacilitiesCallAndMap() throws Exception {
        BookingActivity booking = open("2");
        ListView shows = (ListView) booking.findViewById(R.id.booking_main_lv);
        assertEquals("南城旧事", text(booking.getWindow().getDecorView(), R.id.tv_booking_name));
        assertEquals("东莞市南城区鸿福路100号", ((TextView) booking.findViewById(R.id.tv_booking_cinema_address)).getText().toString());
        // The first day tab shows today's date and postnatal_tv the date two days ahead.
        assertEquals(day(0), ((TextView) booking.findViewById(R.id.today_tv)).getText().toString());
        assertEquals(day(2), ((TextView) booking.findViewById(R.id.postnatal_tv)).getText().toString());
        // Film 2 has two showtimes on the first day; row 1 is built directly through getView, with
        // no recycled view.
        assertEquals(2, shows.getAdapter().getCount());
        android.view.View show = shows.getAdapter().getView(1, null, shows);
        assertEquals("19:00", text(show, R.id.playTime));
        assertEquals("20:50结束", text(show, R.id.finishTime));
        assertEquals("国语2D", text(show, R.id.playType));
        assertEquals("2号厅", text(show, R.id.roomType));
        assertEquals("30", text(show, R.id.price));
        assertEquals("50元", text(show, R.id.c));
        // Tapping the two-days-ahead tab reloads the list, and the first show's startTime proves
        // the list now holds that day's shows, starting at 13:00.
        booking.findViewById(R.id.postnatal_tv).performClick();
        assertEquals(2, shows.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L)) + " 13:00:00",
                ((org.json.JSONObject) shows.getAdapter().getItem(0)).getString("startTime"));

        booking.findViewById(R.id.toolbar_ll).performClick();
        assertEquals("1", next(booking, CInemaFunctionActivity.class).getStringExtra("cinemaid"));

        // CALL_PHONE is granted before the tap; the intent checked is ACTION_DIAL with a tel: URI
        // holding the number that the facilities screen also shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        booking.findViewById(R.id.booking_tohere_iv).performClick();
        Intent dial = shadowOf(booking).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0769-22000001", dial.getDataString());

        booking.findViewById(R.id.ll_booking_address).performClick();
        // The map screen is built from the intent that the address row started, so its title and
        // text come from the extras passed on.
        TencentMapActivity map = Robolectric.buildActivity(TencentMapActivity.class, next(booking, TencentMapActivity.class)).setup().get();
        assertEquals("东莞星河影城", ((TextView) map.findViewById(R.id.main_title)).getText().toString());
        assertEquals("东莞星河影城\n23.0148, 113.7518", ((TextView) map.findViewById(R.id.map_view)).getText().toString());
    }

    @Test
    public void reloadsTheShowtimesAfterAFailedLoad() throws Exception {
        // With the server stopped before the screen starts, the first load fails and the
        // disconnect view appears.
        server.stop();
        // start is used rather than open, because open waits for showtimes that this failed load
        // does not list.
        BookingActivity booking = start("2");
        TestSupport.waitFor(() -> booking.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        // The server must be running again before the reload tap, or the retry would fail as well.
        TestSupport.startServer();
        booking.findViewById(R.id.rl_disconnect).performClick();
        ListView shows = (ListView) booking.findViewById(R.id.booking_main_lv);
        TestSupport.waitFor(() -> shows.getAdapter() != null);
        // Once the retry lists showtimes, the error frame is hidden.
        assertEquals(View.GONE, booking.findViewById(R.id.fl_tab1_disconnect).getVisibility());
    }
}
