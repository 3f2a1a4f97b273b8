/*
 * Shows the user's invite orders under three status tabs. onClick restyles the tab TextViews and
 * reloads through getData with state 2, 4 or 3. getData posts the cached user id and the state,
 * then rebuilds the adapter from the reply. A broadcast receiver registered in onResume and
 * removed in onPause reloads state 2 whenever an "action.refreshorder" broadcast arrives while the
 * screen is in the foreground. The left arrow finishes the activity.
 */
package com.norvania.cinema.dating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.BabyRecordDataAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//宝贝的邀约订单
public class BabyRecordActivity extends BaseActivity implements View.OnClickListener {

	protected Toolbar babyrecord_toolbar;

	private FrameLayout back_fl;

	private TextView main_title;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;
	private ImageView open_side;
	private TextView tv_record_uncomplete, tv_record_canceled, tv_record_completed;
	private ListView list_record;
	private LinearLayout il_norecord;

	private ACache mCache;

	private List<JSONObject> lists = new ArrayList<JSONObject>();

	private BabyRecordDataAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_record);
		// Assigned before the first getData call, which reads the user id from this cache.
		mCache = ACache.get(this);
		init();
		setSupportActionBar(babyrecord_toolbar);
		// The first load uses state 2, the same state the uncomplete tab requests.
		getData(2);
		rl_open_side.setOnClickListener(this);
		tv_record_uncomplete.setOnClickListener(this);
		tv_record_canceled.setOnClickListener(this);
		tv_record_completed.setOnClickListener(this);
	}

	private void init() {
		babyrecord_toolbar = (Toolbar) findViewById(R.id.babyrecord_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("宝贝订单");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		tv_record_uncomplete = (TextView) findViewById(R.id.tv_record_uncomplete);
		tv_record_canceled = (TextView) findViewById(R.id.tv_record_canceled);
		tv_record_completed = (TextView) findViewById(R.id.tv_record_completed);
		list_record = (ListView) findViewById(R.id.list_record);
		il_norecord = (LinearLayout) findViewById(R.id.il_norecord);

	}

	@Override
	public void onClick(View v) {
		// The tabs map to server states as uncomplete 2, canceled 4, completed 3, so the middle
		// tab does not carry the middle number.
		switch (v.getId()) {
		case R.id.tv_record_uncomplete:
			// Each tab case gives the selected tab a drawable and white text, and turns the other
			// two yellow. Which unselected tab keeps a drawable differs per case. For example,
			// choosing completed leaves order_unpay_bg on uncomplete and clears the background of
			// canceled.
			tv_record_uncomplete.setBackgroundResource(R.drawable.order_unget_bg);
			tv_record_uncomplete.setTextColor(Color.parseColor("#ffffff"));
			tv_record_canceled.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_record_canceled.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_record_completed.setBackgroundDrawable(null);
			tv_record_completed.setTextColor(getResources().getColor(R.color.textColorYellow));
			getData(2);
			break;
		case R.id.tv_record_canceled:
			tv_record_uncomplete.setBackgroundDrawable(null);
			tv_record_uncomplete.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_record_canceled.setBackgroundResource(R.drawable.order_unpay_red_bg);
			tv_record_canceled.setTextColor(Color.parseColor("#ffffff"));
			tv_record_completed.setBackgroundDrawable(null);
			tv_record_completed.setTextColor(getResources().getColor(R.color.textColorYellow));
			getData(4);
			break;
		case R.id.tv_record_completed:
			tv_record_completed.setBackgroundResource(R.drawable.order_finished_bg);
			tv_record_completed.setTextColor(Color.parseColor("#ffffff"));
			tv_record_uncomplete.setBackgroundResource(R.drawable.order_unpay_bg);
			tv_record_uncomplete.setTextColor(getResources().getColor(R.color.textColorYellow));
			tv_record_canceled.setBackgroundDrawable(null);
			tv_record_canceled.setTextColor(getResources().getColor(R.color.textColorYellow));
			getData(3);
			break;
		case R.id.rl_open_side:
			finish();
			break;
		}
	}

	/**
	 * state is sent to the server as a string. lists is cleared (and the shown adapter told), and
	 * the list is made visible with the empty view hidden, before every request; a reply's orders
	 * replace the rows again, so two pending tabs' replies are not added together.
	 */
	private void getData(int state) {
		il_norecord.setVisibility(View.GONE);
		list_record.setVisibility(View.VISIBLE);
		lists.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// ParserConfig builds the POST parameters from the cached user id and the state as text,
		// e.g. state 4 is sent as "4".
		Map<String, String> params = ParserConfig.GetBabyInviteOrders(mCache.getAsString("DEMO_USERID"),
				String.valueOf(state));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetBabyInviteOrders(), "getInviteOrder",
				params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getInt("code") == 0) {
								JSONArray ja = jo.getJSONArray("result");
								if (ja.length() > 0) {
									lists.clear();
									for (int i = 0; i < ja.length(); i++) {
										lists.add(ja.getJSONObject(i));
									}
									// A fresh adapter is set on each non-empty reply instead of
									// updating the existing one.
									mAdapter = new BabyRecordDataAdapter(BabyRecordActivity.this, lists);
									list_record.setAdapter(mAdapter);
								} else {
									// The empty view appears only for a successful reply with no
									// orders; a non-zero code, a JSON error or a network error
									// leaves the list visible with the rows cleared before the
									// request.
									il_norecord.setVisibility(View.VISIBLE);
									list_record.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onMyError(VolleyError error) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver only listens while the
		// activity is resumed. Android throws IllegalArgumentException when unregistering a
		// receiver that is not registered, so both calls must stay in these matching lifecycle
		// methods.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshorder");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	/**
	 * Created when the activity is constructed, so it already exists when onResume first registers
	 * it.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the refresh action is handled; it always reloads state 2, whichever tab is
			// styled as selected.
			if (action.equals("action.refreshorder")) {
				getData(2);
			}
		}
	};

}
