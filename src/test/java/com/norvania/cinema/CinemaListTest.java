package com.norvania.cinema;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Picks the district at position in the filter popup that the tap opened (-1: the whole city). */
    private static void pickDistrict(View filter, int position) throws Exception {
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        if (position < 0) {
            popup.getContentView().findViewById(R.id.area_city).performClick();
        } else {
            ListView districts = (ListView) popup.getContentView().findViewById(R.id.area_list);
            TestSupport.waitFor(() -> districts.getAdapter().getCount() > position);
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
        RecyclerView list = loaded(screen, R.id.lv_cinemalist, 2);
        View cinema = row(list, 0);
        assertEquals("东莞星河影城", text(cinema, R.id.tv_cinema_name));
        assertEquals("东莞市南城区鸿福路100号", text(cinema, R.id.tv_cinema_address));
        assertEquals("30", text(cinema, R.id.tv_cinema_price));
        assertTrue(text(cinema, R.id.tv_cinema_youhui).matches("今天剩余\\d+个场次"));
        assertEquals("东城国际影城", name(list, 1));

        pickDistrict(screen.findViewById(R.id.top_right_rl), 1);
        list = loaded(screen, R.id.lv_cinemalist, 1);
        assertEquals("东城国际影城", name(list, 0));
        pickDistrict(screen.findViewById(R.id.top_right_rl), -1);
        list = loaded(screen, R.id.lv_cinemalist, 2);

        ((EditText) screen.findViewById(R.id.query)).setText("dongc");
        list = loaded(screen, R.id.lv_cinemalist, 1);
        assertEquals("东城国际影城", name(list, 0));
        row(list, 0).performClick();
        Intent booking = next(screen, BookingActivity.class);
        assertEquals("2", booking.getStringExtra("cinemaId"));
        assertEquals("2", booking.getStringExtra("filmid"));
        assertEquals("1", booking.getStringExtra("selectseat"));
        assertEquals(15, booking.getIntExtra("releaseTime", 0));
        assertEquals(2, booking.getIntExtra("system", 0));
    }

    @Test
    public void browsesTheCitysCinemasByDistrict() throws Exception {
        MainActivityTab.tab = 3;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.film_ll).performClick();
        main.findViewById(R.id.tv_jj).performClick();
        RecyclerView list = loaded(main, R.id.lv_cinema, 3);
        assertEquals("莞城电影院", name(list, 2));

        pickDistrict(main.findViewById(R.id.top_right_rl2), 2);
        list = loaded(main, R.id.lv_cinema, 1);
        View cinema = row(list, 0);
        assertEquals("莞城电影院", text(cinema, R.id.tv_cinema_name));
        assertEquals(View.GONE, cinema.findViewById(R.id.iv_cinema_seat).getVisibility());
        assertEquals(View.GONE, cinema.findViewById(R.id.iv_cinema_refund).getVisibility());
        cinema.performClick();
        Intent booking = next(main, BookingActivity.class);
        assertEquals("3", booking.getStringExtra("cinemaId"));
        assertEquals("0", booking.getStringExtra("selectseat"));
    }
}
