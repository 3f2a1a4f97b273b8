/*
 * Shows the logged-in member's exclusive coupons ("专属红包") in a list. onCreate inflates the layout,
 * opens the cache, binds and styles the toolbar views through init, then sends a POST request
 * whose success callback turns the JSON array reply into a list of objects for
 * SpecialCouponAdapter. The top-right icon opens MainActivity after setting the shared static
 * MainActivityTab.tab to 2. The back area sets that field to 0 and closes this screen.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.SpecialCouponAdapter;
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

public class MySpecialCouponActivity extends BaseActivity {

	protected Toolbar myspecialcoupon_toolbar;
	private RelativeLayout rl_open_side,rl_area;
	private TextView main_title;
	private ImageView open_side;
	private FrameLayout back_fl;
	private ImageView top_right_iv;//右上角图标
	private ListView lv_specialcoupon;
	private SpecialCouponAdapter mAdapter;
	private ACache mCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_special_coupon);
		// The cache must be opened before getSpecialCoupons runs, because the request reads the
		// member id from the cached login result.
		mCache = ACache.get(this);
		init();
		// init must run first so that the toolbar field is already bound when it is installed
		// here.
		setSupportActionBar(myspecialcoupon_toolbar);
		getSpecialCoupons();
		top_right_iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(MySpecialCouponActivity.this,MainActivity.class);
                // MainActivityTab.tab is static state shared with MainActivity, so it is set
                // before startActivity for the new screen to read.
                MainActivityTab.tab = 2;
                startActivity(it);
            }
        });
		 //点击返回
	    rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Resets the shared tab index to 0 before this screen closes.
                MainActivityTab.tab=0;
				finish();
			}
		});
	}

	private void getSpecialCoupons() {
		// The loading dialog stays up until one of the two callbacks below dismisses it.
		LoadDialog.show(this);
		try {
			// The member id comes from the cached "loginResult" JSON object. If getString throws
			// JSONException, the catch at the end handles it and no request is sent.
			Map<String, String> params = ParserConfig.getGetExclusiveCouponsParams(mCache.getAsJSONObject("loginResult").getString("memberId"));
	        VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getGetExclusiveCoupons(),"get exclusive coupons",params,new VolleyInterface(getApplicationContext()) {
				
				@Override
				public void onMySuccess(String result) {
					LoadDialog.dismiss(MySpecialCouponActivity.this);
					try {
						 // The reply must be a top-level JSON array, and each element is copied in
						 // order. A three-element array gives three rows, and an empty array gives
						 // an empty list. Any parse error falls into the catch and shows the
						 // failure toast.
						 JSONArray ja = new JSONArray(result);
						    List<JSONObject> jlist = new ArrayList<JSONObject>();
						    for (int i = 0; i < ja.length(); i++) {
							    jlist.add(ja.getJSONObject(i));
						    }
						    // Each successful reply builds a new adapter, which replaces whatever
						    // the list showed before.
						    mAdapter = new SpecialCouponAdapter(MySpecialCouponActivity.this,jlist);
						    lv_specialcoupon.setAdapter(mAdapter );
	                } catch (Exception e) {
		                e.printStackTrace();
		                Toast.makeText(MySpecialCouponActivity.this, "获取专属红包数据失败", Toast.LENGTH_SHORT).show();
	                }
			    }

				@Override
				public void onMyError(VolleyError error) {
					LoadDialog.dismiss(MySpecialCouponActivity.this);
					 // A network or server error shows the same failure message as a parse error.
					 Toast.makeText(MySpecialCouponActivity.this, "获取专属红包数据失败", Toast.LENGTH_SHORT).show();
				}
			});
	        
        } catch (JSONException e) {
	        e.printStackTrace();
        }
	}

	private void init(){
		myspecialcoupon_toolbar = (Toolbar)findViewById(R.id.myspecialcoupon_toolbar);		
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("专属红包");
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
	    back_fl.setVisibility(View.VISIBLE);
		top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
		top_right_iv.setVisibility(View.VISIBLE);
		// Copies the icon's current margins into RelativeLayout params, then sets the size to
		// 44×34 dp, converted to pixels for the screen density.
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(top_right_iv.getLayoutParams());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
		lp.height = UtilsTool.dip2px(this, 34);
		lp.width = UtilsTool.dip2px(this, 44);
		top_right_iv.setLayoutParams(lp);
		// Clears the background so only the selector image is drawn.
		top_right_iv.setBackgroundDrawable(null);
		top_right_iv.setImageResource(R.drawable.selector_enter_m);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		lv_specialcoupon = (ListView) findViewById(R.id.lv_specialcoupon);
		
	}
}
