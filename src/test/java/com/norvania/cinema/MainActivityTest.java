/*
 * Exercises MainActivity through its views and the ACache it shares with the city picker: the home
 * tab's data, the film gallery, picking and locating a city, the tab bar, the back-press exit and
 * recreation. Tests put "city" into the cache before a start and read "city", "choosecity", "lat"
 * and "lng" afterwards, while server.store supplies the data and can be altered between loads. The
 * helpers nextScreen and shown read which screen was started and which fragment is visible, and
 * waitForHome waits until the home tab holds both films and members.
 */
package com.norvania.cinema;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.norvania.cinema.bean.Cityinfo;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.fragment.ChatMessageFragment;
import com.norvania.cinema.fragment.CinemaFragment;
import com.norvania.cinema.fragment.FilmFragment;
import com.norvania.cinema.fragment.MainFragment;
import com.norvania.cinema.fragment.MerchantFragment;
import com.norvania.cinema.fragment.MineFragment;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.widget.TextTitleBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity, the launcher: the home tab, the city, the tabs, locating, the update check and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ACache cache;
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        MainActivityTab.tab = -1;
        cache = ACache.get(RuntimeEnvironment.getApplication());
    }

    /** The next screen the activity opened (the system's permission request is no screen of the app). */
    private static Intent nextScreen(Activity activity) {
        Intent intent;
        do {
            // Each call removes the intent it returns, so started screens are read once each, in
            // the order they were started.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The class of the one fragment the content area shows. */
    private static Class<?> shown(MainActivity main) {
        // Idling first runs pending fragment transactions, so a click's tab switch shows in the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Asserting null before each assignment fails the test if two fragments are
                // visible at once.
                assertNull(shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static void waitForHome(MainActivity main, String film) throws Exception {
        // Both conditions are needed, since the films and the member list arrive separately.
        TestSupport.waitFor(() -> text(main, R.id.tv_main_fname).equals(film)
                && ((RecyclerView) main.findViewById(R.id.accompany_main_sv)).getAdapter() != null);
    }

    @Test
    public void startsOnHomeWithTheCitysDataAfterOpeningTheCityPicker() throws Exception {
        // No "city" is cached here, so the first screen the main activity opens is the city
        // picker.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(CityActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        waitForHome(main, "星河远航");
        assertEquals(MainFragment.class, shown(main));
        assertEquals("百看电影", text(main, R.id.main_title));
        // The home tab shows 3 films now showing and 2 upcoming, with the first film's name and
        // genres.
        assertEquals("3", text(main, R.id.tv_num_now));
        assertEquals("2", text(main, R.id.tv_num_future));
        assertEquals("科幻 / 冒险", text(main, R.id.tv_main_ftitle));
        // The merchant strip is a scroll container whose single child holds one view per merchant.
        LinearLayout merchants = (LinearLayout) ((ViewGroup) main.findViewById(R.id.merchant_main_sv)).getChildAt(0);
        assertEquals(3, merchants.getChildCount());
        assertEquals("莞香咖啡", ((TextView) merchants.getChildAt(0).findViewById(R.id.merchant_main_name)).getText());
        RecyclerView accompany = (RecyclerView) main.findViewById(R.id.accompany_main_sv);
        RecyclerView babys = (RecyclerView) main.findViewById(R.id.baby_main_sv);
        // The baby list arrives apart from the accompany list, so it is waited for on its own.
        TestSupport.waitFor(() -> babys.getAdapter() != null);
        assertEquals(2, accompany.getAdapter().getItemCount());
        assertEquals(1, babys.getAdapter().getItemCount());
        assertEquals("99元/场次", ((TextView) TestSupport.row(babys, 0).findViewById(R.id.id_baby_price)).getText());

        main.findViewById(R.id.ticket_buy_0).performClick();
        Intent film = nextScreen(main);
        assertEquals(FilmDetailActivity.class.getName(), film.getComponent().getClassName());
        // The buy button opens the detail of the film the gallery shows, passing its id as the
        // "filmid" extra.
        assertEquals("1", film.getStringExtra("filmid"));
    }

    private static void swipe(View gallery, float dx) {
        // A down at x 200 and an up at 200 + dx on the same y make a horizontal swipe; negative dx
        // moves to the next film, positive dx back.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
    }

    @Test
    public void theGalleryShowsEachFilmOnceItsPosterIsInAndNothingOnAnEmptySlot() throws Exception {
        cache.put("city", "东莞");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitForHome(main, "星河远航");
        // Swipes are tried only once the background image iv_bg has a drawable.
        TestSupport.waitFor(() -> ((ImageView) main.findViewById(R.id.iv_bg)).getDrawable() != null);
        View gallery = main.findViewById(R.id.main_gallery);
        swipe(gallery, -150);
        // One swipe left from the first film, id 1, shows the second, id 2.
        assertEquals("南城旧事", text(main, R.id.tv_main_fname));
        main.findViewById(R.id.ticket_buy_0).performClick();
        assertEquals("2", nextScreen(main).getStringExtra("filmid"));

        swipe(gallery, 150);
        swipe(gallery, 150);
        // Two swipes right from the second film pass the first and land on a slot with no film,
        // where the buy button starts nothing.
        assertEquals("暂无数据", text(main, R.id.tv_main_fname));
        main.findViewById(R.id.ticket_buy_0).performClick();
        assertNull(nextScreen(main));
    }

    @Test
    public void picksACityFromTheListLetterBarAndLocationEntryAndHomeReloads() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitForHome(main, "星河远航");
        CityActivity city = Robolectric.buildActivity(CityActivity.class, nextScreen(main)).setup().get();
        ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
        // The city list holds 20 entries before any filter.
        assertEquals(20, list.getCount());
        View bar = city.findViewById(R.id.sidrbar);
        // The touch's y is 18.5/27 of the bar's height, the middle of the 19th of 27 equal bands,
        // which the bar shows as "S" and which scrolls the list to 上海.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 18.5f / 27, 0));
        assertEquals("S", text(city, R.id.dialog));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海", ((Cityinfo) list.getItemAtPosition(list.getFirstVisiblePosition())).getN());

        ((EditText) city.findViewById(R.id.query)).setText("shen");
        // "shen" narrows the list to 深圳 alone; picking it finishes the picker and stores it under
        // "choosecity".
        assertEquals(1, list.getCount());
        list.performItemClick(TestSupport.row(list, 0), 0, 0);
        assertTrue(city.isFinishing());
        assertEquals("深圳", cache.getAsString("choosecity"));
        // With no data for 深圳, both empty images show and the film name stays empty.
        TestSupport.waitFor(() -> main.findViewById(R.id.image_nodata).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.image_wu).getVisibility() == View.VISIBLE);
        assertEquals("深圳", text(main, R.id.area));
        assertEquals("", text(main, R.id.tv_main_fname));

        main.findViewById(R.id.rl_open_side).performClick();
        city = Robolectric.buildActivity(CityActivity.class, nextScreen(main)).setup().get();
        // The picker's title names the current city; its location entry picks 东莞, after which the
        // home tab reloads.
        assertEquals("当前城市—深圳", text(city, R.id.main_title));
        city.findViewById(R.id.city_location).performClick();
        assertEquals("东莞", cache.getAsString("choosecity"));
        waitForHome(main, "星河远航");
        assertEquals("东莞", text(main, R.id.area));
    }

    @Test
    public void aLocatedCityIsKeptWhileAPickedOneLastsOneRun() throws Exception {
        cache.put("city", "深圳");
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = run.get();
        // A cached city means no picker opens at start.
        assertNull(nextScreen(main));
        assertEquals("深圳", text(main, R.id.area));
        TestSupport.waitFor(() -> main.findViewById(R.id.image_nodata).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.rl_open_side).performClick();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, nextScreen(main)).setup().get();
        // The location entry shows the cached "city", while city_bj picks 北京 for this run only.
        assertEquals("深圳", text(city, R.id.city_location));
        city.findViewById(R.id.city_bj).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(main, R.id.area));
        // Destroying the activity removes "choosecity", so the next start falls back to the cached
        // located city.
        run.pause().stop().destroy();
        assertNull(cache.getAsString("choosecity"));

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertNull(nextScreen(again));
        assertEquals("深圳", text(again, R.id.area));
    }

    @Test
    public void bottomTabsAndTheFilmBarSwitchFragmentsAndNewsAsksToLogIn() throws Exception {
        cache.put("city", "东莞");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(MainFragment.class, shown(main));
        // film_ll shows a title bar whose three entries switch among the film, cinema and
        // accompany fragments.
        main.findViewById(R.id.film_ll).performClick();
        assertEquals(FilmFragment.class, shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_film_title).getVisibility());
        main.findViewById(R.id.tv_jj).performClick();
        assertEquals(CinemaFragment.class, shown(main));
        main.findViewById(R.id.tv_peikan).performClick();
        assertEquals(ChatMessageFragment.class, shown(main));
        main.findViewById(R.id.tv_zz).performClick();
        assertEquals(FilmFragment.class, shown(main));
        main.findViewById(R.id.merchant_ll).performClick();
        assertEquals(MerchantFragment.class, shown(main));
        assertEquals("抢票", text(main, R.id.main_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reset_place).getVisibility());
        main.findViewById(R.id.me_ll).performClick();
        assertEquals(MineFragment.class, shown(main));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());

        // With nobody signed in, the news tab starts the login screen and the shown tab stays as
        // it was.
        main.findViewById(R.id.news_ll).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertEquals(MineFragment.class, shown(main));
        main.findViewById(R.id.main_ll).performClick();
        assertEquals(MainFragment.class, shown(main));
        assertEquals("百看电影", text(main, R.id.main_title));
    }

    private static AMapLocation fix(int error, String city) {
        // Only the error code and city vary per call; the coordinates and address are fixed.
        AMapLocation loc = new AMapLocation("lbs");
        loc.setErrorCode(error);
        loc.setCity(city);
        loc.setLatitude(22.54);
        loc.setLongitude(114.05);
        loc.setAddress("广东省深圳市福田区");
        return loc;
    }

    @Test
    public void locatingStoresTheFixAndItsCity() throws Exception {
        cache.put("city", "东莞");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.merchant_ll).performClick();
        main.findViewById(R.id.iv_reset_place).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the locate icon on the merchant tab shows "正在定位..." until a location arrives.
        assertEquals("正在定位...", text(main, R.id.tv_reset_place));

        // A location with error 0 stores its city without the trailing 市, stores the coordinates
        // as strings and shows the address.
        main.onLocationChanged(fix(0, "深圳市"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳", cache.getAsString("city"));
        assertEquals("22.54", cache.getAsString("lat"));
        assertEquals("114.05", cache.getAsString("lng"));
        assertEquals("广东省深圳市福田区", text(main, R.id.tv_reset_place));

        // A city without 市 is stored as it comes.
        main.onLocationChanged(fix(0, "香港"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("香港", cache.getAsString("city"));
        // An empty city, like the nonzero error code below, sets the city back to 东莞 and the
        // coordinates to 0.0, whatever city was cached before.
        main.onLocationChanged(fix(0, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东莞", cache.getAsString("city"));
        assertEquals("0.0", cache.getAsString("lat"));
        cache.put("city", "深圳");
        main.onLocationChanged(fix(12, "深圳市"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("东莞", cache.getAsString("city"));
        assertEquals("0.0", cache.getAsString("lng"));
    }

    private static void back(MainActivity main) {
        // Only a down event is sent, and the press counting below works from it alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void findsNoUpdateAndLeavesOnASecondBackWithinTwoSeconds() throws Exception {
        cache.put("city", "东莞");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With the permissions granted and 东莞 cached, the update check shows no dialog and opens
        // no screen.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(main));

        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the first press expire, so the next press again only shows the toast,
        // the second one.
        Thread.sleep(2100);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A press within two seconds of the previous one kills the process without another toast.
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aRecreatedScreenShowsOnlyItsTabAndNoLoadingDialog() throws Exception {
        cache.put("city", "东莞");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        waitForHome(run.get(), "星河远航");
        synchronized (server.store) {
            // the server answers nothing meanwhile, so no reply of the home tab closes the dialog
            run.recreate();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the server answers again, the recreated activity shows the home fragment alone;
        // shown fails if a restored fragment is visible beside it.
        assertEquals(MainFragment.class, shown(run.get()));
    }

    @Test
    public void theAccompanyListIsShownAgainOnComingBack() throws Exception {
        cache.put("city", "东莞");
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        run.get().findViewById(R.id.film_ll).performClick();
        run.get().findViewById(R.id.tv_peikan).performClick();
        // After a full pause, stop, restart and resume, the accompany fragment chosen in the film
        // tab is still the one shown.
        run.pause().stop().restart().resume();
        assertEquals(ChatMessageFragment.class, shown(run.get()));
    }

    @Test
    public void reloadingAfterTheFilmsFailedListsMerchantsAndMembersOnce() throws Exception {
        cache.put("city", "东莞");
        JSONArray films = server.store.table("films");
        // A film row with no id makes the film load fail, which shows lp_main's reload view.
        films.put(new JSONObject().put("filmName", "无编号"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View reload = main.findViewById(R.id.lp_main).findViewById(R.id.rl_disconnect);
        RecyclerView accompany = (RecyclerView) main.findViewById(R.id.accompany_main_sv);
        TestSupport.waitFor(() -> reload.getVisibility() == View.VISIBLE && accompany.getAdapter() != null);
        // The first adapter is kept so that the one a reload sets can be told apart from it.
        RecyclerView.Adapter<?> first = accompany.getAdapter();
        // Removing the bad row before the click lets the reload succeed.
        films.remove(films.length() - 1);
        reload.performClick();
        TestSupport.waitFor(() -> text(main, R.id.tv_main_fname).equals("星河远航") && accompany.getAdapter() != first);
        // Two members and three merchants, the counts of a first load, show the reload does not
        // add them a second time.
        assertEquals(2, accompany.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.merchant_main_sv)).getChildAt(0)).getChildCount());
    }

    @Test
    public void aTitleBarFromALayoutTakesItsTextsAndNothingCancelsBeforeARequest() {
        // The bar is built from an empty attribute set, so none of its custom attributes are
        // given.
        TextTitleBar bar = new TextTitleBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        bar.setMiddleText("百看电影");
        assertEquals("百看电影", text(bar, R.id.tt_middle_text));
        VolleyRequest.request = null;
        // CancelAll is called with no request queue set and must return without throwing.
        VolleyRequest.CancelAll();
    }
}
