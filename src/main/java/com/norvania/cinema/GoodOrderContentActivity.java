/*
 * Shows an order-details screen titled "订单详情". init finds the toolbar views and styles them before
 * onCreate installs the toolbar as the action bar and registers rl_open_side with this class as
 * its listener.
 */
package com.norvania.cinema;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GoodOrderContentActivity extends BaseActivity implements
        View.OnClickListener
{

	protected Toolbar merchant_content_toolbar;

	private TextView main_title;
	private RelativeLayout rl_open_side;
	private ImageView open_side;
	private RelativeLayout rl_area;
	private FrameLayout back_fl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_order_content);
		init();
		/***绑定toolbar到Activity上**/
		setSupportActionBar(merchant_content_toolbar);

		rl_open_side.setOnClickListener(this);
	
	}
	private void init(){
		
		// The toolbar reference must be set here before setSupportActionBar uses it in onCreate.
		merchant_content_toolbar= (Toolbar) findViewById(R.id.merchant_content_toolbar);
		main_title=(TextView)findViewById(R.id.main_title);
		main_title.setText("订单详情");
		open_side = (ImageView)findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout)findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout)findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		// The left-arrow image goes on open_side inside rl_open_side, while back_fl is hidden, so
		// the arrow is the only visible back-style control.
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout)findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onClick(View v)
	{
	}
	
}
