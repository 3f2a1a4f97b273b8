/*
 * Lists the orders a server endpoint returns for the cached user, and opens a detail screen for
 * the tapped row. onCreate wires the views, reads the user id from ACache and calls
 * getInviteOrders. That method posts the request, and its callbacks fill lists and switch between
 * the list and the empty-state layout. Tapping a row starts BabyDetailActivity for a result. A
 * RESULT_OK reply comes back through onActivityResult and runs getInviteOrders again with the same
 * stored userId.
 */
package com.norvania.cinema.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.OrderAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyMsgActivity extends BaseActivity {

	protected Toolbar messages_toolbar;

	private FrameLayout back_fl;

	private TextView main_title;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;
	private ImageView open_side;
	private ListViewForScrollView lv_messagelist;
	private LinearLayout il_nomsg;

	private ACache mCache;
	private String userId;

	/**
	 * Rows shown by the adapter, in reply order; the item click listener reads memberCode and
	 * orderCode from the entry at the tapped position, so this list must stay in step with the
	 * rows on screen.
	 */
	private List<JSONObject> lists = new ArrayList<JSONObject>();

	private OrderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		// init assigns mCache and every view field used by the lines below; moving any of those
		// lines above init would dereference null fields.
		init();
		setSupportActionBar(messages_toolbar);
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept in a field so that onActivityResult can reload with the same id without reading the
		// cache again.
		userId = mCache.getAsString("DEMO_USERID");
		getInviteOrders(userId);
		lv_messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(BabyMsgActivity.this, BabyDetailActivity.class);
				try {
					// If getString throws for a missing key, the exception is only printed and the
					// activity still starts with the extras set before the failure, e.g.
					// memberCode without orderCode or fromCustom.
					it.putExtra("memberCode", lists.get(position).getString("memberCode"));
					it.putExtra("orderCode", lists.get(position).getString("orderCode"));
					it.putExtra("fromCustom", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Request code 0 is not checked on return; onActivityResult decides only on
				// resultCode.
				startActivityForResult(it, 0);
			}
		});
	}

	private void init() {
		mCache = ACache.get(this);
		messages_toolbar = (Toolbar) findViewById(R.id.messages_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("所有消息");
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		lv_messagelist = (ListViewForScrollView) findViewById(R.id.lv_messagelist);
		il_nomsg = (LinearLayout) findViewById(R.id.il_nomsg);
	}

	private void getInviteOrders(String userId) {
		// Emptied before each request so a reload after RESULT_OK replaces the rows instead of
		// appending a second copy of the reply.
		lists.clear();
		Map<String, String> params = ParserConfig.CanInviteOrders(userId);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetCanInviteOrders(),
				"getCanInviteOrders", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							// Only code 0 counts as success; any other code leaves the list,
							// adapter and visibility as they were.
							if (jo.getInt("code") == 0) {
								JSONArray ja = jo.getJSONArray("result");
								if (ja.length() > 0) {
									for (int i = 0; i < ja.length(); i++) {
										lists.add(ja.getJSONObject(i));
									}
									// A new adapter is built over lists on each success rather
									// than notifying the old one.
									mAdapter = new OrderAdapter(BabyMsgActivity.this, lists);
									lv_messagelist.setAdapter(mAdapter);
									lv_messagelist.setVisibility(View.VISIBLE);
									il_nomsg.setVisibility(View.GONE);
								} else {
									lv_messagelist.setVisibility(View.GONE);
									il_nomsg.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks code or result, ends here
							// and shows the same empty state as a network failure.
							e.printStackTrace();
							lv_messagelist.setVisibility(View.GONE);
							il_nomsg.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lv_messagelist.setVisibility(View.GONE);
						il_nomsg.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the detail screen triggers a reload; a cancelled or other result
		// keeps the current rows.
		switch (resultCode) {
		case Activity.RESULT_OK:
			getInviteOrders(userId);
			break;
		default:
			break;

		}

	}

}
