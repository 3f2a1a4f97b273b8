/*
 * Robolectric tests for the merchant tab of the main screen against a local CinemaServer. `setUp`
 * starts the server, resets the static start tab, seeds the city and coordinates in `ACache`,
 * opens the merchant tab and waits for its list and its three filter tabs. Helpers read row names,
 * open a filter panel and pick entries by label, add hot-pot branches to the server data, and
 * request the next page with a pull-up gesture. Tests cover search, combined filters, row
 * rebinding in the adapter, paging with and without a search, failed pages and retries, and the
 * end of the list.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.adapter.MerchantAdapter;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.view.ExpandTabView;

import org.json.JSONArray;
import org.json.JSONObject;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantFragmentTest {
    /**
     * Reassigned by tests that stop the server, so later steps reach a live one.
     */
    private CinemaServer server;
    private MainActivity main;
    /**
     * Set inside the `setUp` wait condition once the merchant list exists.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // `MainActivityTab.tab` is static and survives between tests, so it is reset before the
        // activity is created.
        MainActivityTab.tab = -1;
        // The city and position are cached before `MainActivity` is set up, so the merchant list
        // and its distances use this location.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("city", "东莞");
        cache.put("lng", "113.7500");
        cache.put("lat", "23.0100");
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.merchant_ll).performClick();
        TestSupport.waitFor(() -> (list = (RecyclerView) main.findViewById(R.id.lv_merchant)) != null && list.getAdapter() != null
                && ((ExpandTabView) main.findViewById(R.id.expandtab_view)).getChildCount() == 3);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Returns an empty list while the list is hidden (the no-results state), so waits can
        // expect an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestSupport.row(list, i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    /** Opens a filter tab and returns its panel's lists (the left and, where there is one, the right list). */
    private static ViewGroup panel(MainActivity main, int tab) {
        ExpandTabView tabs = (ExpandTabView) main.findViewById(R.id.expandtab_view);
        tabs.getChildAt(tab).performClick();
        // The popup's content holds one panel per tab at the tab's index, so the panel for tab n
        // is child n.
        ViewGroup container = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ViewGroup) container.getChildAt(tab);
    }

    private static void pick(ViewGroup panel, int column, String name) {
        ListView column0 = (ListView) panel.getChildAt(column);
        // Clicks the first entry whose item equals the label; fails the test if no entry matches.
        for (int i = 0; i < column0.getAdapter().getCount(); i++) {
            if (column0.getAdapter().getItem(i).equals(name)) {
                column0.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browsesSearchesByNameAndOpensAMerchant() throws Exception {
        assertEquals(Arrays.asList("莞香咖啡", "南城火锅", "星光KTV"), names());
        // Distances are shown as metres under a kilometre ("620m") and as whole kilometres
        // otherwise ("4km").
        assertEquals("620m", ((TextView) TestSupport.row(list, 0).findViewById(R.id.distance_tv)).getText().toString());
        assertEquals("4km", ((TextView) TestSupport.row(list, 2).findViewById(R.id.distance_tv)).getText().toString());

        main.findViewById(R.id.top_right_iv).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_merchant_search).getVisibility());
        EditText query = (EditText) main.findViewById(R.id.query);
        query.setText("火锅");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> names().equals(Arrays.asList("南城火锅")));

        // Drains intents started earlier so the next one read is the one from the row tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        TestSupport.row(list, 0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMContentActivity.class.getName(), it.getComponent().getClassName());
        // The hot-pot restaurant is merchant 2, the only match for "火锅".
        assertEquals("2", new JSONObject(it.getStringExtra("mp")).getString("merchantId"));
    }

    @Test
    public void cinemaCategoryAndTagFiltersNarrowTheListTogether() throws Exception {
        ViewGroup cinemas = panel(main, 0);
        pick(cinemas, 0, "南城区");
        pick(cinemas, 1, "东莞星河影城");
        // District and cinema together leave two merchants, and the tab's label changes to the
        // chosen cinema.
        TestSupport.waitFor(() -> names().equals(Arrays.asList("莞香咖啡", "南城火锅")));
        assertEquals("东莞星河影城", ((TextView) ((ViewGroup) main.findViewById(R.id.expandtab_view)).getChildAt(0)).getText().toString());

        ViewGroup categories = panel(main, 1);
        pick(categories, 0, "美食");
        // The 美食 category lists two subcategories.
        assertEquals(2, ((ListView) categories.getChildAt(1)).getAdapter().getCount());
        pick(categories, 1, "火锅");
        TestSupport.waitFor(() -> names().equals(Arrays.asList("南城火锅")));

        // With the cinema and category filters set, the tag panel offers one tag.
        ListView tags = (ListView) panel(main, 2).getChildAt(0);
        assertEquals(1, tags.getAdapter().getCount());
        assertEquals("朋友聚餐", tags.getAdapter().getItem(0));

        ViewGroup again = panel(main, 0);
        pick(again, 0, "东城区");
        pick(again, 1, "东城国际影城");
        // This district and cinema have no merchants: the empty image shows and the list is
        // hidden.
        TestSupport.waitFor(() -> main.findViewById(R.id.image_wu3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Adds n branches of the hot-pot restaurant, named 火锅分店0, 火锅分店1, ... */
    private static void branches(CinemaServer server, int n) throws Exception {
        // Copies of merchant 2, so with n = 12 there are 13 merchants whose names contain "火锅".
        JSONObject copy = server.store.find("merchants", "merchantId", "2");
        for (int i = 0; i < n; i++) {
            server.store.table("merchants").put(new JSONObject(copy.toString()).put("merchantId", "9" + i).put("merchantName", "火锅分店" + i));
        }
    }

    /** The member scrolls to the last merchant and pulls up; the next page is asked for a second later. */
    private void loadMore() {
        // Scrolls to the last row and idles so it is laid out before the gesture.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View swipe = main.findViewById(R.id.merchant_swipe_layout);
        // A 300 px upward drag (y 400 → 100) over the swipe layout is the pull-up; `idleFor` then
        // covers the one-second delay before the request.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void search(String text) {
        EditText query = (EditText) main.findViewById(R.id.query);
        query.setText(text);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static JSONObject shop(String name, String logo, String star, String deals) throws Exception {
        return new JSONObject().put("merchantName", name).put("merchantLogo", logo).put("perCapita", "45").put("tag", "").put("star", star)
                .put("distance", "0.62").put("activeAmount", deals).put("freeAmount", deals).put("costAmount", "0");
    }

    @Test
    public void aMerchantRowBoundAgainShowsAndHandsOnItsOwnMerchant() throws Exception {
        // With deals "0" the badge stays hidden; with "2" it shows.
        JSONObject unrated = shop("新店", "", "", "0");
        MerchantAdapter adapter = new MerchantAdapter(main, Arrays.asList(shop("莞香咖啡", "", "4.5", "0"), shop("南城火锅", "", "4", "2"), unrated));
        List<String> tapped = new ArrayList<String>();
        adapter.setOnItemClickListener((view, mp) -> tapped.add(mp));
        // The real merchant list serves as the parent, so the row is inflated with its layout
        // parameters.
        MerchantAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, row.youhui_iv.getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.youhui_iv.getVisibility());
        adapter.bindViewHolder(row, 2);
        row.itemView.performClick();
        assertEquals(Arrays.asList(unrated.toString()), tapped);
    }

    @Test
    public void aLateLogoStaysOffARowShowingAnotherMerchant() throws Exception {
        String first = "http://localhost:18080/img/late1.png", second = "http://localhost:18080/img/late2.png";
        MerchantAdapter adapter = new MerchantAdapter(main, Arrays.asList(shop("莞香咖啡", first, "4.5", "0"), shop("南城火锅", second, "4", "2")));
        MerchantAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding position 1 starts the second logo's download; once it is cached and posted, the
        // row is rebound to 0 then 1.
        adapter.bindViewHolder(row, 1);
        ACache cache = ACache.get(main);
        TestSupport.waitFor(() -> cache.getAsBitmap(second) != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // The bitmap shown for merchant 2 must survive the first logo arriving late, so the same
        // object is expected afterwards.
        Bitmap shown = ((BitmapDrawable) row.logo_iv.getDrawable()).getBitmap();
        TestSupport.waitFor(() -> cache.getAsBitmap(first) != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ((BitmapDrawable) row.logo_iv.getDrawable()).getBitmap());
    }

    @Test
    public void searchResultsPageOnWithTheirSearch() throws Exception {
        // 12 branches plus the original make 13 hot-pot merchants: page 1 shows 10, and one
        // load-more adds the last 3.
        branches(server, 12);
        main.findViewById(R.id.top_right_iv).performClick();
        search("火锅");
        TestSupport.waitFor(() -> names().size() == 10 && names().get(0).contains("火锅"));
        loadMore();
        TestSupport.waitFor(() -> names().size() > 10);
        assertEquals(13, names().size());
        for (String name : names()) {
            assertTrue(name, name.contains("火锅"));
        }
    }

    @Test
    public void anEmptySearchAfterMorePagesListsTheFirstPageAgain() throws Exception {
        branches(server, 12);
        // An empty search lists all 15 merchants (3 + 12): 10 on page 1, then all 15 after one
        // load-more.
        search("");
        TestSupport.waitFor(() -> names().size() == 10);
        List<String> first = names();
        loadMore();
        TestSupport.waitFor(() -> names().size() == 15);
        // A second empty search must go back to page 1, with the same 10 names in the same order.
        search("");
        TestSupport.waitFor(() -> names().size() == 10);
        assertEquals(first, names());
    }

    @Test
    public void aReloadAfterAFailedPageListsTheFirstPage() throws Exception {
        branches(server, 12);
        search("");
        TestSupport.waitFor(() -> names().size() == 10);
        List<String> first = names();
        // With the server down, the load-more request fails and the retry view inside
        // `lp_merchants` appears.
        server.stop();
        loadMore();
        View retry = main.findViewById(R.id.lp_merchants).findViewById(R.id.rl_disconnect);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The restarted server has a fresh store, so the branches are added again before the retry
        // reloads page 1.
        branches(server = TestSupport.startServer(), 12);
        retry.performClick();
        TestSupport.waitFor(() -> names().size() > 0);
        assertEquals(first, names());
    }

    @Test
    public void anEmptyLaterPageKeepsTheMerchantsShownAndEndsTheList() throws Exception {
        branches(server, 12);
        search("");
        TestSupport.waitFor(() -> names().size() == 10);
        // Cuts the store back to 3 merchants after page 1, so later page requests return nothing.
        JSONArray all = server.store.table("merchants");
        while (all.length() > 3) {
            all.remove(3);
        }
        loadMore();
        TestSupport.waitFor(() -> {
            // Pulls up again on each poll until the end-of-list toast shows; the 10 rows stay and
            // the empty image stays hidden.
            loadMore();
            return "已经到达最后了".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(View.GONE, main.findViewById(R.id.image_wu3).getVisibility());
        assertEquals(10, names().size());
    }

    @Test
    public void pullingUpAnEmptyListAfterAFailedStartIsQuiet() throws Exception {
        server.stop();
        // A new `MainActivity` is started with the server down, so the first merchant load fails.
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.merchant_ll).performClick();
        View retry = main.findViewById(R.id.lp_merchants).findViewById(R.id.rl_disconnect);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        list = (RecyclerView) main.findViewById(R.id.lv_merchant);
        View swipe = main.findViewById(R.id.merchant_swipe_layout);
        // Pulls up on the empty list and lets the delayed request run; the test passes if nothing
        // throws.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
