package com.norvania.cinema;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.view.ExpandTabView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantFragmentTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        MainActivityTab.tab = -1;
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
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) TestSupport.row(list, i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    /** Opens a filter tab and returns its panel's lists (the left and, where there is one, the right list). */
    private static ViewGroup panel(MainActivity main, int tab) {
        ExpandTabView tabs = (ExpandTabView) main.findViewById(R.id.expandtab_view);
        tabs.getChildAt(tab).performClick();
        ViewGroup container = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ViewGroup) container.getChildAt(tab);
    }

    private static void pick(ViewGroup panel, int column, String name) {
        ListView column0 = (ListView) panel.getChildAt(column);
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
        assertEquals("620m", ((TextView) TestSupport.row(list, 0).findViewById(R.id.distance_tv)).getText().toString());
        assertEquals("4km", ((TextView) TestSupport.row(list, 2).findViewById(R.id.distance_tv)).getText().toString());

        main.findViewById(R.id.top_right_iv).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.et_merchant_search).getVisibility());
        EditText query = (EditText) main.findViewById(R.id.query);
        query.setText("火锅");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> names().equals(Arrays.asList("南城火锅")));

        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        TestSupport.row(list, 0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMContentActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("2", new JSONObject(it.getStringExtra("mp")).getString("merchantId"));
    }

    @Test
    public void cinemaCategoryAndTagFiltersNarrowTheListTogether() throws Exception {
        ViewGroup cinemas = panel(main, 0);
        pick(cinemas, 0, "南城区");
        pick(cinemas, 1, "东莞星河影城");
        TestSupport.waitFor(() -> names().equals(Arrays.asList("莞香咖啡", "南城火锅")));
        assertEquals("东莞星河影城", ((TextView) ((ViewGroup) main.findViewById(R.id.expandtab_view)).getChildAt(0)).getText().toString());

        ViewGroup categories = panel(main, 1);
        pick(categories, 0, "美食");
        assertEquals(2, ((ListView) categories.getChildAt(1)).getAdapter().getCount());
        pick(categories, 1, "火锅");
        TestSupport.waitFor(() -> names().equals(Arrays.asList("南城火锅")));

        ListView tags = (ListView) panel(main, 2).getChildAt(0);
        assertEquals(1, tags.getAdapter().getCount());
        assertEquals("朋友聚餐", tags.getAdapter().getItem(0));

        ViewGroup again = panel(main, 0);
        pick(again, 0, "东城区");
        pick(again, 1, "东城国际影城");
        TestSupport.waitFor(() -> main.findViewById(R.id.image_wu3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
