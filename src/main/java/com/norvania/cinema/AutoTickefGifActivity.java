/*
 * Shows an animated ticket-printing screen whose labels come from the shared map in XclSingleton
 * (film, cinema, time, screen and comma-separated seats). init() picks one of two paths from
 * "printno". If it is empty or "0", a Handler runnable calls getTicketOrder every 5 s. Otherwise a
 * 5 s TimeCounter runs. The poll path, once it gets a print number or gives up, and the timer's
 * onFinish each open DatePaySuccessActivity when "baby" is true, or PaySuccessActivity otherwise,
 * and then finish this screen. A successful poll first stores printno and verifyCode in the
 * singleton. onDestroy stops both the poll loop and the timer.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.dating.DatePaySuccessActivity;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.view.GifView;

import io.rong.app.server.widget.LoadDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoTickefGifActivity extends BaseActivity {

	protected Toolbar auto_ticket_gif_toolbar;

	private TextView main_title, atg_film_name, atg_cinema_name,
			atg_film_time, atg_ticketout;

	private ImageView open_side;

	private RelativeLayout rl_open_side, rl_area;

	private FrameLayout back_fl;

	private LinearLayout atg_gallery;// 座位

	private GifView gif_atg;

	/**
	 * Refers to the same map object as XclSingleton.getInstance().mMap at init time, so the puts
	 * below and reads here share its contents.
	 */
	private HashMap<String, Object> map;

	/**
	 * Parsed from the "system" entry; Integer.parseInt throws NumberFormatException if that entry
	 * is not a plain integer.
	 */
	private int sys;

	/**
	 * Only created when a print number is already present, so it stays null on the polling path
	 * and onDestroy checks it.
	 */
	private TimeCounter tc;

	private int failCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_tickef_gif);
		init();
		setSupportActionBar(auto_ticket_gif_toolbar);

		// 添加座位
		String[] seat = ((String) map.get("seats")).split(",");
		try {
			for (int i = 0; i < seat.length; i++) {
				TextView tv = new TextView(this);
				tv.setText(seat[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 10 px right margin spaces the seat labels apart in the horizontal row.
				params.setMargins(0, 0, 10, 0);
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.parseColor("#0a9bdc"));
				// The single-argument setTextSize uses sp units.
				tv.setTextSize(16);
				atg_gallery.addView(tv);
			}
		} catch (Exception e) {
			Toast.makeText(this, "座位图出错", Toast.LENGTH_SHORT).show();
		}

	}

	private void init() {
		// Must be read first: every label below, the "system" parse and the printno branch all
		// read this map.
		map = XclSingleton.getInstance().mMap;

		auto_ticket_gif_toolbar = (Toolbar) findViewById(R.id.auto_ticket_gif_toolbar);

		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("");

		open_side = (ImageView) findViewById(R.id.open_side);

		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);

		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);

		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		atg_film_name = (TextView) findViewById(R.id.atg_film_name);
		atg_cinema_name = (TextView) findViewById(R.id.atg_cinema_name);
		atg_film_time = (TextView) findViewById(R.id.atg_film_time);
		atg_ticketout = (TextView) findViewById(R.id.atg_ticketout);

		atg_gallery = (LinearLayout) findViewById(R.id.atg_gallery);
		atg_film_name.setText("影片: " + map.get("filmname"));
		atg_cinema_name.setText((String) map.get("cinemaname"));
		atg_film_time.setText(map.get("filmtime") + "  (" + map.get("screenname")
				+ ")");

		gif_atg = (GifView) findViewById(R.id.gif_atg);
		gif_atg.setMovieResource(R.drawable.chupiao);

		sys = Integer.parseInt(map.get("system").toString());
		if (TextUtils.isEmpty(map.get("printno").toString())
				|| (map.get("printno").toString())
						.equals(String.valueOf(0))) {
			// With no print number yet, the first poll runs 5 s from now, and each run re-posts
			// itself.
			handler.postDelayed(runnable, 5000);// 5s发送一次
		} else {
			// Passes 5000 ms and 1000 ms to CountDownTimerUtil. onFinish then moves on to the
			// matching success screen without any network call.
			tc = new TimeCounter(5000, 1000);
			tc.start();
		}
	}

	// 获取取票码
	private void getTicketOrder(String ordercode) {
		// failCount rises on a "0" reply, a network error or a reply that cannot be read. With 5 s ticks
		// and prompt replies, the fourth tick (about 20 s in) gives up.
		if (failCount < 3) {// 先获取3次，如果失败给用户提示，
			// The loading dialog is dismissed in both callbacks, so each request shows and hides
			// it once.
			LoadDialog.show(this);
			Map<String, String> params = ParserConfig
					.getTicketOrderByCodeParams(ordercode);
			VolleyRequest.RequestPost(getApplicationContext(),
					MyApplication.getGetTicketOrderByCode(),
					"getTicketOrderByCode", params, new VolleyInterface(
							getApplicationContext()) {

						@Override
						public void onMySuccess(String result) {
							LoadDialog.dismiss(AutoTickefGifActivity.this);
							try {
								JSONObject j = new JSONObject(result);
								// A "0" print number means the ticket is not ready yet. That
								// counts as a failure, and the already re-posted runnable keeps
								// polling.
								if (j.getString("printNo").equals(
										String.valueOf(0))) {
									failCount++;
								} else {
									// Stops further polls before leaving, so a pending tick cannot
									// start another request or navigation.
									handler.removeCallbacks(runnable);

									// Boolean.parseBoolean is true only for "true" in any case;
									// any other value selects the regular PaySuccessActivity.
									if (Boolean.parseBoolean(map.get("baby")
											.toString())) {// 判断是否是活动场次儿童票
										Intent it = new Intent(
												AutoTickefGifActivity.this,
												DatePaySuccessActivity.class);
										// The success screen can read the print number and the
										// "systemCode" value, stored under "verifyCode", from the
										// singleton.
										XclSingleton.getInstance().put("printno",
												j.getString("printNo"));
										XclSingleton.getInstance().put(
												"verifyCode",
												j.getString("systemCode"));
										startActivity(it);
										AutoTickefGifActivity.this.finish();
									} else {
										Intent it = new Intent(
												AutoTickefGifActivity.this,
												PaySuccessActivity.class);
										XclSingleton.getInstance().put("printno",
												j.getString("printNo"));
										XclSingleton.getInstance().put(
												"verifyCode",
												j.getString("systemCode"));
										startActivity(it);
										AutoTickefGifActivity.this.finish();
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								// Malformed JSON or a missing "printNo" or "systemCode" key also
								// counts toward the three attempts.
								failCount++;
							}

						}

						@Override
						public void onMyError(VolleyError error) {
							error.printStackTrace();
							LoadDialog.dismiss(AutoTickefGifActivity.this);
							failCount++;

						}
					});
		} else {
			// After three counted failures, polling stops and a failure text and toast are shown.
			// The flow still goes on to the success screen, and printno and verifyCode are not
			// stored for it.
			handler.removeCallbacks(runnable);
			atg_ticketout.setText("获取取票码失败");
			Toast.makeText(AutoTickefGifActivity.this, "获取取票码失败",
					Toast.LENGTH_SHORT).show();
			if (Boolean.parseBoolean(map.get("baby").toString())) {// 判断是否是活动场次儿童票
				Intent it = new Intent(AutoTickefGifActivity.this,
						DatePaySuccessActivity.class);
				startActivity(it);
				AutoTickefGifActivity.this.finish();
			} else {
				Intent it = new Intent(AutoTickefGifActivity.this,
						PaySuccessActivity.class);
				startActivity(it);
				AutoTickefGifActivity.this.finish();
			}
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity (the main
	 * thread), so the runnable and its view updates run on the UI thread.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		// 每5秒轮询一次取票码
		public void run() {
			try {
				// Re-posting before the call keeps the 5 s loop going even if getTicketOrder
				// throws; only removeCallbacks ends it.
				handler.postDelayed(this, 5000);
				getTicketOrder(map.get("ordercode").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	class TimeCounter extends CountDownTimerUtil {
		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stops the countdown once the activity is finishing, so onFinish does not start a
			// second navigation.
			if (AutoTickefGifActivity.this.isFinishing()) {
				this.cancel();
			}
		}

		@Override
		public void onFinish() {
			if (Boolean.parseBoolean(map.get("baby").toString())) {// 判断是否是活动场次儿童票
				Intent it = new Intent(AutoTickefGifActivity.this,
						DatePaySuccessActivity.class);
				startActivity(it);
				AutoTickefGifActivity.this.finish();
			} else {
				Intent it = new Intent(AutoTickefGifActivity.this,
						PaySuccessActivity.class);
				startActivity(it);
				AutoTickefGifActivity.this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default key handling is skipped and
		// the back key does not close this screen during printing.
		return false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so the runnable does not fire against a destroyed activity.
		handler.removeCallbacks(runnable);
		if (tc != null) {
			tc.cancel();
		}
	}
}
