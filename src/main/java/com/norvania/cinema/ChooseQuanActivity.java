/*
 * Lets the user pick coupons for a ticket order, then returns the chosen codes and the reduced
 * price to the activity that started it. Intent extras supply "seats", "standardprice", "cinemaId"
 * and "orderid"; "seats" both caps how many coupons can be picked and divides the price into a
 * per-seat share. getQuanData fetches the coupons into jlist and marks each couponCode as false in
 * quanmap. List clicks then flip those flags while moving one unit between quanAmount and choosed.
 * The back arrow, the commit button and the hardware back key all run the same loop: it turns the
 * selected flags into a comma-joined code string and a discounted price, passed back with
 * setResult(RESULT_OK).
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.ChooseQuanAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;
import com.norvania.cinema.view.LoadingPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseQuanActivity extends BaseActivity {
    protected Toolbar choosequan_toolbar;
    private TextView main_title, tv_chosed_quan;
    private ImageView open_side;
    private Button btn_commit;
    private ListViewForScrollView lv_choosequan;
    private RelativeLayout rl_open_side, rl_area;
    private FrameLayout back_fl;
    /**
     * Coupon objects in server order; row positions in lv_choosequan match these indexes because
     * the adapter is built on this same list.
     */
    private List<JSONObject> jlist = new ArrayList<JSONObject>();
    private ChooseQuanAdapter mAdapter;
    /**
     * Number of coupons currently selected, shown in tv_chosed_quan.
     */
    private int choosed = 0;
    private List<String> quanlist = new ArrayList<String>();
    /**
     * Selection flag per couponCode; two rows with the same code share one key, so they share one
     * flag.
     */
    private Map<String, Boolean> quanmap = new HashMap<String, Boolean>();
    // 可选优惠数量
    private int quanAmount;
    /**
     * Collects ",code" for each selected coupon; the leading comma is stripped with substring(1)
     * when the result is built.
     */
    private StringBuilder sb = new StringBuilder();
    private ACache mCache;
    private LoadingPage lp_choose_quan;
    /**
     * Starts as the "standardprice" extra and is reduced in place by each selected coupon when the
     * screen closes.
     */
    private Double price;
    private LinearLayout coupon_wu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_quan);
        mCache = ACache.get(this);
        init();
        setSupportActionBar(choosequan_toolbar);
        // Called after init so that lp_choose_quan, coupon_wu and the list view already exist when
        // the callback uses them.
        getQuanData();
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quan = 0;
                // The per-seat share is computed once, before any coupon is applied. For example,
                // with standardprice 90 and seats "3", singleprice is 30.
                Double singleprice=price/Integer.parseInt(getIntent().getStringExtra("seats"));
                for (int i = 0; i < jlist.size(); i++) {
                    try {
                        // Any exception for a row, such as a missing key, is logged and only that
                        // row is skipped; the loop carries on.
                        if (quanmap.get(jlist.get(i).getString("couponCode"))) {
                            sb.append("," + jlist.get(i).getString("couponCode"));
                            quan += 1;
                            // couponType "0" removes one seat's share, and type "1" subtracts the
                            // coupon's own "price" through UtilsTool.sub. With 90 and 3 seats, one
                            // type 0 coupon plus one type 1 coupon priced 10 give 90 - 30 = 60,
                            // then 60 - 10 = 50. Any other type is counted and its code returned
                            // without changing the price.
                            if(jlist.get(i).getString("couponType").equals(String.valueOf(0))){
                            price= price-singleprice;
                            }else if(jlist.get(i).getString("couponType").equals(String.valueOf(1))){
                                price=UtilsTool.sub(price,Double.parseDouble(jlist.get(i).getString("price")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intt=new Intent();
                // A length over 1 means at least one code was appended; substring(1) drops the
                // leading comma, so ",A,B" becomes "A,B".
                if(sb.toString().length()>1){
                   intt.putExtra("couponcode",sb.toString().substring(1));
                }else{
                    intt.putExtra("couponcode","");
                }
                // Both the count and the price are returned as strings, and the result is
                // RESULT_OK even when no coupon is picked.
                intt.putExtra("quannum",String.valueOf(quan));
                intt.putExtra("priceafter",String.valueOf(price));
                setResult(RESULT_OK,intt);
                finish();
            }
        });
        // The reload action resets the loading page and repeats the whole request.
        lp_choose_quan.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                lp_choose_quan.showPageView(0);
                getQuanData();
            }
        });
        // The commit button builds exactly the same result as the back arrow above.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int quan = 0;
                Double singleprice=price/Integer.parseInt(getIntent().getStringExtra("seats"));
                for (int i = 0; i < jlist.size(); i++) {
                    try {
                        if (quanmap.get(jlist.get(i).getString("couponCode"))) {
                            sb.append("," + jlist.get(i).getString("couponCode"));
                            quan += 1;
                            if(jlist.get(i).getString("couponType").equals(String.valueOf(0))){
                                price= price-singleprice;
                            }else if(jlist.get(i).getString("couponType").equals(String.valueOf(1))){
                                price=UtilsTool.sub(price,Double.parseDouble(jlist.get(i).getString("price")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intt=new Intent();
                if(sb.toString().length()>1){
                    intt.putExtra("couponcode",sb.toString().substring(1));
                }else{
                    intt.putExtra("couponcode","");
                }
                intt.putExtra("quannum",String.valueOf(quan));
                intt.putExtra("priceafter",String.valueOf(price));
                setResult(RESULT_OK,intt);
                finish();
            }
        });
        lv_choosequan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The icon of the clicked row is changed directly, without notifying the adapter.
                ImageView iv = (ImageView) view.findViewById(R.id.cquan_image);
                try {
                    // A selected coupon is cleared only while choosed is at least 1, and an
                    // unselected one is picked only while quanAmount is at least 1. For example,
                    // with seats "2", once two coupons are picked quanAmount is 0 and a third
                    // click changes nothing.
                    if (quanmap.get(jlist.get(position).getString("couponCode"))) {
                        if (choosed >= 1) {
                            choosed -= 1;
                            quanAmount += 1;
                            quanmap.put(jlist.get(position).getString("couponCode"), false);
                            iv.setImageResource(R.drawable.quan_unchoose);
                        }
                    } else {
                        if (quanAmount >= 1) {
                            quanAmount -= 1;
                            choosed += 1;
                            quanmap.put(jlist.get(position).getString("couponCode"), true);
                            iv.setImageResource(R.drawable.quan_choose);
                        }
                    }
                    // The label is rewritten on every click, including clicks that change nothing.
                    tv_chosed_quan.setText("已选" + choosed + "张优惠券");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getQuanData() {
        try {
            // memberId comes from the cached login result; if that cache is missing, the call
            // throws and the outer catch shows the same page state as a network error.
            Map<String, String> params = ParserConfig.getTicketCouponsParams(mCache.getAsJSONObject("loginResult").getString("memberId"),
                    String.valueOf(0), getIntent().getStringExtra("cinemaId"), getIntent().getStringExtra("orderid"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetTicketCoupons(), "getquan",
                    params, new VolleyInterface(getApplicationContext()) {
                        @Override
                        public void onMySuccess(String result) {
                            // The page state is switched before parsing; a parse failure below
                            // switches it again.
                            lp_choose_quan.showPageView(2);
                            if(result!=null) {
                                try {
                                    // The body must be a JSON array. Anything else throws a
                                    // JSONException, which shows the error state and hides
                                    // coupon_wu.
                                    JSONArray ja = new JSONArray(result);
                                    // Both collections are cleared before refilling, so a reload
                                    // does not duplicate rows or keep old flags.
                                    jlist.clear();
                                    quanmap.clear();
                                    // An empty array shows coupon_wu and leaves the previous
                                    // adapter in place.
                                    if (ja.length() >= 1) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            jlist.add(ja.getJSONObject(i));
                                            quanmap.put(ja.getJSONObject(i).getString("couponCode"), false);
                                        }
                                        // A new adapter is created on each successful load.
                                        mAdapter = new ChooseQuanAdapter(ChooseQuanActivity.this, jlist);
                                        lv_choosequan.setAdapter(mAdapter);
                                    }else{
                                        coupon_wu.setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lp_choose_quan.showPageView(1);
                                    coupon_wu.setVisibility(View.GONE);
                                }
                            }else{
                                // A null body is handled like an empty list.
                                coupon_wu.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            lp_choose_quan.showPageView(1);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            lp_choose_quan.showPageView(1);
        }
    }

    /**
     * Reads "seats" and "standardprice" with Integer.parseInt and Double.parseDouble, so the
     * caller must pass both as numeric strings or the screen fails here.
     */
    private void init() {
        choosequan_toolbar = (Toolbar) findViewById(R.id.choosequan_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("选择优惠券");
        open_side = (ImageView) findViewById(R.id.open_side);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        tv_chosed_quan = (TextView) findViewById(R.id.tv_chosed_quan);
        lv_choosequan = (ListViewForScrollView) findViewById(R.id.lv_choosequan);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        lp_choose_quan = (LoadingPage) findViewById(R.id.lp_choose_quan);
        // The selection budget starts at the seat count, one coupon per seat.
        quanAmount = Integer.parseInt(getIntent().getStringExtra("seats"));
        price=Double.parseDouble(getIntent().getStringExtra("standardprice"));
        coupon_wu=(LinearLayout) findViewById(R.id.coupon_wu);

    }

    /**
     * The hardware back key returns the same result as the two buttons; this method returns false
     * for every key, including back after finish has been called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int quan = 0;
            Double singleprice=price/Integer.parseInt(getIntent().getStringExtra("seats"));
            for (int i = 0; i < jlist.size(); i++) {
                try {
                    if (quanmap.get(jlist.get(i).getString("couponCode"))) {
                        sb.append("," + jlist.get(i).getString("couponCode"));
                        quan += 1;
                        if(jlist.get(i).getString("couponType").equals(String.valueOf(0))){
                            price= price-singleprice;
                        }else if(jlist.get(i).getString("couponType").equals(String.valueOf(1))){
                            price=UtilsTool.sub(price,Double.parseDouble(jlist.get(i).getString("price")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intt=new Intent();
            if(sb.toString().length()>1){
                intt.putExtra("couponcode",sb.toString().substring(1));
            }else{
                intt.putExtra("couponcode","");
            }
            intt.putExtra("quannum",String.valueOf(quan));
            intt.putExtra("priceafter",String.valueOf(price));
            setResult(RESULT_OK,intt);
            finish();
        }
        return false;
    }
}
