/*
 * Exercises two cinema lists under Robolectric against a CinemaServer: the cinemas showing one
 * film on CinemaListActivity, and the city's cinemas in MainActivity's cinema tab. Each test
 * narrows a list with the district popup or the search box and waits through FilmListTest.loaded
 * for a given row count. It then taps a row and checks the intent sent to BookingActivity. Several
 * tests stop the server so a load fails, restart it through reload, and check that filters,
 * district lists and refreshes still work afterwards. MainActivityTab.tab is a static that is set
 * before MainActivity is built.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.fragment.CinemaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.row;
import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.TestSupport.text;
import static com.norvania.cinema.FilmListTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: the cinemas showing a film, and the city's cinemas, by district and by name. */
@RunWith(RobolectricTestRunner.class)
public class CinemaListTest {
    /**
     * Reassigned whenever reload starts a new server, so later stop calls reach the one that is
     * running.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /** Picks the district at position in the filter popup that the tap opened (-1: the whole city). */
    private static void pickDistrict(View filter, int position) throws Exception {
        // The popup is fetched as the latest one Robolectric recorded, so the tap must come first.
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // -1 selects the whole-city entry, which sits outside the district list.
        if (position < 0) {
            popup.getContentView().findViewById(R.id.area_city).performClick();
        } else {
            ListView districts = (ListView) popup.getContentView().findViewById(R.id.area_list);
            // Districts fill the list after the popup opens, so the wait keeps the click from
            // indexing past the end; position 1, for example, needs 2 rows.
            TestSupport.waitFor(() -> districts.getAdapter().getCount() > position);
            // No child view is passed, and position doubles as the row id.
            districts.performItemClick(null, position, position);
        }
    }

    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.tv_cinema_name);
    }

    @Test
    public void findsACinemaForAFilmByDistrictAndName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaListActivity.class)
                .putExtra("filmId", "2").putExtra("filmName", "南城旧事");
        CinemaListActivity screen = Robolectric.buildActivity(CinemaListActivity.class, intent).setup().get();
        // Film 2 is shown at two cinemas across the whole city.
        RecyclerView list = loaded(screen, R.id.lv_cinemalist, 2);
        View cinema = row(list, 0);
        assertEquals("东莞星河影城", text(cinema, R.id.tv_cinema_name));
        assertEquals("东莞市南城区鸿福路100号", text(cinema, R.id.tv_cinema_address));
        assertEquals("30", text(cinema, R.id.tv_cinema_price));
        // Only the shape of the remaining-shows text is checked, allowing any number of digits.
        assertTrue(text(cinema, R.id.tv_cinema_youhui).matches("今天剩余\\d+个场次"));
        assertEquals("东城国际影城", name(list, 1));

        // District 1 leaves only the second cinema, and choosing the whole city then brings both
        // back.
        pickDistrict(screen.findViewById(R.id.top_right_rl), 1);
        list = loaded(screen, R.id.lv_cinemalist, 1);
        assertEquals("东城国际影城", name(list, 0));
        pickDistrict(screen.findViewById(R.id.top_right_rl), -1);
        list = loaded(screen, R.id.lv_cinemalist, 2);

        ((EditText) screen.findViewById(R.id.query)).setText("dongc");
        // The search box filters as its text is set, and dongc leaves one cinema.
        list = loaded(screen, R.id.lv_cinemalist, 1);
        assertEquals("东城国际影城", name(list, 0));
        row(list, 0).performClick();
        // The intent carries this cinema's id, the film id and its selectseat, releaseTime and
        // system values; system is 2 here.
        Intent booking = next(screen, BookingActivity.class);
        assertEquals("2", booking.getStringExtra("cinemaId"));
        assertEquals("2", booking.getStringExtra("filmid"));
        assertEquals("1", booking.getStringExtra("selectseat"));
        assertEquals(15, booking.getIntExtra("releaseTime", 0));
        assertEquals(2, booking.getIntExtra("system", 0));

        ((EditText) screen.findViewById(R.id.query)).setText("xyz");
        // A query that matches no cinema leaves zero rows. The looper then runs for 100 ms so any
        // late layout happens, and no row may be drawn after it.
        RecyclerView none = loaded(screen, R.id.lv_cinemalist, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void aCinemaRowBoundAgainForACinemaWithoutAnAddressOpensThatCinema() throws Exception {
        // The store row of cinema 2 is changed in place before the screen loads, so the list
        // receives that cinema without an address.
        server.store.find("cinemas", "cinemaId", "2").remove("address");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaListActivity.class).putExtra("filmId", "2");
        CinemaListActivity screen = Robolectric.buildActivity(CinemaListActivity.class, intent).setup().get();
        // The row returned by rebound for 0 and 1 must open cinema 2, the cinema without an
        // address.
        TestSupport.rebound(loaded(screen, R.id.lv_cinemalist, 2), 0, 1).performClick();
        assertEquals("2", next(screen, BookingActivity.class).getStringExtra("cinemaId"));
    }

    /** Taps reload on the screen's error page (the loading page with that id) once the stand-in server is back. */
    private static CinemaServer reload(Activity screen, int page) throws Exception {
        // The page is checked for null first, because the chained lookup would throw if the page
        // does not exist yet.
        TestSupport.waitFor(() -> screen.findViewById(page) != null
                && screen.findViewById(page).findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        // The server starts before the tap so that the retry reaches it, and the new server is
        // returned for the caller to keep.
        CinemaServer back = TestSupport.startServer();
        screen.findViewById(page).findViewById(R.id.rl_disconnect).performClick();
        return back;
    }

    @Test
    public void reloadingAFilmsCinemasKeepsTheDistrictFilterAndListsEachDistrictOnce() throws Exception {
        // The first load fails with the server down and is retried. A whole-city pick made while
        // the server is down then fails and is retried again, and only after that is the district
        // popup opened.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaListActivity.class).putExtra("filmId", "2");
        CinemaListActivity screen = Robolectric.buildActivity(CinemaListActivity.class, intent).setup().get();
        server = reload(screen, R.id.lp_cinemalist);
        loaded(screen, R.id.lv_cinemalist, 2);
        pickDistrict(screen.findViewById(R.id.top_right_rl), 1);
        loaded(screen, R.id.lv_cinemalist, 1);
        server.stop();
        pickDistrict(screen.findViewById(R.id.top_right_rl), -1);
        server = reload(screen, R.id.lp_cinemalist);
        // Two rows after the retry show that the whole-city choice made while offline was kept.
        loaded(screen, R.id.lv_cinemalist, 2);
        screen.findViewById(R.id.top_right_rl).performClick();
        ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.area_list);
        // The loop runs at least 25 times, about 500 ms of 20 ms sleeps with the main looper idled
        // each time. It keeps going while the list is empty, so late district loads land before
        // the count is taken; 3 means no district was added twice.
        for (int i = 0; i < 25 || districts.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, districts.getAdapter().getCount());
    }

    /** The cinema tab of the main screen. */
    private static CinemaFragment cinemaTab(MainActivity main) {
        // film_ll then tv_jj switches to the cinema tab, and idling the main looper lets the
        // fragment transaction run before the fragments are searched.
        main.findViewById(R.id.film_ll).performClick();
        main.findViewById(R.id.tv_jj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CinemaFragment) {
                return (CinemaFragment) fragment;
            }
        }
        // null when no CinemaFragment is attached; the callers use the result without checking it.
        return null;
    }

    @Test
    public void theCitysCinemasStillFilterByDistrictAfterAReloadOrARefresh() throws Exception {
        // Set before MainActivity is built; ChatTest resets it to -1.
        MainActivityTab.tab = 3;
        server.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CinemaFragment cinemas = cinemaTab(main);
        // The tab's first load failed with the server stopped. After the reload the city shows
        // three cinemas, and district 2 narrows them to one.
        server = reload(main, R.id.lp_cinema_fragment);
        loaded(main, R.id.lv_cinema, 3);
        pickDistrict(main.findViewById(R.id.top_right_rl2), 2);
        loaded(main, R.id.lv_cinema, 1);

        // A refresh lists all three cinemas again, and the district filter must still narrow them
        // to one after it.
        cinemas.refresh();
        loaded(main, R.id.lv_cinema, 3);
        pickDistrict(main.findViewById(R.id.top_right_rl2), 2);
        loaded(main, R.id.lv_cinema, 1);
    }

    @Test
    public void leavingWithinASecondOfAPullDownRefreshIsSafe() throws Exception {
        MainActivityTab.tab = 3;
        // The controller is kept so the activity can be paused, stopped and destroyed after the
        // refresh.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        cinemaTab(run.get());
        loaded(run.get(), R.id.lv_cinema, 3);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection and calling onRefresh runs the same code that a pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(run.get().findViewById(R.id.cinema_swipe_layout))).onRefresh();
        // The activity is torn down right after the refresh, and the looper then runs for 2
        // seconds so that delayed work posted by the refresh runs after destroy. The test passes
        // when nothing throws.
        run.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void browsesTheCitysCinemasByDistrict() throws Exception {
        MainActivityTab.tab = 3;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.film_ll).performClick();
        main.findViewById(R.id.tv_jj).performClick();
        RecyclerView list = loaded(main, R.id.lv_cinema, 3);
        // The third cinema of the city is the one that district 2 keeps below.
        assertEquals("莞城电影院", name(list, 2));

        pickDistrict(main.findViewById(R.id.top_right_rl2), 2);
        list = loaded(main, R.id.lv_cinema, 1);
        View cinema = row(list, 0);
        assertEquals("莞城电影院", text(cinema, R.id.tv_cinema_name));
        // Cinema 3 shows neither the seat nor the refund icon, and its booking intent carries
        // selectseat 0.
        assertEquals(View.GONE, cinema.findViewById(R.id.iv_cinema_seat).getVisibility());
        assertEquals(View.GONE, cinema.findViewById(R.id.iv_cinema_refund).getVisibility());
        cinema.performClick();
        Intent booking = next(main, BookingActivity.class);
        assertEquals("3", booking.getStringExtra("cinemaId"));
        assertEquals("0", booking.getStringExtra("selectseat"));
    }
}
