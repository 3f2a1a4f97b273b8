/*
 * Shows the logged-in member's coupons in a list, in one of two modes chosen by the "base" intent
 * extra. With no base, onCreate calls getCouponData, which fetches all of the member's coupons for
 * display only. With a base, getChooseCoupon asks for the coupons usable against that base and the
 * merchantId extra, and tapping one hands its amount and code back to the caller. Both paths read
 * memberId from the cached loginResult, post through VolleyRequest, refill the shared jlist and
 * build a fresh CouponListViewAdapter. init must run before either request, because the response
 * callbacks write to lv_quan.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.CouponListViewAdapter;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity {

    protected Toolbar myquan_toolbar;
    private ListView lv_quan;
    private CouponListViewAdapter mAdapter;
    private TextView main_title;
    private ImageView open_side;
    private ImageView top_right_iv;
    private RelativeLayout rl_open_side;
    private RelativeLayout rl_area;
    private ACache mCache;
    private FrameLayout back_fl;
    /**
     * Backing list for the adapter. Each successful response clears it before adding the new rows,
     * so a reload replaces rows instead of appending them. The choose-mode click handler indexes
     * into it by list position.
     */
    private List<JSONObject> jlist=new ArrayList<JSONObject>();
    /**
     * Display type passed to CouponListViewAdapter. Nothing in this class changes it, so both
     * modes always hand the adapter 3.
     */
    int state = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quan);
        // The cache must be ready before either request method runs, since both read loginResult
        // from it.
        mCache=ACache.get(this);

        init();

        setSupportActionBar(myquan_toolbar);

        // A missing or empty base extra means browse mode. init makes the same test to pick the
        // title and back_fl visibility, so the two tests must stay in step.
        if(TextUtils.isEmpty(getIntent().getStringExtra("base"))) {
            getCouponData(state);
        }else{
            getChooseCoupon(getIntent().getStringExtra("base"));
        }

        top_right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(MyCouponActivity.this,MainActivity.class);
                // MainActivityTab.tab is static shared state. It is set to 2 before startActivity
                // so the value is already in place when MainActivity starts.
                MainActivityTab.tab=2;
                startActivity(it);
            }
        });
        rl_open_side.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the shared tab to 0 before closing, whereas the top-right icon sets it to
                // 2.
                MainActivityTab.tab = 0;
                finish();
            }
        });
    }

    /**
     * Posts memberId, base and the merchantId extra. If reading memberId or building the params
     * throws, the outer catch only logs it.
     */
    private void getChooseCoupon(String base){
        LoadDialog.show(this);
        try{
            Map<String,String> params=ParserConfig.GetCanUseCoupon(
                    mCache.getAsJSONObject("loginResult").getString("memberId"),base,getIntent().getStringExtra("merchantId"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetCanUseCouponsCount(), "get coupons", params,new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(MyCouponActivity.this);
                    try {
                        JSONObject jo = new JSONObject(result);
                        // Any code other than 0 leaves the list and adapter as they were. The
                        // dialog has already been dismissed above.
                        if(jo.getInt("code")==0){
                            jlist.clear();
                            JSONArray ja=jo.getJSONArray("result");
                            for (int i = 0; i < ja.length(); i++) {
                                jlist.add(ja.getJSONObject(i));
                            }
                            mAdapter =new CouponListViewAdapter(MyCouponActivity.this,jlist,state);
                            lv_quan.setAdapter(mAdapter);
                            // The listener is attached only after a successful load. A tap puts
                            // the row's amount under "cut" and its couponCode into the result
                            // intent, returns RESULT_OK and finishes. If a key is missing, the
                            // JSONException is logged and the intent still goes back carrying
                            // whatever extras were set before the failure.
                            lv_quan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent it=new Intent();
                                    try {
                                        it.putExtra("cut",jlist.get(i).getString("amount"));
                                        it.putExtra("couponCode",jlist.get(i).getString("couponCode"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    setResult(RESULT_OK,it);
                                    finish();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    LoadDialog.dismiss(MyCouponActivity.this);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Browse mode: fetches every coupon of the member and shows it with the given type, with no
     * click handling. A failure before the request is sent shows a network toast, while failures
     * inside the callbacks are only logged.
     */
    private void getCouponData(final int type) {
        LoadDialog.show(this);
        try {
            Map<String,String> params= ParserConfig.getMemberCouponsParams(mCache.getAsJSONObject("loginResult").getString("memberId"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberCoupons(), "get coupons", params, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(MyCouponActivity.this);
                    try {
                        JSONObject jo=new JSONObject(result);
                        if(jo.getInt("code")==0){
                            jlist.clear();
                            JSONArray ja=jo.getJSONArray("result");
                            for(int i=0;i<ja.length();i++){
                                jlist.add(ja.getJSONObject(i));
                            }
                            mAdapter=new CouponListViewAdapter(MyCouponActivity.this,jlist,type);
                            lv_quan.setAdapter(mAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    LoadDialog.dismiss(MyCouponActivity.this);
                }
            });

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"网络连接出错，请稍后再试",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void init(){
        myquan_toolbar= (Toolbar) findViewById(R.id.myquan_toolbar);
        main_title= (TextView) findViewById(R.id.main_title);
        open_side= (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl= (FrameLayout) findViewById(R.id.back_fl);
        if(TextUtils.isEmpty(getIntent().getStringExtra("base"))){
            main_title.setText("我的红包");
            back_fl.setVisibility(View.VISIBLE);
        }else{
            main_title.setText("选择红包");
            back_fl.setVisibility(View.INVISIBLE);
        }


        top_right_iv= (ImageView) findViewById(R.id.top_right_iv);
        top_right_iv.setVisibility(View.VISIBLE);
        // Copying the current params through MarginLayoutParams keeps the icon's margins. The new
        // RelativeLayout params then get a fixed size of 44 by 34 dip, converted to pixels by
        // UtilsTool.dip2px.
        ViewGroup.MarginLayoutParams mp=new ViewGroup.MarginLayoutParams(top_right_iv.getLayoutParams());
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(mp);
        lp.height= UtilsTool.dip2px(this,34);
        lp.width= UtilsTool.dip2px(this,44);
        top_right_iv.setLayoutParams(lp);
        // Clears the background so only the selector image is drawn.
        top_right_iv.setBackgroundDrawable(null);
        top_right_iv.setImageResource(R.drawable.selector_enter_m);

        rl_open_side= (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area= (RelativeLayout) findViewById(R.id.rl_area);
        // Hides the area section of the shared toolbar layout, which this screen does not use.
        rl_area.setVisibility(View.GONE);

        lv_quan= (ListView) findViewById(R.id.lv_quan);
    }

    /**
     * Both lifecycle overrides only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

}
