/*
 * Lists the candidates who joined an order and lets the user open one, while showing a payment
 * countdown. onCreate sets up the views and starts the timer, then requests the list for the
 * intent's "orderCode". The response fills jlist, which backs both the adapter and the item-click
 * lookup. Tapping a row opens BabyDetailActivity with that entry's codes and price. When the
 * countdown ends the activity finishes itself, and if the activity is already finishing on a tick,
 * the timer cancels instead.
 */
package com.norvania.cinema.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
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
import com.norvania.cinema.adapter.ChooseBabyAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBabyActivity extends BaseActivity {
	private static final int ACTION_REFRESH = 0x01;
	private static final int ACTION_LOAD_MORE = 0x02;
	private static final int pageSize = 10;
	private int mCurrentAction = ACTION_REFRESH;
	private ListView lv_babies;
	/**
	 * Parsed result entries in server order; list positions index into it, so it must match what
	 * the adapter shows.
	 */
	private List<JSONObject> jlist;
	private ChooseBabyAdapter mAdapter;
	private LinearLayout il_nochoosebaby;
	private LoadingPage lp_all_babies;
	private ACache mCache;
	private TextView baby_resttime;
	private TimeCounter tc;
	private int page = 1;
	private Boolean isend = false;
	private TextView main_title;
	private ImageView open_side;
	private RelativeLayout rl_area;
	protected Toolbar chooseBaby_toolbar;
	private RelativeLayout rl_open_side;
	private int y = 0;
	/**
	 * Set to the current instance in onCreate so other code can reach the live activity.
	 */
	public static ChooseBabyActivity instance = null;
	private FrameLayout back_fl;
	private boolean mIsRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_baby);
		mCache = ACache.get(this);
		jlist = new ArrayList<JSONObject>();
		instance = this;
		init();

		setSupportActionBar(chooseBaby_toolbar);
		
		getBabies(page);
		lp_all_babies.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			@Override
			public void onItemClick() {
				// Reload shows page view 0 and requests again. Results are appended to jlist,
				// which is not cleared first.
				lp_all_babies.showPageView(0);
				getBabies(1);
			}
		});
		rl_open_side.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		lv_babies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				Intent it = new Intent(ChooseBabyActivity.this,BabyDetailActivity.class);
				try {
					// The extras come from the tapped entry's orderCode, babyCode, showId and
					// price keys. If any key is missing, the catch logs it and the activity still
					// starts with the extras set before that key.
					it.putExtra("orderCode", jlist.get(position).getString("orderCode"));
					it.putExtra("memberCode", jlist.get(position).getString("babyCode"));
					it.putExtra("showid", jlist.get(position).getString("showId"));
					it.putExtra("price", jlist.get(position).getString("price"));
					it.putExtra("fromCustom", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(it);
			}
		});
	}

	private void getBabies(int page) {
		Map<String, String> params = ParserConfig.GetJoinBabys(getIntent().getStringExtra("orderCode"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetJoinBabys(), "getJoinBabies",
				params, new VolleyInterface(this.getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						// Page view 2 is shown on every success before parsing; parse failures
						// switch it to page view 1 in the catch.
						lp_all_babies.showPageView(2);
						try {
							if (result != null) {
								JSONArray ja;
								JSONObject hjson = new JSONObject(result);
								ja = hjson.getJSONArray("result");
								// A non-empty array rebuilds the adapter over the whole jlist and
								// shows the list. An empty array or null result hides the list and
								// shows the empty-state layout.
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										jlist.add(ja.getJSONObject(i));
									}
									mAdapter = new ChooseBabyAdapter(ChooseBabyActivity.this, jlist, 1);
									lv_babies.setAdapter(mAdapter);
									lv_babies.setVisibility(View.VISIBLE);
									il_nochoosebaby.setVisibility(View.GONE);
								} else {
									lv_babies.setVisibility(View.GONE);
									il_nochoosebaby.setVisibility(View.VISIBLE);
								}
							} else {
								lv_babies.setVisibility(View.GONE);
								il_nochoosebaby.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							isend = true;
							lp_all_babies.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						isend = true;
						lp_all_babies.showPageView(1);
					}
				});
	}

	// 初始化
	private void init() {
		chooseBaby_toolbar = (Toolbar) findViewById(R.id.chooseBaby_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("选择宝贝");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout)findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		baby_resttime = (TextView) findViewById(R.id.baby_resttime);
		lv_babies = (ListView) findViewById(R.id.lv_babies);
		il_nochoosebaby = (LinearLayout) findViewById(R.id.il_nochoosebaby);
		lp_all_babies = (LoadingPage) findViewById(R.id.lp_all_babies);
		// releaseTime is in minutes and defaults to 15, so the timer runs 15*60*1000 = 900000 ms,
		// ticking every 1000 ms.
		tc = new TimeCounter(getIntent().getIntExtra("releaseTime", 15) * 60 * 1000, 1000);
		tc.start();
	}



	class TimeCounter extends CountDownTimerUtil {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (ChooseBabyActivity.this.isFinishing()) {
				cancel();
			} else {
				// Milliseconds become minutes and leftover seconds, for example 754000 gives 12
				// and 34, shown as "12:34".
				long min = millisUntilFinished / 1000 / 60;
				long sec = millisUntilFinished / 1000 % 60;
				// Seconds below ten are zero-padded, so 65000 ms shows "1:05" rather than "1:5".
				if (sec < 10) {
					baby_resttime.setText("支付剩余时间：" + min + ":0" + sec);
				} else {
					baby_resttime.setText("支付剩余时间：" + min + ":" + sec);
				}
			}
		}

		@Override
		public void onFinish() {
			// The label is set to zero before finishing, since the last tick may have shown a
			// non-zero value.
			baby_resttime.setText("支付剩余时间：0:00");
			finish();
		}
	}
}
