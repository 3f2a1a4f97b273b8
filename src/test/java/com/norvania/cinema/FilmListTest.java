/*
 * Checks the now-showing and upcoming film lists on the main screen's film tab and on Tab1Activity
 * and Tab2Activity. Each test waits for a RecyclerView to reach a known row count from the test
 * server. It then reads the row texts and the intents that clicking a row or its buy button
 * starts. Further tests cover a row rebound to a film without a score and a refresh that fails
 * while the server is stopped.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvania.cinema.bean.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.row;
import static com.norvania.cinema.TestSupport.next;
import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: now-showing and upcoming films on the film tab, and in the older Tab1/Tab2 screens. */
@RunWith(RobolectricTestRunner.class)
public class FilmListTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /** Waits for the list to hold n rows. */
    static RecyclerView loaded(Activity screen, int id, int n) throws Exception {
        TestSupport.waitFor(() -> {
            // The view is looked up again on each check, since it or its adapter may not exist
            // until the load finishes; both null cases count as not loaded.
            RecyclerView list = (RecyclerView) screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == n;
        });
        return (RecyclerView) screen.findViewById(id);
    }

    @Test
    public void filmTabListsNowShowingAndUpcomingFilms() throws Exception {
        // This static field is set before the activity is created, so MainActivity starts with
        // that value; the film tab is then opened by clicking film_ll.
        MainActivityTab.tab = 3;
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.film_ll).performClick();
        RecyclerView list = loaded(main, R.id.lv_film, 3);
        View film = row(list, 0);
        assertEquals("星河远航", text(film, R.id.tv_film_title));
        assertEquals("科幻 / 冒险", text(film, R.id.tv_film_desc));
        assertEquals("8.6", text(film, R.id.tv_film_count));
        // Only the wording is checked here, as the number of showings today depends on the server
        // data.
        assertTrue(text(film, R.id.tv_film_time).matches("今天有\\d+个场次"));
        assertEquals("南城旧事", text(row(list, 1), R.id.tv_film_title));
        film.performClick();
        assertEquals("1", next(main, FilmDetailActivity.class).getStringExtra("filmid"));
        film.findViewById(R.id.btn_film_buy).performClick();
        Intent cinemas = next(main, CinemaListActivity.class);
        assertEquals("1", cinemas.getStringExtra("filmId"));
        assertEquals("星河远航", cinemas.getStringExtra("filmName"));

        // The upcoming switch reloads the same lv_film view, and the wait for two rows shows the
        // list was replaced, not added to.
        main.findViewById(R.id.tv_film_upcoming).performClick();
        list = loaded(main, R.id.lv_film, 2);
        film = row(list, 0);
        assertEquals("深海迷踪", text(film, R.id.tv_film_title));
        assertEquals("2027-02-14上映", text(film, R.id.tv_film_time));
        assertEquals("高远/林小雨", text(film, R.id.tv_film_charactor));
        assertEquals("预售", text(film, R.id.btn_film_buy));
        // For an upcoming film the buy button opens the film's detail screen, not the cinema list.
        film.findViewById(R.id.btn_film_buy).performClick();
        assertEquals("4", next(main, FilmDetailActivity.class).getStringExtra("filmid"));
    }

    @Test
    public void tab1AndTab2ShowTheSameLists() throws Exception {
        Tab1Activity showing = Robolectric.setupActivity(Tab1Activity.class);
        RecyclerView list = loaded(showing, R.id.lv_film_zz, 3);
        assertEquals("熊猫大冒险", text(row(list, 2), R.id.tv_film_title));
        row(list, 2).performClick();
        assertEquals("3", next(showing, FilmDetailActivity.class).getStringExtra("filmid"));

        Tab2Activity upcoming = Robolectric.setupActivity(Tab2Activity.class);
        list = loaded(upcoming, R.id.lv_film_jj, 2);
        assertEquals("追风少年", text(row(list, 1), R.id.tv_film_title));
        assertEquals("2027-05-01上映", text(row(list, 1), R.id.tv_film_time));
    }

    @Test
    public void aRowBoundAgainForAFilmWithoutAScoreOpensThatFilm() throws Exception {
        // Film 2 loses its score field before the list loads. The row handed back by rebound must
        // then open film 2 from both the row and its buy button, so binding a film without a score
        // still sets the row's film.
        server.store.find("films", "filmId", "2").remove("score");
        Tab1Activity showing = Robolectric.setupActivity(Tab1Activity.class);
        View row = TestSupport.rebound(loaded(showing, R.id.lv_film_zz, 3), 0, 1);
        row.performClick();
        assertEquals("2", next(showing, FilmDetailActivity.class).getStringExtra("filmid"));
        row.findViewById(R.id.btn_film_buy).performClick();
        assertEquals("2", next(showing, CinemaListActivity.class).getStringExtra("filmId"));
    }

    @Test
    public void aFailedRefreshLeavesNoStaleRows() throws Exception {
        Tab1Activity showing = Robolectric.setupActivity(Tab1Activity.class);
        RecyclerView films = loaded(showing, R.id.lv_film_zz, 3);
        Tab2Activity upcoming = Robolectric.setupActivity(Tab2Activity.class);
        RecyclerView later = loaded(upcoming, R.id.lv_film_jj, 2);
        // Both screens are refreshed with the server stopped. Once both show rl_disconnect, the
        // looper runs 100 ms and each list's child count must equal its adapter's item count.
        server.stop();
        showing.refresh();
        upcoming.refresh();
        TestSupport.waitFor(() -> showing.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE
                && upcoming.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(films.getAdapter().getItemCount(), films.getChildCount());
        assertEquals(later.getAdapter().getItemCount(), later.getChildCount());
    }
}
