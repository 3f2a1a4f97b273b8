/*
 * Shows the result of a payment and checks whether the order brought ticket coupons. init fills
 * the labels from the intent extras price, name, orderTime and orderCode, and fills the phone
 * label from the cached loginResult. onCreate then shows a LoadDialog and calls getCoupon, which
 * posts the orderCode. When the reply has code 0 and a non-empty ticketCoupons array, getCoupon
 * opens ShowDialogActivity with the coupon count. Every callback path dismisses the dialog.
 */
package com.norvania.cinema.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.widget.ShowDialogActivity;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderActivity extends BaseActivity {
	protected Toolbar payorder_toolbar;
	private TextView main_title;
	private ACache mCache;

	private RelativeLayout rl_open_side;
	private ImageView open_side;
	private RelativeLayout rl_area;

	private FrameLayout back_fl;
	private ImageView payorder_iv ;
	private TextView payorder_tv,payorder_name,payorder_repay,payorder_price,payorder_ordernum,payorder_time,payorder_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		init();
		setSupportActionBar(payorder_toolbar);
		
		// The dialog is shown before the request starts, and both the success and the error
		// callbacks dismiss it, so it does not stay up whatever the reply is.
		LoadDialog.show(PayOrderActivity.this);
	    getCoupon();
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 获取优惠券
	 */
		private void getCoupon() {
			// The parameter map is built by ParserConfig.CancelInviteOrder from the "orderCode"
			// extra, the same code shown in payorder_ordernum.
			Map<String,String> params=ParserConfig.CancelInviteOrder(getIntent().getStringExtra("orderCode"));
			VolleyRequest.RequestPost(getApplication(), MyApplication.getGetMerchantOrderByCode(), "getCoupon", params, new VolleyInterface(getApplicationContext()) {
				@Override
				public void onMySuccess(String result) {
					LoadDialog.dismiss(PayOrderActivity.this);
					try{
						
						JSONObject jo = new JSONObject(result);
						int code=jo.getInt("code");
						// Any code other than 0 is ignored, and the screen stays as it is without
						// a message.
						if(code==0){
							JSONObject jo1=jo.getJSONObject("result");
							JSONArray values = jo1.getJSONArray("ticketCoupons");
							// The value extra is the array length followed by the 张 suffix; for
							// example, three coupons give "3张", and coupon is always set to 1.
							if(values.length()!=0){
								Intent i=new Intent(PayOrderActivity.this,ShowDialogActivity.class);
								i.putExtra("coupon", 1);
								i.putExtra("value", values.length()+"张");
								startActivity(i);
							}
						}
						
					}catch(Exception e){
						e.printStackTrace();
						LoadDialog.dismiss(PayOrderActivity.this);
					}
					
				}
				
				@Override
				public void onMyError(VolleyError error) {
					LoadDialog.dismiss(PayOrderActivity.this);
				}
			});
	}



	private void init() {
		mCache=ACache.get(this);
		payorder_toolbar = (Toolbar) findViewById(R.id.payorder_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("买单结果");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		// Unlike MyDateActivity, this screen keeps back_fl hidden, though its space is kept.
		back_fl.setVisibility(View.INVISIBLE);
		payorder_iv = (ImageView) findViewById(R.id.payorder_iv);
		payorder_tv = (TextView) findViewById(R.id.payorder_tv);
		payorder_name = (TextView) findViewById(R.id.payorder_name);
		payorder_repay = (TextView) findViewById(R.id.payorder_repay);
		payorder_price = (TextView) findViewById(R.id.payorder_price);
		payorder_ordernum = (TextView) findViewById(R.id.payorder_ordernum);
		payorder_time = (TextView) findViewById(R.id.payorder_time);
		payorder_phone=(TextView) findViewById(R.id.payorder_phone);
		
		// String concatenation turns a missing price extra into the text "null" followed by the
		// unit suffix.
		payorder_price.setText(getIntent().getStringExtra("price")+"元");
		payorder_name.setText(getIntent().getStringExtra("name"));
		payorder_time.setText(getIntent().getStringExtra("orderTime"));
		payorder_ordernum.setText(getIntent().getStringExtra("orderCode"));
		
		try{
			// The userName of the cached login result is shown as the phone. Any exception here,
			// such as a missing key, is only logged and leaves the label as the layout set it.
			JSONObject jo=mCache.getAsJSONObject("loginResult");
			payorder_phone.setText(jo.getString("userName"));
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
