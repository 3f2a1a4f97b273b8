/*
 * Waiting screen shown after an invitation is posted. It shows the member's portrait from the
 * cached loginResult. While the screen is resumed, it listens on BroadcastManager for "takeorder"
 * and then moves on to ChooseBabyActivity with the same orderCode extra. The listener is added in
 * onResume and destroyed in onPause, so it only fires while this screen is in front. The back key
 * sends action.refreshmap before finishing.
 */
package com.norvania.cinema.dating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.server.broadcast.BroadcastManager;

import org.json.JSONException;

public class WaitDateActivity extends BaseActivity {
	protected Toolbar waitdate_toolbar;
	private TextView main_title;
	ACache mCache;

	private RelativeLayout rl_open_side;
	private ImageView open_side;
	private RelativeLayout rl_area;

	private FrameLayout back_fl;
	private ImageView iv_date_portrail;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_date);
		init();
		setSupportActionBar(waitdate_toolbar);

		// Only JSONException is caught here; mCache is assigned in init, which has to run first.
		try {
			String portrail = mCache.getAsJSONObject("loginResult").getString(
					"portrait");
			imageLoader.displayImage(portrail, iv_date_portrail, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void init() {
		waitdate_toolbar = (Toolbar) findViewById(R.id.waitdate_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("等待宝贝");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);

		iv_date_portrail = (ImageView) findViewById(R.id.iv_date_portrail);

		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		mCache = ACache.get(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is added again on every resume, and onPause destroys the "takeorder" entry,
		// so the two calls always come in pairs.
		BroadcastManager.getInstance(WaitDateActivity.this).addAction(
				"takeorder", new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String command = intent.getAction();
						// Any non-empty action triggers the move; the intent carries no other data
						// that is checked.
						if (!TextUtils.isEmpty(command)) {
							Intent it = new Intent(WaitDateActivity.this,
									ChooseBabyActivity.class);
							// The orderCode from StartDateActivity's intent is passed on
							// unchanged.
							it.putExtra("orderCode", getIntent()
									.getStringExtra("orderCode"));
							startActivity(it);
							finish();
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		BroadcastManager.getInstance(WaitDateActivity.this).destroy(
				"takeorder");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed by returning true, so the default back handling does not run. Every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("action.refreshmap");
			sendBroadcast(intent);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
