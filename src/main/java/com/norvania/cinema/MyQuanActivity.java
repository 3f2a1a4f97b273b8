/*
 * Lists the member's ticket coupons and lets a usable one be activated by sharing it. getMyQuan
 * posts memberId and the current state, 3 or 2, and fills jlist from a bare JSON array; the list
 * footer flips state and reloads. Tapping a row whose state is "3" stores its couponCode,
 * merchantId, mtaId and merchantName in fields and opens a share popup. When the share library
 * reports success, umShareListener calls activeticket with the stored code, and a result of "0"
 * reloads the list. onActivityResult passes results on to UMShareAPI so the share flow can finish.
 */
package com.norvania.cinema;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.QuanAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyQuanActivity extends BaseActivity {

    protected Toolbar myquan_toolbar;
    private ListView lv_quan;
    private QuanAdapter mAdapter;
    private TextView main_title;
    private ImageView open_side;
    private RelativeLayout rl_open_side;
    private RelativeLayout rl_area;
    private ACache mCache;
    private FrameLayout back_fl;
    /**
     * Rows from the last successful load, replaced as a whole on each response. The item click
     * handler relies on its order matching the adapter's rows.
     */
    private List<JSONObject> jlist=new ArrayList<JSONObject>();
    /**
     * Selects which coupons getMyQuan asks for: 3 for usable, 2 for expired. Only the footer click
     * changes it, so the reload after an activation keeps the current view.
     */
    int state = 3;
    /**
     * Set by the last eligible row tap and read later by umShareListener. A second tap before the
     * share result arrives replaces the code that gets activated.
     */
    private String couponcode;
    private String merchantId;
    private String mtaId;
    private String merchantName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quan);
        mCache=ACache.get(this);

        init();

        setSupportActionBar(myquan_toolbar);

        getMyQuan();

        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_quan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Only rows whose state string is "3" open the share popup; a row with state
                    // "2", for example, is ignored. A missing key throws and is logged, leaving
                    // the fields from the previous tap in place.
                    if(jlist.get(i).getString("state").equals(String.valueOf(3))){
                        couponcode=jlist.get(i).getString("couponCode");
                        merchantId=jlist.get(i).getString("merchantId");
                        mtaId=jlist.get(i).getString("mtaId");
                        merchantName=jlist.get(i).getString("merchantName");
                        showPopShare();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Posts the coupon code. A result string of "0" shows a success toast and calls getMyQuan so
     * the list shows the change; any other result shows the server's message. Network errors are
     * only logged.
     */
    private void activeticket(String couponcode){
        Map<String,String> params= ParserConfig.getActiveTicketParams(couponcode);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getActiveTicket(), "activetickets", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    if(jo.getString("result").equals(String.valueOf(0))){
                        Toast.makeText(MyQuanActivity.this,"激活成功",Toast.LENGTH_SHORT).show();
                        getMyQuan();
                    }else{
                        Toast.makeText(MyQuanActivity.this,jo.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each activity result to the share library so it can finish the share and report
        // back to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void getMyQuan(){
        try {
            // state is sent as a string, so the same request serves both the usable (3) and
            // expired (2) views.
            Map<String,String> params= ParserConfig.getTicketCouponsParams(mCache.getAsJSONObject("loginResult").getString("memberId"),String.valueOf(state));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetTicketCoupons(), "ticket coupons", params, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // Unlike the coupon endpoints, this one replies with a bare JSON array
                        // rather than a code/result object. A reply that fails to parse as an
                        // array shows the connection toast, and the list stays as it was.
                        JSONArray ja=new JSONArray(result);
                        jlist.clear();
                        for(int i=0;i<ja.length();i++){
                            jlist.add(ja.getJSONObject(i));
                        }
                        mAdapter=new QuanAdapter(MyQuanActivity.this,jlist);
                        lv_quan.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyQuanActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(MyQuanActivity.this,"连接服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(){
        myquan_toolbar= (Toolbar) findViewById(R.id.myquan_toolbar);
        main_title= (TextView) findViewById(R.id.main_title);
        main_title.setText("我的优惠券");
        open_side= (ImageView) findViewById(R.id.open_side);
        rl_open_side= (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area= (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl= (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);

        lv_quan= (ListView) findViewById(R.id.lv_quan);

        LayoutInflater inflater= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footerview=inflater.inflate(R.layout.quan_footerview,null,false);
        // The footer is added once here, before any adapter is set, and stays below the rows on
        // every reload.
        lv_quan.addFooterView(footerview);
        // Footer toggles between usable (3) and expired (2) coupons
        footerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv= (TextView) footerview.findViewById(R.id.check_outlimited);
                TextView tone= (TextView) footerview.findViewById(R.id.tone);
                // Flips 3 to 2 or 2 to 3, updates the footer's two texts to match, then reloads
                // with the new state.
                if(state==3){
                    state=2;
                    tone.setText("没有更多过期券了");
                    tv.setText("查看可用优惠券>>");
                }else if(state==2){
                    state=3;
                    tone.setText("没有更多可用券了");
                    tv.setText("查看过期券>>");
                }
                getMyQuan();
            }
        });
    }

    UMImage image;
    private final String url="http://m.share-host.example/shareActive?merchantId=";
    private void showPopShare(){
        View popview=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_share,null);
        // A new PopupWindow is built on each call, at full width and wrapping its content's
        // height.
        PopupWindow pop=new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background drawable set lets the popup take focus and be closed
        // by the back key or a touch outside it.
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        pop.setBackgroundDrawable(dw);
        pop.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        // Anchored at the bottom of the window and raised 200 pixels from the bottom edge.
        pop.showAtLocation(findViewById(R.id.lv_quan), Gravity.BOTTOM,0,200);
        RelativeLayout qqOption= (RelativeLayout) popview.findViewById(R.id.popup_share_qq);
        RelativeLayout wechatOption= (RelativeLayout) popview.findViewById(R.id.popup_share_wechat);
        RelativeLayout qzoneOption= (RelativeLayout) popview.findViewById(R.id.popup_share_qzone);
        RelativeLayout momentsOption= (RelativeLayout) popview.findViewById(R.id.popup_share_wechatcircle);
        // Only the WeChat Moments row stays visible.
        qqOption.setVisibility(View.GONE);
        wechatOption.setVisibility(View.GONE);
        qzoneOption.setVisibility(View.GONE);
        // The share goes to the WEIXIN_CIRCLE platform with a local icon as its image and title
        // and text from Util.randomText. Its target link is the fixed url followed by merchantId
        // and mtaId from the last row tap, and the result arrives in umShareListener.
        momentsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image=new UMImage(MyQuanActivity.this, BitmapFactory.decodeResource(getResources(),R.drawable.icon2));
                new ShareAction(MyQuanActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(Util.randomText())
                        .withText(Util.randomText())
                        .withTargetUrl(url+merchantId+"&mtaId="+mtaId)
                        .withMedia(image)
                        .share();
            }
        });
        // The dismiss listener does no work.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Only a successful share goes on to activate a coupon, using couponcode from the last
     * eligible row tap. Failure and cancel just show a toast naming the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyQuanActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            activeticket(couponcode);
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyQuanActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyQuanActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

}
