/*
 * Shopping-cart screen that fills its list with six placeholder entries and hands them to
 * GoodShoppingAdapter. Pull-to-refresh and load-more both end at once: switchAction records which
 * gesture fired, so loadComplete stops the matching indicator, and load-more also tells the user
 * the end was reached. The select-all icon flips one flag, swaps its image and passes the new
 * value to the adapter, while the total row opens PayGoodActivity.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.GoodShoppingAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShoppingcarActivity extends BaseActivity implements View.OnClickListener {
    protected Toolbar shoppingcar_toolbar;
    private FrameLayout back_fl;
    private TextView main_title;
    private ImageView open_side;
    private RelativeLayout rl_open_side;
    private RelativeLayout rl_area;

    private XRecyclerView lv_shoppingcar;
    private GoodShoppingAdapter mAdapter;
    private ImageView good_shooseall;
    private TextView good_totalprice;
    private TextView tv_count_num;
    private LinearLayout ll_count_all;

    /**
     * Values for mCurrentAction; loadComplete compares the field against them to choose which
     * indicator to stop.
     */
    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;
    /**
     * Starts as refresh; each loading callback overwrites it through switchAction before
     * loadComplete reads it.
     */
    private int mCurrentAction = ACTION_REFRESH;

    /**
     * Backing list given to the adapter; it is filled in onCreate before the adapter is built.
     */
    private List<String> jlist = new ArrayList<String>();
    /**
     * Select-all state; starts false and is flipped on every tap of the select-all icon.
     */
    private Boolean all = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcar);
        // Toolbar initialization
        init();
        // init has already assigned the toolbar, which is why it runs before this call.
        setSupportActionBar(shoppingcar_toolbar);
        // Adds six entries, "good--0" through "good--5".
        for (int i = 0; i < 6; i++) {
            jlist.add("good--" + i);
        }
        mAdapter = new GoodShoppingAdapter(ShoppingcarActivity.this, jlist);
        lv_shoppingcar.setAdapter(mAdapter);
        rl_open_side.setOnClickListener(this);
        good_shooseall.setOnClickListener(this);
        ll_count_all.setOnClickListener(this);
    }

    private void init() {
        shoppingcar_toolbar = (Toolbar) findViewById(R.id.shoppingcar_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("购物车");
        open_side = (ImageView) findViewById(R.id.open_side);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);

        good_shooseall = (ImageView) findViewById(R.id.good_shooseall);
        good_totalprice = (TextView) findViewById(R.id.good_totalprice);
        tv_count_num = (TextView) findViewById(R.id.tv_count_num);
        ll_count_all = (LinearLayout) findViewById(R.id.ll_count_all);
        lv_shoppingcar = (XRecyclerView) findViewById(R.id.lv_shoppingcar);
        // The list needs a vertical LinearLayoutManager before it can lay out any item.
        lv_shoppingcar.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks go through switchAction, so the current action is recorded before any
        // indicator is stopped.
        lv_shoppingcar.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                switchAction(ACTION_REFRESH);
            }

            @Override
            public void onLoadMore() {
                switchAction(ACTION_LOAD_MORE);
            }
        });
        lv_shoppingcar.setRefreshProgressStyle(3);
        lv_shoppingcar.setLoadingMoreProgressStyle(4);
        lv_shoppingcar.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Stops only the indicator for the recorded action; a value matching neither constant stops
     * nothing.
     */
    private void loadComplete() {
        if (mCurrentAction == ACTION_REFRESH) {
            lv_shoppingcar.refreshComplete();
        }
        if (mCurrentAction == ACTION_LOAD_MORE) {
            lv_shoppingcar.loadMoreComplete();
        }
    }

    /**
     * Switch load action.
     */
    private void switchAction(int action) {
        // Stored first because loadComplete reads the field, not this argument.
        mCurrentAction = action;
        switch (mCurrentAction) {
            case ACTION_REFRESH:
                loadComplete();
                break;
            case ACTION_LOAD_MORE:
                // Nothing more is loaded; load-more only shows this notice and then ends its
                // spinner.
                Toast.makeText(ShoppingcarActivity.this, "已经到达最后了", Toast.LENGTH_SHORT).show();
                loadComplete();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_open_side:
                finish();
                break;
            case R.id.good_shooseall:
                // The image follows the old value, then the flag flips, so the adapter gets the
                // new state; for example, all false gives the chosen icon, all becomes true, and
                // refreshChoose(true) runs.
                if (all) {
                    good_shooseall.setImageResource(R.drawable.quan_unchoose);
                } else {
                    good_shooseall.setImageResource(R.drawable.quan_choose);
                }
                all = !all;
                mAdapter.refreshChoose(all);
                break;
            case R.id.ll_count_all:
                // Opens PayGoodActivity with no extras; this screen stays below it.
                Intent intt = new Intent(ShoppingcarActivity.this, PayGoodActivity.class);
                startActivity(intt);
                break;
        }
    }
}
