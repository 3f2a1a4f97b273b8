/*
 * Sets up the edit-shipping-address screen. init() binds the shared toolbar views, sets the title,
 * hides the area selector, and shows the back frame and a right-hand text label. onCreate then
 * installs the toolbar and registers this activity as the click listener for the open-side row and
 * the back frame.
 */
package com.norvania.cinema;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	protected Toolbar addaddr_toolbar;

	private TextView top_right_tv,main_title;

	private ImageView open_side;

	private RelativeLayout rl_open_side, rl_area;

	private FrameLayout back_fl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		// init() has to run first because it assigns every field that setSupportActionBar and the
		// two setOnClickListener calls use; reordering would pass null or throw a
		// NullPointerException.
		init();
		setSupportActionBar(addaddr_toolbar);
		rl_open_side.setOnClickListener(this);
		back_fl.setOnClickListener(this);
	}

	private void init() {

		addaddr_toolbar = (Toolbar) findViewById(R.id.addaddr_toolbar);

		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("编辑收货地址");

		open_side = (ImageView) findViewById(R.id.open_side);

		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);

		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		// The area selector is part of the shared toolbar layout but has no use on this screen, so
		// it is removed from layout with GONE.
		rl_area.setVisibility(View.GONE);

		open_side.setImageResource(R.drawable.arrow_left);
		
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.VISIBLE);
		
		top_right_tv = (TextView) findViewById(R.id.top_right_tv);
		top_right_tv.setVisibility(View.VISIBLE);
		top_right_tv.setText("保存");

	}

	@Override
	public void onClick(View v) {
		// Only a tap on rl_open_side has a case here, and it finishes this activity; any other id
		// passes through the switch with no action.
		switch (v.getId()) {
		case R.id.rl_open_side:
			finish();
			break;

		}

	}

}
