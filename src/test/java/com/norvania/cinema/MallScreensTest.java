/*
 * Robolectric tests that drive the deals list, the mall screen and the cart, payment and address
 * screens behind it, plus the older merchant page, against a local CinemaServer that `setUp`
 * starts fresh for each test. Tests shape the server's data by editing `server.store` tables, then
 * trigger list paging by laying the list out tall and reporting an idle scroll.
 * `TestSupport.waitFor` polls the UI until each expected state appears. Screens are chained by
 * reading the intent the previous activity started and setting up the activity it names. Several
 * checks also read shared static state: `VolleyRequest.request`, the `ACache` bitmap cache and the
 * latest toast.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.GoodShoppingAdapter;
import com.norvania.cinema.adapter.PreferentialAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ExpandTabView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
    /**
     * Recreated in `setUp` for every test; a test that stops it must assign a newly started server
     * here, so the test's later steps talk to a live one.
     */
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /**
     * Returns 0 while no adapter is attached yet, so `waitFor` conditions can poll a list before
     * its first load without a NullPointerException.
     */
    private static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The screen the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the queued intent off the shadow and checks its target class first, so a wrong
        // screen fails here rather than as a cast error; the activity is then built with that very
        // intent so its extras reach it.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    private static PreferentialActivity deals() throws Exception {
        PreferentialActivity a = Robolectric.setupActivity(PreferentialActivity.class);
        // Waits for both the first rows and all three filter tabs, because tests click the filter
        // tabs right after this returns.
        TestSupport.waitFor(() -> count(a, R.id.lv_preferential) > 0 && ((ViewGroup) a.findViewById(R.id.expandtab_view)).getChildCount() == 3);
        return a;
    }

    private static List<String> names(PreferentialActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lv_preferential);
        List<String> names = new ArrayList<String>();
        // Reads each row's shown name through a bound row view; assumes the adapter is already
        // set, which `deals()` guarantees.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestSupport.row(list, i).findViewById(R.id.tv_preferential_name)).getText().toString());
        }
        return names;
    }

    /** Adds n branches of the first merchant, named 分店0, 分店1, ... */
    private static void branches(CinemaServer server, int n) throws Exception {
        // Each copy is a JSON round trip of merchant 1, so edits to one copy don't touch the
        // others; ids run "90", "91" … "916" for n = 17.
        JSONObject copy = server.store.find("merchants", "merchantId", "1");
        for (int i = 0; i < n; i++) {
            server.store.table("merchants").put(new JSONObject(copy.toString()).put("merchantId", "9" + i).put("merchantName", "分店" + i));
        }
    }

    /** Lays the list out at the height given and lets it settle there, as a member's scroll does. */
    private static void scrollTo(RecyclerView list, int height) {
        // With a height such as 100000 every loaded row fits on screen, so the last row is visible
        // when the idle scroll state is reported, which is the state this reports to the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void search(PreferentialActivity deals, String text) {
        // The search box has to be opened before the query field is used.
        deals.findViewById(R.id.top_right_rl).performClick();
        EditText query = (EditText) deals.findViewById(R.id.query);
        query.setText(text);
        // Submits the query as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static JSONObject deal(String name, String logo) throws Exception {
        // Builds a minimal deal with the price fields the row shows; the `unpriced` deal in a
        // later test leaves them out.
        return new JSONObject().put("merchantName", name).put("merchantLogo", logo).put("perCapita", "45").put("freeAmount", "1").put("costAmount", "0");
    }

    @Test
    public void filtersDealsThenShopsFromAMerchantsMallToTheAddressForm() throws Exception {
        // The server's starting data holds three deals.
        PreferentialActivity deals = deals();
        assertEquals(3, names(deals).size());
        ((ExpandTabView) deals.findViewById(R.id.expandtab_view)).getChildAt(1).performClick();
        // The category panel is child 1 of the popup's content; picking row 0 on the left, then
        // row 1 on the right, narrows the list to one deal.
        ViewGroup categories = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        ((ListView) categories.getChildAt(0)).performItemClick(null, 0, 0);
        ((ListView) categories.getChildAt(1)).performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> names(deals).equals(Arrays.asList("莞香咖啡")));

        // Tapping the only remaining row opens that merchant's mall.
        TestSupport.row((RecyclerView) deals.findViewById(R.id.lv_preferential), 0).performClick();
        MallActivity mall = next(deals, MallActivity.class);
        TestSupport.waitFor(() -> mall.findViewById(R.id.tv_goodname) != null && text(mall, R.id.tv_goodname).length() > 0);
        assertEquals("莞香咖啡", text(mall, R.id.tv_goodname));
        assertEquals("45", text(mall, R.id.tv_good_price_now));
        assertEquals("1", mall.getMerchantId());
        mall.findViewById(R.id.tv_jj).performClick();
        // Switching to the `tv_jj` tab adds a second fragment, so waiting for two fragments means
        // the tab's content is in place.
        TestSupport.waitFor(() -> mall.getSupportFragmentManager().getFragments().size() == 2);
        mall.findViewById(R.id.tv_check_more).performClick();
        TestSupport.waitFor(() -> mall.findViewById(R.id.lv_goodcomment) != null);
        // The comment list opened by `tv_check_more` is expected to hold 15 entries from the
        // server's data.
        assertEquals(15, count(mall, R.id.lv_goodcomment));

        // From here the test walks cart → payment confirmation → address list → address form,
        // checking the row count or labels each screen should show.
        mall.findViewById(R.id.top_right_rl5).performClick();
        ShoppingcarActivity car = next(mall, ShoppingcarActivity.class);
        assertEquals(6, count(car, R.id.lv_shoppingcar));
        car.findViewById(R.id.ll_count_all).performClick();
        PayGoodActivity confirm = next(car, PayGoodActivity.class);
        confirm.findViewById(R.id.wechat_goodrb).performClick();
        // The two payment radio buttons are exclusive: choosing one leaves the other unchecked.
        assertTrue(((RadioButton) confirm.findViewById(R.id.wechat_goodrb)).isChecked());
        assertFalse(((RadioButton) confirm.findViewById(R.id.alipay_goodrb)).isChecked());
        confirm.findViewById(R.id.ll_buyer_info).performClick();
        ChangeAddressActivity addresses = next(confirm, ChangeAddressActivity.class);
        assertEquals(13, count(addresses, R.id.lv_goodaddress));
        addresses.findViewById(R.id.add_address).performClick();
        AddAddressActivity form = next(addresses, AddAddressActivity.class);
        assertEquals("编辑收货地址", text(form, R.id.main_title));
        assertEquals("保存", text(form, R.id.top_right_tv));

        // The mall activity is still alive, because nothing above finished it, so its buy-now
        // button can be tested last and must also open the payment screen.
        mall.findViewById(R.id.buy_right_now).performClick();
        next(mall, PayGoodActivity.class);
    }

    @Test
    public void dealsPageTenAtATimeAndStopAtTheLastFullPage() throws Exception {
        // 17 copies plus the 3 starting merchants make 20, i.e. two full pages of 10; the third
        // page request finds nothing more.
        JSONObject copy = server.store.find("merchants", "merchantId", "1");
        for (int i = 0; i < 17; i++) {
            server.store.table("merchants").put(new JSONObject(copy.toString()).put("merchantId", "9" + i).put("merchantName", "分店" + i));
        }
        PreferentialActivity deals = deals();
        XRecyclerView list = (XRecyclerView) deals.findViewById(R.id.lv_preferential);
        assertEquals(10, count(deals, R.id.lv_preferential));
        // Page 2 brings the count to 20; the page 3 pass must leave it at 20 and end with the
        // end-of-list toast.
        for (int page = 2; page <= 3; page++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 100000);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 20);
        }
        assertEquals("已经到达最后了", ShadowToast.getTextOfLatestToast());
        // The "no deals" image stays hidden, because the list isn't empty.
        assertEquals(View.GONE, deals.findViewById(R.id.image_no_preferential).getVisibility());
    }

    @Test
    public void theOlderMerchantPageShowsAMerchantAndTheOrderScreensOpen() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantContentActivity.class)
                .putExtra("mp", new JSONObject().put("merchantId", "1").put("merchantLogo", "").put("merchantName", "莞香咖啡").toString());
        MerchantContentActivity page = Robolectric.buildActivity(MerchantContentActivity.class, it).setup().get();
        TestSupport.waitFor(() -> text(page, R.id.mc_name_tv).length() > 0);
        assertEquals("莞香咖啡", text(page, R.id.mc_name_tv));
        assertEquals("特色：手冲咖啡", text(page, R.id.mc_tese_tv));
        assertEquals("满30元可用，每天限抢一张", text(page, R.id.mc_activityremark_tv));
        assertEquals("09:00-22:00", text(page, R.id.mc_open_tv));
        assertEquals("(2)", text(page, R.id.mc_foodsize));
        assertEquals(3, ((LinearLayout) page.findViewById(R.id.mc_tese_gallery)).getChildCount());
        assertEquals(2, ((ListView) page.findViewById(R.id.lv_ticketactives)).getAdapter().getCount());
        page.findViewById(R.id.rl_mc_phone).performClick();
        assertEquals("tel:0769-22100001", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.mc_tohere_iv).performClick();
        assertEquals("23.0152", shadowOf(page).getNextStartedActivity().getStringExtra("lat"));

        GoodCompleteActivity done = Robolectric.setupActivity(GoodCompleteActivity.class);
        assertEquals("完成", text(done, R.id.top_right_tv));
        done.findViewById(R.id.back_fl).performClick();
        assertTrue(done.isFinishing());
        assertEquals("订单详情", text(Robolectric.setupActivity(GoodOrderContentActivity.class), R.id.main_title));
    }

    @Test
    public void theOlderMerchantPageLoadsOnceWhenAnActivityStartsAMonthAhead() throws Exception {
        // Pushes merchant 2's second activity 30 days ahead; `30L` keeps the millisecond product
        // (2,592,000,000) from overflowing an int.
        JSONObject later = server.store.find("merchants", "merchantId", "2").getJSONArray("ticketActives").getJSONObject(1);
        later.put("startTime", String.valueOf(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantContentActivity.class)
                .putExtra("mp", new JSONObject().put("merchantId", "2").put("merchantLogo", "").put("merchantName", "南城火锅").toString());
        MerchantContentActivity page = Robolectric.buildActivity(MerchantContentActivity.class, it).setup().get();
        TestSupport.waitFor(() -> text(page, R.id.mc_name_tv).length() > 0);
        // Captures the request that loaded the page, idles the main looper for about 500 ms (25 ×
        // 20 ms), then expects the same request object to still be held.
        StringRequest loaded = VolleyRequest.request;
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame(loaded, VolleyRequest.request);
    }

    @Test
    public void aTappedCartRowHandsOnItsGood() {
        ShoppingcarActivity car = Robolectric.setupActivity(ShoppingcarActivity.class);
        RecyclerView cart = (RecyclerView) car.findViewById(R.id.lv_shoppingcar);
        List<String> tapped = new ArrayList<String>();
        ((GoodShoppingAdapter) cart.getAdapter()).setOnItemClickListener((view, data) -> tapped.add(data));
        TestSupport.row(cart, 2).performClick();
        assertEquals(Arrays.asList("good--2"), tapped);
    }

    @Test
    public void aDealRowBoundAgainHandsOnItsNewDealAndKeepsItsLogo() throws Exception {
        // The activity serves only as the Context for a standalone RecyclerView and adapter.
        Activity a = Robolectric.setupActivity(GoodCompleteActivity.class);
        RecyclerView parent = new RecyclerView(a);
        parent.setLayoutManager(new LinearLayoutManager(a));
        JSONObject unpriced = new JSONObject().put("merchantName", "新店").put("merchantLogo", "");
        PreferentialAdapter adapter = new PreferentialAdapter(a, Arrays.asList(deal("莞香咖啡", "http://localhost:18080/img/merchant1.png"),
                deal("南城火锅", "http://localhost:18080/img/merchant2.png"), unpriced));
        List<String> tapped = new ArrayList<String>();
        adapter.setOnItemClickListener((view, mp) -> tapped.add(mp));
        // One ViewHolder is bound to two positions in turn, as recycling does; the click must then
        // report the last bound deal (the unpriced one), not the first.
        PreferentialAdapter.ViewHolder row = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 2);
        row.itemView.performClick();
        assertEquals(Arrays.asList(unpriced.toString()), tapped);

        // Second half: once merchant 2's logo is cached, the row is rebound to 0 and then 1;
        // merchant 1's logo, arriving late, must not replace the bitmap the row shows.
        ACache cache = ACache.get(a);
        TestSupport.waitFor(() -> cache.getAsBitmap("http://localhost:18080/img/merchant2.png") != null);
        // The sleep and idle let a pending image callback post to the main thread before the
        // rebinding.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        ImageView logo = (ImageView) row.itemView.findViewById(R.id.iv_preferential_image);
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        TestSupport.waitFor(() -> cache.getAsBitmap("http://localhost:18080/img/merchant1.png") != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void retryingAFailedFirstLoadListsTheDeals() throws Exception {
        // With the server down, the first load fails and the retry view appears.
        server.stop();
        PreferentialActivity deals = Robolectric.setupActivity(PreferentialActivity.class);
        TestSupport.waitFor(() -> deals.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        // The new server starts from its starting data, so the retry should list the original 3
        // deals.
        server = TestSupport.startServer();
        deals.findViewById(R.id.rl_disconnect).performClick();
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 3);
    }

    @Test
    public void afterAFailedPageARetryReloadsTheDealsAndTheyPageOnAgain() throws Exception {
        branches(server, 17);
        PreferentialActivity deals = deals();
        // Stopping the server after page 1 makes the page 2 request fail.
        server.stop();
        scrollTo((RecyclerView) deals.findViewById(R.id.lv_preferential), 100000);
        TestSupport.waitFor(() -> deals.findViewById(R.id.rl_disconnect).getVisibility() == View.VISIBLE);
        server = TestSupport.startServer();
        // The restarted server has a fresh store, so the 17 branches must be added again.
        branches(server, 17);
        deals.findViewById(R.id.rl_disconnect).performClick();
        // A retry reloads from page 1 (10 rows), and paging then continues to 20.
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 10);
        scrollTo((RecyclerView) deals.findViewById(R.id.lv_preferential), 100000);
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 20);
    }

    @Test
    public void anEmptyLaterPageKeepsTheDealsShownAndEndsTheList() throws Exception {
        branches(server, 17);
        PreferentialActivity deals = deals();
        JSONArray all = server.store.table("merchants");
        // Cuts the store back to 3 merchants after page 1 is shown, so the next page request finds
        // nothing.
        while (all.length() > 3) {
            all.remove(3);
        }
        RecyclerView list = (RecyclerView) deals.findViewById(R.id.lv_preferential);
        scrollTo(list, 100000);
        TestSupport.waitFor(() -> {
            // Scrolls again on every poll so another load-more attempt can fire until the end
            // toast appears.
            scrollTo(list, 100000);
            return "已经到达最后了".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(View.GONE, deals.findViewById(R.id.image_no_preferential).getVisibility());
        // The 10 rows already shown remain.
        assertEquals(10, count(deals, R.id.lv_preferential));
    }

    @Test
    public void searchResultsPageOnWithTheSearchAndAnEmptySearchStartsAgainAtTheFirstPage() throws Exception {
        branches(server, 17);
        PreferentialActivity deals = deals();
        List<String> first = names(deals);
        search(deals, "分店");
        // Searching "分店" matches only the 17 branches: page 1 shows 10 of them.
        TestSupport.waitFor(() -> names(deals).size() == 10 && names(deals).get(0).startsWith("分店"));
        scrollTo((RecyclerView) deals.findViewById(R.id.lv_preferential), 100000);
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) > 10);
        // The sleep and idle let any further page response land before the total is checked as 17
        // (10 + 7).
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, names(deals).size());
        for (String name : names(deals)) {
            assertTrue(name, name.startsWith("分店"));
        }

        // An empty search must start over at page 1 and show the same first page as before the
        // search.
        search(deals, "");
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 10);
        assertEquals(first, names(deals));
    }

    @Test
    public void scrollingWhileAFilterReloadsTheDealsDoesNotBreakTheList() throws Exception {
        branches(server, 17);
        PreferentialActivity deals = deals();
        RecyclerView list = (RecyclerView) deals.findViewById(R.id.lv_preferential);
        // A short 200 px layout leaves later rows off screen, so the scroll below moves the list
        // while the filter reload is pending.
        scrollTo(list, 200);
        ((ExpandTabView) deals.findViewById(R.id.expandtab_view)).getChildAt(1).performClick();
        ViewGroup categories = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        ((ListView) categories.getChildAt(0)).performItemClick(null, 0, 0);
        ((ListView) categories.getChildAt(1)).performItemClick(null, 1, 1);
        // The scroll happens while the filtered reload is in flight; the list must still settle at
        // a full first page of 10 rows.
        list.scrollBy(0, 400);
        TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 10);
    }

    private static Intent mall() throws Exception {
        // The mall reads only the merchant id from its "mp" extra here.
        return new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra("mp", new JSONObject().put("merchantId", "1").toString());
    }

    @Test
    public void aRecreatedMallShowsOneTabAtATime() throws Exception {
        ActivityController<MallActivity> c = Robolectric.buildActivity(MallActivity.class, mall()).setup();
        TestSupport.waitFor(() -> text(c.get(), R.id.tv_goodname).length() > 0);
        c.get().findViewById(R.id.tv_jj).performClick();
        // Recreating after a tab switch is expected to leave exactly one visible fragment; the
        // loop skips null entries in the fragment list.
        c.recreate();
        TestSupport.waitFor(() -> text(c.get(), R.id.tv_goodname).length() > 0);
        int shown = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            shown += f != null && !f.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void leavingTheMallBeforeItsGoodArrivesIsQuiet() throws Exception {
        StringRequest pending;
        // The mall is built and torn down while this block holds the store's monitor, and its
        // request is captured before the lock is released.
        synchronized (server.store) {
            Robolectric.buildActivity(MallActivity.class, mall()).setup().pause().stop().destroy();
            pending = VolleyRequest.request;
        }
        // Waits for that request's response to be delivered, then idles the looper, so the
        // response reaches a destroyed mall; the test passes if nothing throws.
        TestSupport.waitFor(pending::hasHadResponseDelivered);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
