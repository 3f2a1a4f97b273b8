/*
 * Shows a pull-to-refresh list of shipping addresses in an XRecyclerView, with an add button that
 * opens AddAddressActivity. onCreate fills the list with 13 generated strings, "sssssss0" to
 * "sssssss12", through GoodAddressAdapter. Refresh and load-more gestures go through switchAction,
 * which records the gesture in mCurrentAction. loadComplete then ends only the matching indicator;
 * load-more also shows an end-of-list toast.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.GoodAddressAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeAddressActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The two action codes are the only values stored in mCurrentAction.
	 */
	private static final int ACTION_REFRESH = 1;

	private static final int ACTION_LOAD_MORE = 2;

	protected Toolbar changeaddr_toolbar;

	private TextView add_address;

	private ImageView open_side;

	private RelativeLayout rl_open_side, rl_area;

	private FrameLayout back_fl;

	private TextView main_title;

	private GoodAddressAdapter mAdapter;

	private XRecyclerView lv_goodaddress;

	/**
	 * Starts as refresh, so the loadComplete call in onCreate ends the refresh indicator.
	 */
	private int mCurrentAction = ACTION_REFRESH;

	private List<String> jlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		init();
		setSupportActionBar(changeaddr_toolbar);

		// i runs from 0 to 12, which gives 13 entries.
		for (int i = 0; i < 13; i++) {
			jlist.add("sssssss" + i);
		}
		mAdapter = new GoodAddressAdapter(this, jlist);
		lv_goodaddress.setAdapter(mAdapter);
		// Called once after the adapter is set, so no refresh indicator is left running on first
		// display.
		loadComplete();
		rl_open_side.setOnClickListener(this);
		add_address.setOnClickListener(this);
	}

	private void init() {

		changeaddr_toolbar = (Toolbar) findViewById(R.id.changeaddr_toolbar);

		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("更换收货地址");

		open_side = (ImageView) findViewById(R.id.open_side);

		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);

		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);

		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		add_address = (TextView) findViewById(R.id.add_address);

		lv_goodaddress = (XRecyclerView) findViewById(R.id.lv_goodaddress);

		lv_goodaddress.setLayoutManager(new LinearLayoutManager(this));
		lv_goodaddress.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				switchAction(ACTION_REFRESH);
			}

			@Override
			public void onLoadMore() {
				switchAction(ACTION_LOAD_MORE);
			}
		});
		lv_goodaddress.setRefreshProgressStyle(3);
		lv_goodaddress
				.setLoadingMoreProgressStyle(4);
		lv_goodaddress.setItemAnimator(new DefaultItemAnimator());

	}

	/**
	 * Ends only the indicator that matches the recorded action. For example, after onLoadMore sets
	 * 2, loadMoreComplete is called and refreshComplete is not.
	 */
	private void loadComplete() {
		if (mCurrentAction == ACTION_REFRESH) {
			lv_goodaddress.refreshComplete();
		}
		if (mCurrentAction == ACTION_LOAD_MORE) {
			lv_goodaddress.loadMoreComplete();
		}
	}

	private void switchAction(int action) {
		// The action must be stored before loadComplete runs, because loadComplete reads it to
		// choose the indicator.
		mCurrentAction = action;
		switch (mCurrentAction) {
		case ACTION_REFRESH:

			loadComplete();

			break;
		case ACTION_LOAD_MORE:
			// Load-more adds nothing to jlist; it only shows the end-of-list toast and then closes
			// the indicator.
			Toast.makeText(ChangeAddressActivity.this, "已经到达最后了",
					Toast.LENGTH_SHORT).show();
			loadComplete();

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address:
			Intent it = new Intent(ChangeAddressActivity.this,
					AddAddressActivity.class);
			// Opens the add-address screen with no extras; this list stays below it in the back
			// stack.
			startActivity(it);
			break;
		case R.id.rl_open_side:
			finish();
			break;

		}

	}

}
