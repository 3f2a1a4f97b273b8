/*
 * Runs a product screen with three tabs (goods, details, comments) that share the id_content
 * container. setTabSelection hides every fragment it holds, then shows the chosen one or creates
 * and adds it under a fixed tag. onCreate looks those tags up first, so fragments restored after
 * recreation are reused rather than added twice. Toolbar and bottom buttons open the payment and
 * cart screens or close this one. The merchant and mtaId values are kept only as plain fields with
 * public accessors.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.fragment.GoodCommentFragment;
import com.norvania.cinema.fragment.GoodDetailFragment;
import com.norvania.cinema.fragment.GoodFragment;
import com.norvania.cinema.tool.ACache;

public class MallActivity extends BaseActivity implements View.OnClickListener {

    protected Toolbar mymall_toolbar;
    // Content View Elements
    private TextView tv_zz, tv_jj, tv_accompany;
    private TextView add_to_shoppingcar, buy_right_now;
    private ACache mCache;
    private LinearLayout ll_film_title;
    private TextView main_title;
    private RelativeLayout rl_open_side;
    private RelativeLayout top_right_rl5;
    private FrameLayout back_fl;
    private RelativeLayout rl_area;
    private ImageView open_side;

    //商户ID
    private String merchantId;
    /**
     * Like merchantId, this is only stored and returned here; nothing in this class reads it.
     */
    private String mtaId;
    private GoodFragment goodFragment;
    private GoodDetailFragment goodDetailFragment;
    private GoodCommentFragment goodCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        mCache = ACache.get(this);
        init();
        /***绑定toolbar到Activity上**/
        setSupportActionBar(mymall_toolbar);
        // A recreated screen gets its tabs back from the fragment manager instead of adding new ones.
        goodFragment = (GoodFragment) getSupportFragmentManager().findFragmentByTag("good");
        // Each lookup returns null on a fresh start, and setTabSelection then creates that
        // fragment on first use.
        goodDetailFragment = (GoodDetailFragment) getSupportFragmentManager().findFragmentByTag("detail");
        goodCommentFragment = (GoodCommentFragment) getSupportFragmentManager().findFragmentByTag("comment");
        // Opens the goods tab at startup. A fragment restored by tag is shown instead of being
        // added again.
        setTabSelection(0);
        tv_zz.setOnClickListener(this);
        tv_jj.setOnClickListener(this);
        tv_accompany.setOnClickListener(this);
        rl_open_side.setOnClickListener(this);
        top_right_rl5.setOnClickListener(this);
        buy_right_now.setOnClickListener(this);
        add_to_shoppingcar.setOnClickListener(this);
    }

    /**
     * Public accessors are the only way code outside this class reads or changes these two fields.
     */
    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMtaId() {
        return mtaId;
    }

    public void setMtaId(String mtaId) {
        this.mtaId = mtaId;
    }

    /**
     * Must run before setSupportActionBar and the listener setup in onCreate, because both use
     * views found here.
     */
    private void init() {
        mymall_toolbar = (Toolbar) findViewById(R.id.mymall_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setVisibility(View.GONE);
        ll_film_title = (LinearLayout) findViewById(R.id.ll_film_title);
        ll_film_title.setVisibility(View.VISIBLE);
        open_side = (ImageView) findViewById(R.id.open_side);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        // The toolbar gets a tab strip instead of a title, plus the back arrow, back_fl and the
        // cart area.
        back_fl.setVisibility(View.VISIBLE);
        //购物车
        top_right_rl5 = (RelativeLayout) findViewById(R.id.top_right_rl5);
        top_right_rl5.setVisibility(View.VISIBLE);
        tv_zz = (TextView) findViewById(R.id.tv_zz);
        tv_jj = (TextView) findViewById(R.id.tv_jj);
        tv_accompany = (TextView) findViewById(R.id.tv_accompany);
        tv_zz.setText("商品");
        tv_jj.setText("详情");
        tv_accompany.setText("评论");
        buy_right_now = (TextView) findViewById(R.id.buy_right_now);
        add_to_shoppingcar = (TextView) findViewById(R.id.add_to_shoppingcar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_right_now:
                // Opens the payment screen without passing any extras.
                Intent intt = new Intent(MallActivity.this, PayGoodActivity.class);
                startActivity(intt);
                break;
            case R.id.rl_open_side:
                finish();
                break;
            case R.id.tv_accompany:
                // setTabSelection applies these same colours again, so the tab looks the same
                // whichever path selects it.
                tv_accompany.setTextColor(getResources().getColor(R.color.white));
                tv_accompany.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_jj.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                setTabSelection(2);
                break;
            case R.id.tv_zz:
                tv_zz.setTextColor(getResources().getColor(R.color.white));
                tv_zz.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_jj.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                setTabSelection(0);
                break;
            case R.id.tv_jj:
                tv_jj.setTextColor(getResources().getColor(R.color.white));
                tv_jj.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                setTabSelection(1);
                break;
            case R.id.top_right_rl5:
                // The cart icon on the toolbar opens the shopping-cart screen.
                startActivity(new Intent(this,ShoppingcarActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Public entry to setTabSelection, so callers outside this class can switch tabs, styling
     * included.
     */
    public void setTab(int position){
        setTabSelection(position);
    }
    /**
     * Works in one transaction: hide every fragment that exists, then show or add the chosen one.
     * For example, the first call with 1 hides the goods fragment and adds GoodDetailFragment
     * tagged "detail"; a later call with 1 only shows it. An index outside 0–2 hides all fragments
     * and shows none.
     */
    private void setTabSelection(int index) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        if (goodFragment != null) {
            trx.hide(goodFragment);
        }
        if (goodDetailFragment != null) {
            trx.hide(goodDetailFragment);
        }
        if (goodCommentFragment != null) {
            trx.hide(goodCommentFragment);
        }
        switch (index) {
            case 0:
                tv_zz.setTextColor(getResources().getColor(R.color.white));
                tv_zz.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_jj.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                if (goodFragment == null) {
                    goodFragment = new GoodFragment();
                    // The tag must match the one looked up in onCreate, or a recreated activity
                    // would add a second goods fragment.
                    trx.add(R.id.id_content, goodFragment, "good");

                } else {

                    trx.show(goodFragment);
                }
                break;
            case 1:
                tv_jj.setTextColor(getResources().getColor(R.color.white));
                tv_jj.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                if (goodDetailFragment == null) {
                    goodDetailFragment = new GoodDetailFragment();
                    trx.add(R.id.id_content, goodDetailFragment, "detail");

                } else {

                    trx.show(goodDetailFragment);
                }
                break;
            case 2:
                tv_accompany.setTextColor(getResources().getColor(R.color.white));
                tv_accompany.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_jj.setTextColor(getResources().getColor(R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                if (goodCommentFragment == null) {
                    goodCommentFragment = new GoodCommentFragment();
                    trx.add(R.id.id_content, goodCommentFragment, "comment");

                } else {
                    trx.show(goodCommentFragment);

                }
                break;
        }
        // commit schedules the transaction rather than running it at once, so the fragments change
        // after this method returns.
        trx.commit();
    }

}
