/*
 * Shows the detail screen for a paid date booking, built from values in the shared XclSingleton
 * map. onCreate calls init, which binds the views and, unless "justbaby" is true, fills in the
 * ticket fields. onCreate then asks the server for the companion's profile (getData). For ticket
 * orders it either shows a refund button, when opened from an order, or fetches coupon data
 * (getCouponData), which always ends by opening ShowDialogActivity. The ticket code is shown as
 * text for system 2 and as a QR code otherwise; if the code is missing, tapping the text retries
 * through getTicketOrder. A receiver registered in onCreate and removed in onDestroy closes the
 * screen on "action.refreshorder", and both the back key and the left arrow also close the booking
 * screens held in static instance fields.
 */
package com.norvania.cinema.dating;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.BookingActivity;
import com.norvania.cinema.CinemaListActivity;
import com.norvania.cinema.FilmDetailActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.SelectMovieSeatActivity;
import com.norvania.cinema.TencentMapActivity;
import com.norvania.cinema.TuikuanActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.widget.ShowDialogActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.server.widget.LoadDialog;
import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DatePaySuccessActivity extends BaseActivity{
	/**
	 * Request code passed to requestPermissions from the phone icon and matched in
	 * onRequestPermissionsResult; any other code goes to the superclass.
	 */
	private static final int MY_PERMISSIONS_REQUEST_PHONE = 2;
	private LoadingPage lp_baby_pay_success;
	private ImageView psuccess_phone_iv,sweepIV,psuccess_tohere_iv;
	private TextView ps_order_code,ps_film_name,ps_ordercode;
	private TextView ps_film_time,ps_total_price,ps_cinema_name,ps_verify_code;
	private TextView ps_cinema_address,ps_cinema_name2;
	private LinearLayout ps_gallery,ll_babypay_bg;
	protected Toolbar date_paysuccess_toolbar;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView main_title,tv_babypay_name,tv_babypay_age,tv_babypay_price;
	private LinearLayout ll_film_title,ll_verify,ll_babypay_info,ll_babypay_sendmsg,ll_justbaby;
	private RelativeLayout rl_area,rl_open_side,rl_ticket_tip;
	private ImageView open_side,iv_babypay_portrail,iv_babypay_sex,iv_tip_show;
	/**
	 * Values are read at creation and again when listeners fire, so a click handler sees whatever
	 * the map holds at click time. A missing key read through toString() throws
	 * NullPointerException, and reads outside a try block, such as baby_code and seats, would stop
	 * onCreate.
	 */
	HashMap<String, Object> map = XclSingleton.getInstance().mMap;
	private Button btn_pay_refund;
	private LinearLayout rl_auto_tip;
	private ACache mCache;
	private String babynick;
	private TextView tv_babypay_sign;
	/**
	 * Set only when the coupon result has couponType 1, then passed to the dialog as the "mp"
	 * extra.
	 */
	private  String merchantJson;
	/**
	 * Closes this screen when any component broadcasts "action.refreshorder"; it must stay
	 * registered only between onCreate and onDestroy.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshorder")) {
				DatePaySuccessActivity.this.finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_pay_success);
		// init assigns date_paysuccess_toolbar, so it must run before setSupportActionBar reads
		// that field.
		init();
		setSupportActionBar(date_paysuccess_toolbar);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshorder");
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		// getData is asynchronous; the seat list and listeners below are set up while the request
		// is still running.
		getData(map.get("baby_code").toString());
		// For a companion-only booking ("justbaby" true) the seat, map, tip, refund and coupon
		// steps are all skipped.
		if(!Boolean.parseBoolean(map.get("justbaby").toString())){
			// Seats are comma-separated: "5排6座,5排7座" gives two labels; an empty string still gives
			// one empty label because split returns a single empty element.
			String[] seat = map.get("seats").toString().split(",");
			try{
				for (int i = 0; i < seat.length; i++) {
					TextView tv = new TextView(this);
					tv.setText(seat[i]);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Right margin of 5 pixels separates adjacent seat labels.
					lp.setMargins(0, 0, 5, 0);
					tv.setLayoutParams(lp);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.parseColor("#0a9bdc"));
					tv.setTextSize(12);
					ps_gallery.addView(tv);
				}
			}catch(Exception e){
				Toast.makeText(this, "座位图出错", Toast.LENGTH_SHORT).show();
			}
			psuccess_tohere_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(DatePaySuccessActivity.this,TencentMapActivity.class);
					it.putExtra("lat",map.get("lat").toString());
					it.putExtra("lng",map.get("lng").toString());
					it.putExtra("title", map.get("cinemaname").toString());
					startActivity(it);
				}
			});
			rl_ticket_tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the tip panel from its current visibility and swaps the arrow icon
					// to match.
					if(rl_auto_tip.isShown()){
						iv_tip_show.setImageResource(R.drawable.xia);
						rl_auto_tip.setVisibility(View.GONE);
					}else{
						iv_tip_show.setImageResource(R.drawable.shang);
						rl_auto_tip.setVisibility(View.VISIBLE);
					}
				}
			});
			// When opened from an existing order, the refund button appears only if "refund" is
			// true; a fresh payment instead fetches the coupon dialog.
			if(Boolean.parseBoolean(map.get("fromOrder").toString())){
				if(Boolean.parseBoolean(map.get("refund").toString())){
					btn_pay_refund.setVisibility(View.VISIBLE);
					btn_pay_refund.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(DatePaySuccessActivity.this,TuikuanActivity.class);
							it.putExtra("ordercode",map.get("ordercode").toString());
							it.putExtra("ordermoney",map.get("price").toString());
							startActivity(it);
						}
					});
				}
			}else{
				getCouponData(map.get("ordercode").toString());
			}
		}
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes each booking-flow screen still alive through its static instance, then
				// this one; onKeyDown repeats the same sequence for the back key.
				if(FilmDetailActivity.instance != null){
					FilmDetailActivity.instance.finish();
				}
				if(CinemaListActivity.instance != null){
					CinemaListActivity.instance.finish();
				}
				if(BookingActivity.instance != null){
					BookingActivity.instance.finish();
				}
				if(SelectMovieSeatActivity.instance != null){
					SelectMovieSeatActivity.instance.finish();
				}
				DatePaySuccessActivity.this.finish();
			}
		});
		ll_babypay_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DatePaySuccessActivity.this,AccompanyDetailActivity.class);
				it.putExtra("memberid",map.get("baby_code").toString());
				startActivity(it);
			}
		});
		ll_babypay_sendmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// babynick stays null until getData succeeds, so ""+babynick yields the text
				// "null" before then.
				RongIM.getInstance().startPrivateChat(DatePaySuccessActivity.this,map.get("baby_code").toString(),""+babynick);
			}
		});
	}
	/**
	 * Whatever the outcome, the request opens ShowDialogActivity: coupon 3 with merchant details
	 * when code is 0 and couponType is 1, otherwise coupon 2 with the returned amount, or with the
	 * order price from the map when code is non-zero, parsing throws or the request fails.
	 */
	private void getCouponData(String ordercode) {
		Map<String,String> params= ParserConfig.getGetCouponByOrderParams(ordercode);
		VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getGetCouponByOrder(),"get coupon by order",params,new VolleyInterface(getApplicationContext()) {
			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.getInt("code") == 0){
						JSONObject jobject = jo.getJSONObject("result");
						if(jobject.getInt("couponType") == 1){
							merchantJson = jobject.toString();
							Intent i = new Intent(DatePaySuccessActivity.this, ShowDialogActivity.class);
							i.putExtra("coupon", 3);
							i.putExtra("value",jobject.getString("amount"));
							i.putExtra("image",jobject.getString("merchantLogo"));
							i.putExtra("name",jobject.getString("merchantName"));
							i.putExtra("mp",merchantJson);
							startActivity(i);
						}else if(jo.getInt("code") == 0){
							Intent i = new Intent(DatePaySuccessActivity.this, ShowDialogActivity.class);
							i.putExtra("coupon", 2);
							i.putExtra("value",jobject.getString("amount"));
							startActivity(i);
						}
					}else{
						Intent i = new Intent(DatePaySuccessActivity.this, ShowDialogActivity.class);
						i.putExtra("coupon", 2);
						// String concatenation turns a missing price into "null" instead of
						// throwing.
						i.putExtra("value", ""+map.get("price"));
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Intent i = new Intent(DatePaySuccessActivity.this, ShowDialogActivity.class);
					i.putExtra("coupon", 2);
					i.putExtra("value", ""+map.get("price"));
					startActivity(i);
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				Intent i = new Intent(DatePaySuccessActivity.this, ShowDialogActivity.class);
				i.putExtra("coupon", 2);
				i.putExtra("value", ""+map.get("price"));
				startActivity(i);
			}
		});
	}
	/**
	 * Looks up the companion by code together with the current user id cached under "DEMO_USERID".
	 * The LoadingPage switches to page view 2 as soon as a response arrives, and to 1 if the
	 * request fails or the outer parsing throws.
	 */
	private void getData(String memberCode) {
		Map<String,String> params= ParserConfig.getChat_getMemberByCodeParams(memberCode,mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getChat_getMemberByCode(),"get baby detail",params,new VolleyInterface(getApplicationContext()) {
			@Override
			public void onMySuccess(String result) {
				lp_baby_pay_success.showPageView(2);
				try {
					JSONObject jo = new JSONObject(result);
					JSONObject j = jo.getJSONObject("result");
					// The price shown comes from the shared map, not from this response.
					tv_babypay_price.setText(map.get("baby_price")+"元");
					tv_babypay_sign.setText(j.getString("sign"));
					babynick = j.getString("nick");
					tv_babypay_name.setText(j.getString("nick"));
					imageLoader.displayImage(j.getString("portrait"), iv_babypay_portrail,options);
					// An empty or literal "null" sex gives the male icon with the default
					// background; 0 gives a blue background with the male icon; any other integer
					// gives pink with the female icon. A non-numeric value makes getInt throw,
					// landing in the outer catch.
					if (TextUtils.isEmpty(j.getString("sex")) || j.getString("sex").equals("null")) {
						iv_babypay_sex.setImageResource(R.drawable.edit_male);
					} else if (j.getInt("sex") == 0) {
						ll_babypay_bg.setBackgroundColor(Color.parseColor("#9dd7f5"));
						iv_babypay_sex.setImageResource(R.drawable.edit_male);
					} else {
						ll_babypay_bg.setBackgroundColor(Color.parseColor("#e977aa"));
						iv_babypay_sex.setImageResource(R.drawable.edit_female);
					}
					// Kept in its own try so a missing or malformed birthday only leaves the age
					// blank: "1995-03-10" parses to a Date passed to UtilsTool.getAge, while
					// "1995/03/10" throws and is swallowed.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Long date = sdf.parse(j.getString("birthday")).getTime();
						Date birthDay = new Date(date);
						tv_babypay_age.setText(""+UtilsTool.getAge(birthDay));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					lp_baby_pay_success.showPageView(1);
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				lp_baby_pay_success.showPageView(1);
			}
		});
	}

	/**
	 * Binds the views and, for ticket orders, fills the ticket section from the shared map;
	 * onCreate relies on every field assigned here.
	 */
	private void init() {
		mCache = ACache.get(this);
		date_paysuccess_toolbar = (Toolbar) findViewById(R.id.date_paysuccess_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("订单详情");
		ll_film_title = (LinearLayout) findViewById(R.id.ll_film_title);
		ll_film_title.setVisibility(View.INVISIBLE);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		psuccess_phone_iv = (ImageView) findViewById(R.id.psuccess_phone_iv);
		ps_ordercode = (TextView) findViewById(R.id.ps_ordercode);
		sweepIV = (ImageView) findViewById(R.id.sweepIV);
		psuccess_tohere_iv = (ImageView) findViewById(R.id.psuccess_tohere_iv);
		ps_order_code = (TextView) findViewById(R.id.ps_order_code);
		ps_verify_code = (TextView) findViewById(R.id.ps_verify_code);
		ps_film_name = (TextView) findViewById(R.id.ps_film_name);
		ps_film_time = (TextView) findViewById(R.id.ps_film_time);
		ps_total_price = (TextView) findViewById(R.id.ps_total_price);
		ps_cinema_name = (TextView) findViewById(R.id.ps_cinema_name);
		ps_cinema_name2 = (TextView) findViewById(R.id.ps_cinema_name2);
		ps_cinema_address = (TextView) findViewById(R.id.ps_cinema_address);
		ps_gallery = (LinearLayout) findViewById(R.id.ps_gallery);
		ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
		iv_tip_show = (ImageView) findViewById(R.id.iv_tip_show);
		rl_auto_tip = (LinearLayout) findViewById(R.id.rl_auto_tip);
		rl_ticket_tip = (RelativeLayout) findViewById(R.id.rl_ticket_tip);
		btn_pay_refund = (Button) findViewById(R.id.btn_pay_refund);
		lp_baby_pay_success = (LoadingPage) findViewById(R.id.lp_baby_pay_success);
		ll_babypay_info = (LinearLayout) findViewById(R.id.ll_babypay_info);
		ll_babypay_sendmsg = (LinearLayout) findViewById(R.id.ll_babypay_sendmsg);
		ll_babypay_bg = (LinearLayout) findViewById(R.id.ll_babypay_bg);
		iv_babypay_portrail = (ImageView) findViewById(R.id.iv_babypay_portrail);
		iv_babypay_sex = (ImageView) findViewById(R.id.iv_babypay_sex);
		tv_babypay_name = (TextView) findViewById(R.id.tv_babypay_name);
		tv_babypay_age = (TextView) findViewById(R.id.tv_babypay_age);
		tv_babypay_price = (TextView) findViewById(R.id.tv_babypay_price);
		tv_babypay_sign = (TextView) findViewById(R.id.tv_babypay_sign);
		ll_justbaby = (LinearLayout) findViewById(R.id.ll_justbaby);
		// Companion-only bookings hide the messaging entry and the whole ticket block, leaving the
		// ticket fields unfilled.
		if(Boolean.parseBoolean(map.get("justbaby").toString())){
			ll_babypay_sendmsg.setVisibility(View.GONE);
			ll_justbaby.setVisibility(View.GONE);
		}else{
			try {
				// With ticketstatus "0" and printno empty or "0", no code exists yet: the text
				// becomes a tap-to-fetch prompt and the QR view is hidden. Every other case is
				// shown by system.
				if (map.get("ticketstatus").toString().equals(String.valueOf(0))) {
					if (TextUtils.isEmpty(map.get("printno").toString())
							|| map.get("printno").toString().equals(String.valueOf(0))) {
						ps_order_code.setText("获取失败，点击获取");
						ps_order_code.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								getTicketOrder(map.get("ordercode").toString());
							}
						});
						sweepIV.setVisibility(View.GONE);
					} else {
						// System 2 shows verifyCode as the order code and printno as the verify
						// code, with no QR; any other system shows printno as text and as a QR
						// image.
						if(Integer.parseInt(map.get("system").toString()) == 2){
							ps_order_code.setText(map.get("verifyCode").toString());
							ps_verify_code.setText(map.get("printno").toString());
							ll_verify.setVisibility(View.VISIBLE);
							sweepIV.setVisibility(View.GONE);
						}else{
							ps_order_code.setText(map.get("printno").toString());
							createBitmap(map.get("printno").toString());
							ll_verify.setVisibility(View.GONE);
							sweepIV.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if(Integer.parseInt(map.get("system").toString()) == 2){
						ps_order_code.setText(map.get("verifyCode").toString());
						ps_verify_code.setText(map.get("printno").toString());
						ll_verify.setVisibility(View.VISIBLE);
						sweepIV.setVisibility(View.GONE);
					}else{
						ps_order_code.setText(map.get("printno").toString());
						createBitmap(map.get("printno").toString());
						ll_verify.setVisibility(View.GONE);
						sweepIV.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// A missing key, a non-numeric system or a WriterException from createBitmap stops
				// the code display part-way, but the order details below are still filled.
				e.printStackTrace();
			}
			// These reads are outside the try: concatenated values show "null" when absent, while
			// cinemaname and cinemaaddress use toString() and would throw.
			ps_film_name.setText("影片: " + map.get("filmname"));
			ps_film_time.setText(map.get("filmtime") + "  (" + map.get("screenname") + ")");
			ps_total_price.setText("总    价：" + map.get("price") + "元");
			ps_cinema_name.setText(map.get("cinemaname").toString());
			ps_cinema_name2.setText(map.get("cinemaname").toString());
			ps_cinema_address.setText(map.get("cinemaaddress").toString());
			ps_ordercode.setText("百看订单号：" + map.get("ordercode"));
			psuccess_phone_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without CALL_PHONE the permission is requested and dialing continues in
					// onRequestPermissionsResult; with it, the dialer opens with the map's phone
					// number.
					if (ContextCompat.checkSelfPermission(DatePaySuccessActivity.this,
							Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(DatePaySuccessActivity.this,
								new String[]{Manifest.permission.CALL_PHONE},
								MY_PERMISSIONS_REQUEST_PHONE);
					} else {
						String number = map.get("phone").toString();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + number);
						intent.setData(data);
						startActivity(intent);
					}
				}
			});
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_PHONE) {
			// Only the first result is checked because exactly one permission is requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String number = map.get("phone").toString();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + number);
				intent.setData(data);
				startActivity(intent);
			} else {
				Toast.makeText(this,"获取通话权限失败",Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back runs the same shutdown as the left arrow and returns true to consume the key; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(FilmDetailActivity.instance != null){
				FilmDetailActivity.instance.finish();
			}
			if(CinemaListActivity.instance != null){
				CinemaListActivity.instance.finish();
			}
			if(BookingActivity.instance != null){
				BookingActivity.instance.finish();
			}
			if(SelectMovieSeatActivity.instance != null){
				SelectMovieSeatActivity.instance.finish();
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * The loading dialog is dismissed on both the success and error paths, so the screen is never
	 * left blocked.
	 */
	private void getTicketOrder(String orderCode) {
		LoadDialog.show(this);
		Map<String, String> params = ParserConfig.getTicketOrderByCodeParams(orderCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetTicketOrderByCode(),
				"getTicketOrderByCode", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						LoadDialog.dismiss(DatePaySuccessActivity.this);
						try {
							JSONObject j = new JSONObject(result);
							// A printNo of "0" means it is still unavailable, so the retry text
							// stays and the user can tap again. A code that arrives is shown as in
							// onCreate: two text lines for system 2, a QR code otherwise.
							if (!j.getString("printNo").equals(String.valueOf(0))) {
								// The system value still comes from the map, while both codes come
								// from this response's printNo and systemCode.
								if(Integer.parseInt(map.get("system").toString()) == 2){
									ps_order_code.setText(j.getString("systemCode"));
									ps_verify_code.setText(j.getString("printNo"));
									ll_verify.setVisibility(View.VISIBLE);
								}else{
									ps_order_code.setText(j.getString("printNo"));
									createBitmap(j.getString("printNo"));
									sweepIV.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DatePaySuccessActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						LoadDialog.dismiss(DatePaySuccessActivity.this);
						Toast.makeText(DatePaySuccessActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// Renders str as a 300x300 QR code into sweepIV
	private void createBitmap(String str) throws WriterException {

		// The encoder returns a matrix whose width and height are read back rather than assumed to
		// be 300.
		BitMatrix mBitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 300, 300);
		int width = mBitMatrix.getWidth();
		int height = mBitMatrix.getHeight();

		// Row-major buffer: with width 300 the pixel at x=4, y=2 sits at index 2*300+4 = 604, and
		// the whole array holds 90000 entries.
		int[] pixels = new int[width * height];

		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {

				if (mBitMatrix.get(x, y))
					pixels[offset + x] = Color.BLACK;
				else {

					pixels[offset + x] = Color.WHITE;

				}

			}

		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// A stride equal to the width makes each buffer row map to one bitmap row.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		sweepIV.setImageBitmap(bitmap);
	}
	@Override
	protected void onResume() {
		// The lifecycle overrides for resume and pause only delegate to the superclass.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; skipping it would leave the
		// receiver registered after the activity is gone.
		unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}
}
