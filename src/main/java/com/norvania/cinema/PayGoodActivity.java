/*
 * Order-confirmation screen ("确认订单") with a choice between two payment radio buttons. onCreate
 * inflates the layout, binds the views in init and installs the toolbar. It then registers the
 * activity itself as the click listener for the back area and the buyer-info row, and onClick
 * dispatches on view id. Each radio button has its own listener that checks it and unchecks the
 * other, so after any click only one of the two is checked.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PayGoodActivity extends BaseActivity implements View.OnClickListener{

	protected Toolbar paygood_toolbar;
	private TextView main_title;// 当前布局界面的主标题
	private ImageView open_side;// 当前布局的侧滑图标
	private RelativeLayout rl_open_side,rl_area;// 布局左侧图标
	private FrameLayout back_fl;
	private LinearLayout ll_buyer_info;
	private RadioButton alipay_goodrb,wechat_goodrb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_good);
		init();
		// init must run before this so the toolbar field is bound.
		setSupportActionBar(paygood_toolbar);
		// 点击返回
		rl_open_side.setOnClickListener(this);
		// 点击跳转到地址界面
		ll_buyer_info.setOnClickListener(this);
	}

	private void init() {
		paygood_toolbar = (Toolbar) findViewById(R.id.paygood_toolbar);		
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("确认订单");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
	    // INVISIBLE hides the frame but, unlike GONE, keeps its space in the toolbar layout.
	    back_fl.setVisibility(View.INVISIBLE);
		ll_buyer_info = (LinearLayout) findViewById(R.id.ll_buyer_info);
		alipay_goodrb = (RadioButton) findViewById(R.id.alipay_goodrb);
		wechat_goodrb = (RadioButton) findViewById(R.id.wechat_goodrb);
		wechat_goodrb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both states are set explicitly, so switching to WeChat always clears the Alipay
				// choice.
				alipay_goodrb.setChecked(false);
				wechat_goodrb.setChecked(true);
			}
		});
		alipay_goodrb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alipay_goodrb.setChecked(true);
				wechat_goodrb.setChecked(false);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the two views registered in onCreate reach this method. Any other id falls to
		// default and is ignored.
		switch (v.getId()) {
		case R.id.rl_open_side:
			finish();
			break;
		case R.id.ll_buyer_info:
			// The address screen is opened without finishing this one, so pressing back there
			// returns here.
			Intent intt = new Intent(this,ChangeAddressActivity.class);
			startActivity(intt);
			break;
		default:
			break;
		}
	}
}
