/*
 * Form for publishing an invitation. The cinema, show time, price id, film id and poster arrive
 * through an "action.dateback" broadcast, which successReceiver handles; the receiver is
 * registered in onCreate and unregistered in onDestroy. Three radio buttons, kept exclusive by
 * hand, set datesex to "0", "1" or "2". Tapping start_date checks the required fields and posts
 * AddInvitedOrder. On code 0 it broadcasts action.refreshmap, opens WaitDateActivity with the
 * returned order code and finishes; on code 1 it shows a toast against repeated invitations.
 */
package com.norvania.cinema.dating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

public class StartDateActivity extends BaseActivity implements View.OnClickListener {
	protected Toolbar startdate_toolbar; 
	private TextView main_title;
	private RadioButton sex_male,sex_female,sex_all;
	private ACache mCache;
	
	private RelativeLayout rl_open_side;
	private ImageView open_side;
	private RelativeLayout rl_area;

	private FrameLayout back_fl;
	private ImageView iv_startdate_film;
	private LinearLayout startdate_cinema,startdate_book,startdate_sex;
	private TextView tv_startdate_cinema,tv_startdate_book;
	private ClearEditText tv_startdate_content;
	private Button start_date;
	/**
	 * time, cinemacode, filmcode, cinemaname and priceid stay null until the dateback broadcast
	 * arrives. init always sets datesex and babycode.
	 */
	private String time,datesex,cinemacode,filmcode,cinemaname,priceid,babycode;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_date);
		init();
		setSupportActionBar(startdate_toolbar);
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.dateback");
		// The receiver is registered from onCreate to onDestroy rather than only while resumed, so
		// it still gets the broadcast while another screen, such as DateCinemaActivity, is in
		// front.
		registerReceiver(successReceiver, filter);
		
		rl_open_side.setOnClickListener(this);
		startdate_cinema.setOnClickListener(this);
		startdate_book.setOnClickListener(this);
		iv_startdate_film.setOnClickListener(this);
		start_date.setOnClickListener(this);
		
		// Each of these three listeners checks its own button and unchecks the other two, so the
		// buttons act as one group. Male gives "0", female "1", all "2".
		sex_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex_male.setChecked(true);
				sex_female.setChecked(false);
				sex_all.setChecked(false);
				datesex=String.valueOf(0);
			}
		});
		
		sex_female.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex_male.setChecked(false);
				sex_female.setChecked(true);
				sex_all.setChecked(false);
				datesex=String.valueOf(1);
			}
		});
		
		sex_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex_male.setChecked(false);
				sex_female.setChecked(false);
				sex_all.setChecked(true);
				datesex=String.valueOf(2);
			}
		});
	}


	
	
	private void init() {
		startdate_toolbar = (Toolbar) findViewById(R.id.startdate_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("发起邀约");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		startdate_cinema = (LinearLayout) findViewById(R.id.startdate_cinema);
		startdate_book = (LinearLayout) findViewById(R.id.startdate_book);
		sex_male = (RadioButton) findViewById(R.id.sex_male);
		sex_female = (RadioButton) findViewById(R.id.sex_female);
		sex_all = (RadioButton) findViewById(R.id.sex_all);
		iv_startdate_film = (ImageView) findViewById(R.id.iv_startdate_film); 
		start_date = (Button) findViewById(R.id.start_date);
		tv_startdate_cinema = (TextView) findViewById(R.id.tv_startdate_cinema);
		tv_startdate_book = (TextView) findViewById(R.id.tv_startdate_book);
		tv_startdate_content = (ClearEditText) findViewById(R.id.tv_startdate_content);
		startdate_sex=(LinearLayout) findViewById(R.id.startdate_sex);
		
		mCache=ACache.get(this);
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		
		// With a babycode extra, the sex row is hidden and datesex is fixed at "0". Without one,
		// babycode becomes "" and datesex defaults to "2", the same value the sex_all listener
		// sets.
		if(TextUtils.isEmpty(getIntent().getStringExtra("babycode"))){
			babycode="";
			datesex=String.valueOf(2);
		}else{
			babycode=getIntent().getStringExtra("babycode");
			startdate_sex.setVisibility(View.GONE);
			datesex=String.valueOf(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_open_side:
			finish();
			break;
		case R.id.startdate_cinema:
			Intent it=new Intent(this,DateCinemaActivity.class);
			// The selections from the cinema screen are filled in by successReceiver when the
			// dateback broadcast arrives.
			startActivityForResult(it, 0);
			break;
		case R.id.start_date:
			// Five fields are required, while priceid, babycode and the message text are not
			// checked. For example, a chosen time with no cinema received yet falls through to the
			// "incomplete" toast.
			if(!TextUtils.isEmpty(time)&& !TextUtils.isEmpty(datesex)&& !TextUtils.isEmpty(cinemaname)&& !TextUtils.isEmpty(cinemacode)&& !TextUtils.isEmpty(filmcode)){
				try{
					
					
						// The memberCode is read from the cached loginResult, and lat/lng are read
						// from the cache. If reading memberCode throws, the catch below only logs
						// it, so no request is sent and no toast appears. The fourth and sixth
						// arguments are passed as empty strings.
						Map<String,String> params=ParserConfig.AddInvitedOrder(mCache.getAsJSONObject("loginResult").getString("memberCode"),time,datesex,"",cinemacode,"",filmcode,tv_startdate_content.getText().toString().trim(),babycode,priceid,mCache.getAsString("lat"),mCache.getAsString("lng"));
						VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getAddInvitedOrder(), "addInvitedOrder", params, new VolleyInterface(getApplicationContext()) {
						
							@Override
							public void onMySuccess(String result) {
							try{
								JSONObject jo=new JSONObject(result);
								int code=jo.getInt("code");
								if(code==0){
										Intent intent = new Intent();
										// This refresh broadcast is sent before the waiting screen
										// opens; WaitDateActivity sends the same action when it is
										// left with the back key.
										intent.setAction("action.refreshmap"); 
										sendBroadcast(intent);
										
									Intent it=new Intent(StartDateActivity.this,WaitDateActivity.class);
									// The reply's "result" field holds the new order code, which
									// WaitDateActivity later forwards to ChooseBabyActivity.
									it.putExtra("orderCode", jo.getString("result"));
									startActivity(it);
									finish();
								}else if(code==1){
									Toast.makeText(StartDateActivity.this, "请不要重复发送邀约", Toast.LENGTH_SHORT).show();
								}
								
							}catch(Exception e){
								e.printStackTrace();
							}
							}
							
							@Override
							public void onMyError(VolleyError error) {
								Toast.makeText(StartDateActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
							}
						});
						
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else{
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	
	private BroadcastReceiver successReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			// The filter only lists this action, and the check keeps the handler limited to it.
			if (data.getAction().equals("action.dateback")) {
				cinemaname=data.getStringExtra("name");
				cinemacode=data.getStringExtra("cinemacode");
				tv_startdate_cinema.setText(cinemaname);
				
				time = data.getStringExtra("time");
				priceid = data.getStringExtra("priceid");
				// The same time string is stored in time and shown in the booking label; filmcode
				// comes from the "filmid" extra.
				tv_startdate_book.setText(data.getStringExtra("time"));
				filmcode=data.getStringExtra("filmid");
				imageLoader.displayImage(data.getStringExtra("post"), iv_startdate_film,options);
  
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(successReceiver);
	}
}
