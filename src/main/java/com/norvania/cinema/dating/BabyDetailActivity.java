/*
 * Loads another member's profile by member code and shows it with a photo carousel. Intent extras
 * choose one of three actions: start a date, take an order (接单), or agree to an order (同意).
 * Agreeing runs four POST requests in a chain: confirm the order, read the show's price section,
 * read its seat map, then read the sold seats. Each success starts the next request, and the
 * results are kept in fields until they are passed as extras to the seat-selection screen. The two
 * seat arrays travel through static FilmBean fields instead of the intent.
 */
package com.norvania.cinema.dating;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.SelectMovieSeatActivity;
import com.norvania.cinema.bean.ADInfo;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.ViewFactory;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.CycleViewPager;
import com.norvania.cinema.view.LoadingPage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the two header layouts; init gives the action buttons their own anonymous
 * listeners.
 */
public class BabyDetailActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout rl_baby_back,rl_baby_hide;//返回布局  屏蔽布局
	private TextView baby_name,baby_age,baby_distance,baby_star,
	         baby_area,baby_work,baby_sign,baby_price,tv_baby_date,tv_baby_refuse;
	
	private ImageView baby_identified,baby_sex;//认证 男女
	private LinearLayout ll_baby_date,ll_baby_price;
	
	
	private CycleViewPager cycleViewPager;//轮播图
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();//数据源准备
	private List<String> images = new ArrayList<String>();//轮播图的url地址
	
	private ACache mCache;
	/**
	 * The profile fields are set from the getData response and forwarded to the seat screen, while
	 * price comes from the launching intent; if the profile request fails, all of them except
	 * price stay null.
	 */
	private String price,baby_portrail,baby_nick,sex,baby_birthday,baby_code,sign;
	
	
	private LoadingPage lp_babydetail;//加载布局
	
	//传去的参数
	private String standprice,playtime,priceId,fname,screenname,cinemaname,address,allowBuy,
	               free,phone,lat,lng,language,planId;
	/**
	 * Read with getInt from the price-section response and forwarded as int extras.
	 */
	private int system,releaseTime;
	/**
	 * init must run first, because it binds every view and creates mCache, which getData reads for
	 * the current user id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_baby_detail);
		
		init();
		rl_baby_back.setOnClickListener(this);
		rl_baby_hide.setOnClickListener(this);
		getData(getIntent().getStringExtra("memberCode"));
	}
	
	//获取数据
	private void getData(String memberCode){
		// Pairs the viewed member's code with the signed-in user's id cached under DEMO_USERID.
		Map<String,String> params = ParserConfig.getChat_getMemberByCodeParams(memberCode,
				mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberByCode(), 
				"chat_getMemberbyCode",params,new VolleyInterface(getApplicationContext()) {
			
			@Override
			public void onMySuccess(String result) {
				try {
					// The content page is shown before parsing starts, so a missing key or bad
					// date below switches to page 1 through the catch, leaving the rest of the
					// views unfilled.
					lp_babydetail.showPageView(2);
					if(result != null){
						JSONObject jo = new JSONObject(result).getJSONObject("result");
						baby_portrail = jo.getString("portrait");
						baby_nick = jo.getString("nick");
						sex = jo.getString("sex");
						baby_birthday = jo.getString("birthday");
						sign = jo.getString("sign");
						baby_code = jo.getString("memberCode");
						baby_name.setText(jo.getString("nick"));// 名字
						// Name priority is friendDesc, then nick, then "用户" plus memberCode, with
						// the text "null" treated like an empty string. Example: friendDesc "" and
						// nick "null" with memberCode "1024" shows 用户1024.
						if(!TextUtils.isEmpty(jo.getString("friendDesc")) && !jo.getString("friendDesc").equals("null")){
							baby_name.setText(jo.getString("friendDesc"));// 名字
						}else if(!TextUtils.isEmpty(jo.getString("nick")) && !jo.getString("nick").equals("null")){
							baby_name.setText(jo.getString("nick"));// 名字
						}else{
							baby_name.setText("用户"+jo.getString("memberCode"));// 名字
						}
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// The birthday must match yyyy-MM-dd, otherwise parse throws and the catch
						// shows page 1.
						Long birthday = sdf.parse(jo.getString("birthday")).getTime();
						
						Date date = new Date(birthday);
						
						baby_age.setText(UtilsTool.getAge(date)+"岁");
						// When sex is the text "null" the female icon is shown; otherwise 0 shows
						// male and any other number shows female.
						if(jo.getString("sex").equals("null")){
							baby_sex.setImageResource(R.drawable.edit_female);
						}else{
							baby_sex.setImageResource(jo.getInt("sex") == 0?
									R.drawable.edit_male:R.drawable.edit_female);
						}
						baby_distance.setText("距离"+jo.getString("distance")+"米");
						baby_area.setText(jo.getString("region").equals("null")?"无":jo.getString("region"));//地区
						baby_sign.setText(jo.getString("sign").equals("null")?"无":jo.getString("sign"));
						// A relationship value of 2 hides the whole date row, so neither action
						// button is shown.
						if(jo.getInt("relationship") == 2){
							ll_baby_date.setVisibility(View.GONE); 
						}
						
						// The portrait always comes first. Each of img1 to img5 is added only when
						// it is longer than four characters, which drops "" and "null". Example:
						// img1 "null" and img2 "a.jpg" give two images.
						images.clear();
						images.add(jo.getString("portrait"));
						if(jo.getString("img1").length() > 4){
							  images.add(jo.getString("img1"));
						}
						
						if(jo.getString("img2").length() > 4){
							    images.add(jo.getString("img2"));
						}
						
						if(jo.getString("img3").length() > 4){
							   images.add(jo.getString("img3"));
						}
						
						if(jo.getString("img4").length() > 4){
							  images.add(jo.getString("img4"));
						}
						
						if(jo.getString("img5").length() > 4){
							   images.add(jo.getString("img5"));
						}
						// Runs only after images is rebuilt, since the carousel is built from that
						// list.
						initialize();
					}
				} catch (Exception e) {
					lp_babydetail.showPageView(1);
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				lp_babydetail.showPageView(1);
			}
		});
	}
	/**
	 * Binds views and then picks the mode from the extras: orderCode with fromCustom true gives
	 * agree/refuse, orderCode alone gives take/refuse, and no orderCode gives the date button.
	 */
	private void init(){
		rl_baby_back = (RelativeLayout) findViewById(R.id.rl_baby_back);
		rl_baby_hide = (RelativeLayout) findViewById(R.id.rl_baby_hide);
		baby_name = (TextView) findViewById(R.id.baby_name);
		baby_age = (TextView) findViewById(R.id.baby_age);
		baby_distance = (TextView) findViewById(R.id.baby_distance);
		baby_star = (TextView) findViewById(R.id.baby_star);
		baby_area = (TextView) findViewById(R.id.baby_area);
		baby_work = (TextView) findViewById(R.id.baby_work);
		baby_sign = (TextView) findViewById(R.id.baby_sign);
		baby_identified = (ImageView) findViewById(R.id.baby_identified);
		baby_sex = (ImageView) findViewById(R.id.baby_sex);
		ll_baby_date = (LinearLayout) findViewById(R.id.ll_baby_date);
		baby_price = (TextView) findViewById(R.id.baby_price);
		tv_baby_date = (TextView) findViewById(R.id.tv_baby_date);
		tv_baby_refuse = (TextView) findViewById(R.id.tv_baby_refuse);
		lp_babydetail = (LoadingPage) findViewById(R.id.lp_babydetail);
		ll_baby_price = (LinearLayout) findViewById(R.id.ll_baby_price);
		mCache = ACache.get(this);
		price = getIntent().getStringExtra("price");
		
		if(!TextUtils.isEmpty(getIntent().getStringExtra("orderCode"))){
			if(getIntent().getBooleanExtra("fromCustom", false)){
				// In agree mode the price stays visible, and the main button runs the four-step
				// booking chain through ensure.
				baby_price.setText(getIntent().getStringExtra("price"));
				tv_baby_refuse.setVisibility(View.VISIBLE);
				tv_baby_date.setText("同意");
				tv_baby_refuse.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				tv_baby_date.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ensure();
					}
				});
			}else{
				// In take-order mode the price row and value are hidden but still take their
				// space, since INVISIBLE keeps the layout.
				ll_baby_price.setVisibility(View.INVISIBLE);
				baby_price.setVisibility(View.INVISIBLE);
				tv_baby_refuse.setVisibility(View.VISIBLE);
				tv_baby_date.setText("接单");
				tv_baby_refuse.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				tv_baby_date.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						takeorder();
					}
				});
			}
			
		}else{
			// In date mode the viewed member's code is passed on as babycode to StartDateActivity.
			baby_price.setText(getIntent().getStringExtra("price"));
			tv_baby_date.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(BabyDetailActivity.this,StartDateActivity.class);
					it.putExtra("babycode", getIntent().getStringExtra("memberCode"));
					startActivity(it);
				}
			});
		}
	}
	
	// 确认
	private void ensure() {
		// The page is set to 0 here; every exit from the chain started below that does not open
		// the seat screen sets it back to 2.
		lp_babydetail.showPageView(0);
		// Sends the order code with the viewed member's code to the takeorder endpoint.
		// takeorder() builds the same params with the current user's id instead.
		Map<String, String> params = ParserConfig.babyTakeOrder(getIntent().getStringExtra("orderCode"),
				getIntent().getStringExtra("memberCode"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getTakeorder(), "takeorder", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							// Code 0 tells listeners of action.refreshmap to reload and moves on
							// to buying tickets with the showid extra, which getOrderData sends as
							// its price id. Other codes end the loading; codes 1 and 2 also show a
							// message.
							if (jo.getInt("code") != 0) {
								lp_babydetail.showPageView(2);
							}
							if (jo.getInt("code") == 0) {
								Intent intent = new Intent();
								intent.setAction("action.refreshmap");
								sendBroadcast(intent);
								// 购票
								getOrderData(getIntent().getStringExtra("showid"));
							} else if (jo.getInt("code") == 1) {
								Toast.makeText(BabyDetailActivity.this,
										"您已经确认过该订单，请勿重复确认", Toast.LENGTH_SHORT)
										.show();
							} else if (jo.getInt("code") == 2) {
								Toast.makeText(BabyDetailActivity.this,
										"宝贝已停止接单，请选择其他宝贝",Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							lp_babydetail.showPageView(2);
						}

					}

					@Override
					public void onMyError(VolleyError error) {
						lp_babydetail.showPageView(2);
					}
				});
		
	}

	/**
	 * 购票
	 */
	private void getOrderData(String priceid) {
		// priceid is the showid extra. Every key read below must exist, or getString/getInt throws
		// and the catch shows a toast.
		Map<String, String> params = ParserConfig.getSectionPriceByIdParams(priceid);
			VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSectionPriceById(),
					               "getSectionpriceById",params, new VolleyInterface(getApplicationContext()) {

				@Override
				public void onMySuccess(String result) {
					try {
						JSONObject jo = new JSONObject(result);
						
						standprice = jo.getString("total");
						playtime = jo.getString("startTime");
						priceId = jo.getString("priceId");
						planId = jo.getString("planId");
						fname = jo.getString("filmName");
						screenname = jo.getString("screenName");
						cinemaname = jo.getString("cinemaName");
						address = jo.getString("address");
						free = jo.getString("free");
						system = jo.getInt("system");
						releaseTime = jo.getInt("releaseTime");
						phone = jo.getString("phone");
						lat = jo.getString("lat");
						lng = jo.getString("lng");
						language = jo.getString("language");
						// priceId and sectionId are passed on directly, while planId is held in a
						// field for getPlanSeat.
						getSeatData(jo.getString("sectionId"),priceId);
					} catch (Exception e) {
						e.printStackTrace();
						lp_babydetail.showPageView(2);
						Toast.makeText(BabyDetailActivity.this, "连接服务器失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onMyError(VolleyError error) {
					error.printStackTrace();
						lp_babydetail.showPageView(2);
						Toast.makeText(BabyDetailActivity.this, "连接服务器失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
				}
			});
			
	}
	
	/**
	 * 获取座位信息
	 */
	private void getSeatData(String sectionid,final String pid) {
		Map<String, String> params = ParserConfig.getSeatsParams(sectionid,pid);
			VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeats(),
					               "getSeats",params, new VolleyInterface(getApplicationContext()) {
				@Override
				public void onMySuccess(String result) {
					if (result != null) {
						try {
							JSONObject jo = new JSONObject(result);
							allowBuy = jo.getString("allowBuy");
							JSONArray ja = jo.getJSONArray("seats");
							// The seat map goes into a static field that SelectMovieSeatActivity
							// is expected to read, because it is not put in the intent.
							FilmBean.seat_array = ja;
							// Uses the planId saved by getOrderData, so this step depends on that
							// one having finished.
							getPlanSeat(planId);
						} catch (Exception e) {
							e.printStackTrace();
							lp_babydetail.showPageView(2);
						}
					} else {
						Toast.makeText(BabyDetailActivity.this, "连接服务器出错，请稍后再试",Toast.LENGTH_SHORT).show();
						lp_babydetail.showPageView(2);
					}
				}
				@Override
				public void onMyError(VolleyError error) {
					Toast.makeText(BabyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
					lp_babydetail.showPageView(2);
				}
			});
	}	
	/**
	 * 已售座位
	 */
	private void getPlanSeat(String planid) {
		// This response is a top-level JSON array, not an object.
		Map<String, String> params = ParserConfig.getSeatStatusParams(planid);
			VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeatStatus(),
					              "getSeatStatus",params, new VolleyInterface(getApplicationContext()) {
				@Override
				public void onMySuccess(String result) {
					// The content page is restored first so that each branch below, including the
					// launch, leaves the loader hidden.
					lp_babydetail.showPageView(2);
					if (result != null) {
						try {
							JSONArray ja = new JSONArray(result);
							FilmBean.sold_seat_array = ja;
							// Closes ChooseBabyActivity through its static instance when one is
							// set, then this screen finishes after starting the seat screen.
							if(ChooseBabyActivity.instance != null){
								ChooseBabyActivity.instance.finish();
							}
							Intent it = new Intent(BabyDetailActivity.this, SelectMovieSeatActivity.class);
							it.putExtra("cinemaname", cinemaname);
							it.putExtra("standardPrice", standprice);
							it.putExtra("playtime", playtime);
							it.putExtra("priceid", priceId);
							it.putExtra("filmname", fname);
							it.putExtra("screenname", screenname);
							it.putExtra("address", address);
							it.putExtra("free", free);
							it.putExtra("system", system);
							it.putExtra("releaseTime", releaseTime);
							it.putExtra("phone", phone);
							it.putExtra("lat", lat);
							it.putExtra("lng", lng);
							it.putExtra("language", language);
							it.putExtra("allowbuy", allowBuy);
							it.putExtra("cinemaId", getIntent().getStringExtra("cinemaId"));
							// seatcode is empty and limite is fixed at 2 on this path.
							it.putExtra("seatcode", "");
							it.putExtra("limite", 2);
							it.putExtra("orderCode", getIntent().getStringExtra("orderCode"));
							
							// The profile values from getData are added so the seat screen gets
							// the member's details together with the order.
							it.putExtra("baby_portrail", baby_portrail);
							it.putExtra("baby_nick", baby_nick);
							it.putExtra("baby_sex", sex);
							it.putExtra("baby_birthday", baby_birthday);
							it.putExtra("baby_price",price);
							it.putExtra("baby_sign", sign);
							it.putExtra("baby_code", baby_code);
							startActivity(it);
							finish();
							
						} catch (Exception e) {
							lp_babydetail.showPageView(2);
							Toast.makeText(BabyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} else {
						lp_babydetail.showPageView(2);
						Toast.makeText(BabyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					lp_babydetail.showPageView(2);
					Toast.makeText(BabyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	// 接单
	private void takeorder() {
		// Sends the order code with the signed-in user's id to addJoinBaby. Only code 0 gives
		// feedback: a toast, RESULT_OK to the caller, and finish. Other codes, parse errors and
		// network errors leave the screen unchanged.
		Map<String, String> params = ParserConfig.babyTakeOrder(getIntent()
				.getStringExtra("orderCode"),mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getAddJoinBaby(), "addJoinBaby", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getInt("code") == 0) {
								Toast.makeText(BabyDetailActivity.this, "接单成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onMyError(VolleyError error) {

					}
				});
	}
	
	   /**
	 * 初始化控件以及数据
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		// infos is rebuilt from images with labels 图片-->0, 图片-->1 and so on. views is only
		// appended to here.
		infos.clear();
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.baby_viewpager);

		for (int i = 0; i < images.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(images.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}
	    
		// With one image there is no looping or auto-scrolling, and the 2000 ms interval is set
		// anyway.
		if(infos.size() == 1){
			views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
			cycleViewPager.setCycle(false);
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			cycleViewPager.setWheel(false);
			cycleViewPager.setTime(2000);
			cycleViewPager.setIndicatorCenter();
		}else if(infos.size() > 1){
			// 将最后一个ImageView添加进来
			views.add(ViewFactory.getImageView(this, infos.get(infos.size()-1).getUrl()));
			// Together with the copies added before and after, views holds n+2 pages for n images.
			// Example: images a, b, c give [c, a, b, c, a], which lets the pager wrap at both
			// ends. Auto-scroll runs every 3000 ms.
			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
			}
			//将第一个ImageView添加进来
			views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
			cycleViewPager.setCycle(true);
			
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			cycleViewPager.setWheel(true);
			cycleViewPager.setTime(3000);
			cycleViewPager.setIndicatorCenter();
		}
	}
	
	   /**
	 * 轮播控件的监听事件
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

			// Responds only when the carousel is looping and shows a toast with the tapped image's
			// label. The adjusted position is not used afterwards.
			@Override
			public void onImageClick(ADInfo info, int position, View imageView) {
				if (cycleViewPager.isCycle()) {
					position = position -1;
					Toast.makeText(BabyDetailActivity.this, "position-->" + info.getContent(), Toast.LENGTH_SHORT).show();
				}
			}

	};
	

	/**
	 * Only the back layout has an effect; clicks from rl_baby_hide reach the default branch and
	 * are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_baby_back://返回
			finish();
			break;
		default:
			break;
		}
	}

}
