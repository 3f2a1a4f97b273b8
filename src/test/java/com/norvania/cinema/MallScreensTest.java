package com.norvania.cinema;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.view.ExpandTabView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cinemaserver.CinemaServer;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallScreensTest {
    private CinemaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    private static int count(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The screen the activity started last, set up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    private static PreferentialActivity deals() throws Exception {
        PreferentialActivity a = Robolectric.setupActivity(PreferentialActivity.class);
        TestSupport.waitFor(() -> count(a, R.id.lv_preferential) > 0 && ((ViewGroup) a.findViewById(R.id.expandtab_view)).getChildCount() == 3);
        return a;
    }

    private static List<String> names(PreferentialActivity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.lv_preferential);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestSupport.row(list, i).findViewById(R.id.tv_preferential_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void filtersDealsThenShopsFromAMerchantsMallToTheAddressForm() throws Exception {
        PreferentialActivity deals = deals();
        assertEquals(3, names(deals).size());
        ((ExpandTabView) deals.findViewById(R.id.expandtab_view)).getChildAt(1).performClick();
        ViewGroup categories = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        ((ListView) categories.getChildAt(0)).performItemClick(null, 0, 0);
        ((ListView) categories.getChildAt(1)).performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> names(deals).equals(Arrays.asList("莞香咖啡")));

        TestSupport.row((RecyclerView) deals.findViewById(R.id.lv_preferential), 0).performClick();
        MallActivity mall = next(deals, MallActivity.class);
        TestSupport.waitFor(() -> mall.findViewById(R.id.tv_goodname) != null && text(mall, R.id.tv_goodname).length() > 0);
        assertEquals("莞香咖啡", text(mall, R.id.tv_goodname));
        assertEquals("45", text(mall, R.id.tv_good_price_now));
        assertEquals("1", mall.getMerchantId());
        mall.findViewById(R.id.tv_jj).performClick();
        TestSupport.waitFor(() -> mall.getSupportFragmentManager().getFragments().size() == 2);
        mall.findViewById(R.id.tv_check_more).performClick();
        TestSupport.waitFor(() -> mall.findViewById(R.id.lv_goodcomment) != null);
        assertEquals(15, count(mall, R.id.lv_goodcomment));

        mall.findViewById(R.id.top_right_rl5).performClick();
        ShoppingcarActivity car = next(mall, ShoppingcarActivity.class);
        assertEquals(6, count(car, R.id.lv_shoppingcar));
        car.findViewById(R.id.ll_count_all).performClick();
        PayGoodActivity confirm = next(car, PayGoodActivity.class);
        confirm.findViewById(R.id.wechat_goodrb).performClick();
        assertTrue(((RadioButton) confirm.findViewById(R.id.wechat_goodrb)).isChecked());
        assertFalse(((RadioButton) confirm.findViewById(R.id.alipay_goodrb)).isChecked());
        confirm.findViewById(R.id.ll_buyer_info).performClick();
        ChangeAddressActivity addresses = next(confirm, ChangeAddressActivity.class);
        assertEquals(13, count(addresses, R.id.lv_goodaddress));
        addresses.findViewById(R.id.add_address).performClick();
        AddAddressActivity form = next(addresses, AddAddressActivity.class);
        assertEquals("编辑收货地址", text(form, R.id.main_title));
        assertEquals("保存", text(form, R.id.top_right_tv));

        mall.findViewById(R.id.buy_right_now).performClick();
        next(mall, PayGoodActivity.class);
    }

    @Test
    public void dealsPageTenAtATimeAndStopAtTheLastFullPage() throws Exception {
        JSONObject copy = server.store.find("merchants", "merchantId", "1");
        for (int i = 0; i < 17; i++) {
            server.store.table("merchants").put(new JSONObject(copy.toString()).put("merchantId", "9" + i).put("merchantName", "分店" + i));
        }
        PreferentialActivity deals = deals();
        XRecyclerView list = (XRecyclerView) deals.findViewById(R.id.lv_preferential);
        assertEquals(10, count(deals, R.id.lv_preferential));
        for (int page = 2; page <= 3; page++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 100000);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            TestSupport.waitFor(() -> count(deals, R.id.lv_preferential) == 20);
        }
        assertEquals("已经到达最后了", ShadowToast.getTextOfLatestToast());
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
}
