/*
 * Shows the cached user's cash-out records using the shared messages layout. init finds the views,
 * sets the title and hides the area selector and back frame. onCreate then calls getCashData once.
 * That method posts the user id to the cash-out endpoint and feeds the rows to a
 * BabyAccountAdapter. The left arrow finishes the activity.
 */
package com.norvania.cinema.dating;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.BabyAccountAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//宝贝的提现页面
public class BabyOrderActivity extends BaseActivity {

	protected Toolbar messages_toolbar;

	private FrameLayout back_fl;

	private TextView main_title;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;
	private ImageView open_side;
	private ListViewForScrollView lv_messagelist;
	private LinearLayout il_nomsg;

	private ACache mCache;
	/**
	 * getCashData runs only from onCreate, so this list is filled at most once per activity
	 * instance.
	 */
	private List<JSONObject> lists = new ArrayList<JSONObject>();

	private BabyAccountAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		init();
		setSupportActionBar(messages_toolbar);
		// Called after init because it uses mCache, il_nomsg and lv_messagelist, which init
		// assigns.
		getCashData();
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getCashData() {
		// The list is shown before the request. Only a successful reply with an empty result array
		// swaps it for the empty view, so a failed request or a non-zero code leaves an empty but
		// visible list.
		il_nomsg.setVisibility(View.GONE);
		lv_messagelist.setVisibility(View.VISIBLE);
		Map<String, String> params = ParserConfig.GetCashOrders(mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetBabyCashouts(), "getInviteOrder", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getInt("code") == 0) {
								JSONArray ja = jo.getJSONArray("result");
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										lists.add(ja.getJSONObject(i));
									}
									mAdapter = new BabyAccountAdapter(BabyOrderActivity.this, lists, 0);
									lv_messagelist.setAdapter(mAdapter);
								} else {
									il_nomsg.setVisibility(View.VISIBLE);
									lv_messagelist.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	private void init() {
		mCache = ACache.get(this);
		messages_toolbar = (Toolbar) findViewById(R.id.messages_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("提现记录");
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		lv_messagelist = (ListViewForScrollView) findViewById(R.id.lv_messagelist);
		mCache = ACache.get(this);
		il_nomsg = (LinearLayout) findViewById(R.id.il_nomsg);
	}

}
