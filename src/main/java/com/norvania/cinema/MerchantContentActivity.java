/*
 * Shows one merchant's details and its ticket-grab activities, and runs the flow that claims a
 * coupon, shares it and then activates it. onCreate reads the merchant id from the intent and
 * calls getData, which fills the views, loads the activity list and starts a TimeCounter that
 * calls getData again when the nearest activity starts. A tap on an activity reaches click(),
 * which stores mtaId and coupontype and calls secKillTicket. On success that call stores
 * couponcode, and the dialog opens showPopShare. A successful share then makes umShareListener
 * call activeticket(couponcode), which posts a notification, opens MyQuanActivity and finishes
 * this screen.
 */
package com.norvania.cinema;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.adapter.MerchantFoodAdapter;
import com.norvania.cinema.adapter.TicketActivesAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ListViewForScrollView;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.MyHorizontalScrollView;
import com.norvania.cinema.view.PicPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MerchantContentActivity extends BaseActivity implements TicketActivesAdapter.Callback{
	/**
	 * Set in onCreate from either the mp JSON extra or a plain merchantId extra, and reused by the
	 * reload listener, TimeCounter.onFinish, the share target URL and getPosPayinfo.
	 */
	private String merchantId;
	private final String url="http://www.app-site.example/download.html";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView mc_name_tv,mc_foodsize,mc_price_tv,mc_tese_tv,mc_address_tv,mc_phone_tv,mc_activity_tv,
			         mc_open_tv,mc_introduce_tv,mc_activityremark_tv;
	private RatingBar mc_ratingBar;
	private ImageView mc_tohere_iv; 
	private ImageView mc_activity_iv;
	private RelativeLayout toolbar_rl,rl_open_side,rl_area,rl_mc_phone;
	private ACache mCache;
	private ImageView open_side,top_right_iv;
	private RelativeLayout top_right_rl;
	protected Toolbar merchant_content_toolbar;
	private LoadingPage lp_merchant_content;
	private MyHorizontalScrollView food_pic;
	private LinearLayout mc_tese_gallery;
	private PicPopWindow picPopWindow;
	/**
	 * Holds the gallery image URLs from the last getData response, rebuilt on every load, so the
	 * picture popup can page through the same list the scroll view shows.
	 */
	private List<String> array=new ArrayList<String>();
	private Button btn_payorder;
	private  MerchantFoodAdapter mAdapter;
	private String merchantPhone;
	private String merchantAddress;
	/**
	 * Set by click() from the chosen activity and read later by secKillTicket and by the share URL
	 * in showPopShare, so click() must run before either.
	 */
	private String mtaId;
	private TimeCounter timeCounter;
	private ListViewForScrollView lv_ticketactives; 
	private TicketActivesAdapter ticketActivesAdapter;
	/**
	 * Holds one JSONObject per ticket activity from the last getData response; the adapter
	 * displays it and click() indexes it with the row view's tag.
	 */
	private List<JSONObject> ticketActives = new ArrayList<>();
	private int remain;
	private int amount;
	/**
	 * Copied from the chosen activity's couponType in click(); secKillTicket only compares it with
	 * 0 to pick the success dialog title.
	 */
	private int coupontype;
	private PopupWindow popupWindow;
	private String merchantlogo,merchantName;
    /**
     * Set only when secKillTicket gets result "0", and later passed by umShareListener.onResult to
     * activeticket, so activation uses the last coupon that was grabbed.
     */
    private String couponcode;
    UMImage image ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_content);
		mCache = ACache.get(this);
		init();
		setSupportActionBar(merchant_content_toolbar);
		// There are two ways to open this screen: an mp extra holding JSON with merchantId,
		// merchantLogo and merchantName, or a plain merchantId extra. Only the mp path sets
		// merchantlogo.
		String mp = getIntent().getStringExtra("mp");
		// The bundle loop calls getData only when a key named merchantId is present; with no such
		// key, nothing loads and the loading page stays as it is.
		if(TextUtils.isEmpty(mp)){
		Bundle bun = getIntent().getExtras();
		if(bun!=null){
			Set<String> keySet = bun.keySet();
			for (String key : keySet) {
				if(key.equals("merchantId")){
					merchantId = bun.getString(key);
				  getData(merchantId);
				}
			}
		}
		}else{
			try {
				// getString throws if any of the three keys is missing or mp is not valid JSON, so
				// the catch logs the exception and getData is never called.
				JSONObject jb = new JSONObject(mp);
				merchantId = jb.getString("merchantId");
				merchantlogo = jb.getString("merchantLogo");
				merchantName = jb.getString("merchantName");
				getData(merchantId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// The retry uses the merchantId field, so it only reloads something if one of the two
		// entry paths above has already set it.
		lp_merchant_content.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			@Override
			public void onItemClick() {
				lp_merchant_content.showPageView(0);
				getData(merchantId);
			}
		});

	  rl_open_side.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			MerchantContentActivity.this.finish();
			
		}
	});
	  
	  rl_mc_phone.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Opens the dialer with the phone number stored by the last successful getData; before
			// any load, merchantPhone is still null and gets joined into the URI as text.
			Uri data = Uri.parse("tel:" + merchantPhone);
			intent.setData(data);
			startActivity(intent);
		}
	});
	  
	  food_pic.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
		
		@Override
		public void onClick(View v, int position) {
			// A new popup is built on each tap from the current gallery URL list and the tapped
			// index, and it is anchored to the main layout.
			picPopWindow = new PicPopWindow(MerchantContentActivity.this, array, position);  
		    picPopWindow.showPopupWindow(findViewById(R.id.ll_mc_main));  
		}
	});
	  
	}
	
	// Counts down to the nearest upcoming ticket activity, then reloads the merchant data
	class TimeCounter extends CountDownTimerUtil {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stops the countdown once the activity is finishing, so a closed screen does not keep
			// ticking.
			if(MerchantContentActivity.this.isFinishing()){
				this.cancel();
			}
			
		}

		@Override
		public void onFinish() {
			
			
			// The reload reads only the mp extra; a null or malformed mp ends in the catch below,
			// which only logs the exception.
			String mp = getIntent().getStringExtra("mp");
			
				try {
					JSONObject jb = new JSONObject(mp);
					merchantId = jb.getString("merchantId");
					merchantlogo = jb.getString("merchantLogo");
					merchantName = jb.getString("merchantName");
					getData(merchantId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
		
		
	}
	private void secKillTicket(){
		
		try {
			// Builds the GET URL from the memberId in the cached loginResult and the mtaId set by
			// click(). If the cached login or its memberId is missing, this throws, the outer
			// catch logs it, and no request is sent.
			String url = MyApplication.getInstance().getSecKillTicket()+ParserConfig.getSecKillTicketParams(mCache.getAsJSONObject("loginResult").getString("memberId"), mtaId);
			VolleyRequest.RequestGet(getApplicationContext(), url , "secKillTicket", new VolleyInterface(getApplicationContext()) {

				@Override
				public void onMySuccess(String result) {
					try {
						JSONObject  jo = new JSONObject(result);
						if(result!=null){
							// Result "0" means the grab succeeded and the response carries
							// couponCode. Codes 2, 1, 5 and 4 each show their own dismiss-only
							// dialog, and any other code shows nothing.
							if(jo.getString("result").equals(String.valueOf(0))){
								
								 couponcode = jo.getString("couponCode");
								 String coupontitle;
								 // coupontype 0 picks one title and every other value picks the
								 // second, for example couponType 3 gets the second title.
								 if(coupontype==0){
									 coupontitle="恭喜，您抢到一张免费券！";
								 }else{
									 coupontitle="恭喜，您抢到一张优惠券！"; 
								 }
								 new SweetAlertDialog(MerchantContentActivity.this, SweetAlertDialog.SUCCESS_TYPE)
								 .setTitleText(coupontitle).setContentText("分享后才能使用哦！").setContextColor(Color.RED).setConfirmText("马上分享").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// The image built from merchantlogo here is replaced with
										// a bitmap in the share option's click handler before
										// anything is shared.
										image = new UMImage(MerchantContentActivity.this,merchantlogo);
										showPopShare();
										sweetAlertDialog.dismiss();
										
									}
								}).show();
								 
							}else if(jo.getString("result").equals(String.valueOf(2))){
								new SweetAlertDialog(MerchantContentActivity.this).setTitleText("您今天已经抢过一次喽").setContentText("每个帐号一天只能抢一次哦").setContextColor(Color.RED).setCancelText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
							}else if(jo.getString("result").equals(String.valueOf(1))){
								new SweetAlertDialog(MerchantContentActivity.this).setTitleText("亲，下手太慢没票喽！").setContentText("敬请期待下一轮抢票！").setContextColor(Color.RED).setCancelText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
							}else if(jo.getString("result").equals(String.valueOf(5))){
								new SweetAlertDialog(MerchantContentActivity.this).setTitleText("亲，活动已经结束！").setContentText("敬请期待下一次抢票！").setContextColor(Color.RED).setCancelText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
							}else if(jo.getString("result").equals(String.valueOf(4))){
								new SweetAlertDialog(MerchantContentActivity.this).setTitleText("亲，活动还没有开始").setContentText("请留意活动开始时间！").setContextColor(Color.RED).setCancelText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								}).show();
							}
						}else{
							new SweetAlertDialog(MerchantContentActivity.this).setTitleText("亲，下手太慢没票喽！").setContentText("敬请期待下一轮抢票！").setContextColor(Color.RED).setCancelText("确定").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure here switches the loading page to state 1, the same
						// state used for getData failures, even though the merchant details had
						// already loaded.
						lp_merchant_content.showPageView(1);
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					lp_merchant_content.showPageView(1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void activeticket(String couponCode){
		// Posts the coupon code from the grab step. Only result "0" counts as activated; any other
		// result shows the server's message text.
		Map<String, String> params = ParserConfig.getActiveTicketParams(couponCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getActiveTicket(), "activeTicket", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject jo=new JSONObject(result);
					if(jo.getString("result").equals(String.valueOf(0))){
						Toast.makeText(MerchantContentActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
						// After activation, the order is: post the notification, open the coupon
						// list, then finish this screen, so returning does not come back to this
						// merchant.
						addNotification();
					    Intent it=new Intent(MerchantContentActivity.this, MyQuanActivity.class);
					    startActivity(it);
					   finish();
					}else{
						Toast.makeText(MerchantContentActivity.this, jo.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure and a network error both show the same toast, and in both
					// cases the coupon is left unactivated.
					Toast.makeText(MerchantContentActivity.this, "激活失败，请前往我的优惠券重新激活", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onMyError(VolleyError error) {
				Toast.makeText(MerchantContentActivity.this, "激活失败，请前往我的优惠券重新激活", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	private void addNotification(){
	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    Intent intt=new Intent(MerchantContentActivity.this,MyQuanActivity.class);
	    String title="您有一张优惠券";
	    String content="点击去往我的优惠券界面查看";
	    // Request code 0 and flags 0 mean a later call reuses any matching PendingIntent.
	    // Notification id 1 means each new activation replaces the previous notification instead
	    // of adding another.
	    PendingIntent pi = PendingIntent.getActivity(this, 0, intt, 0);
		Notification notify = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker("您有新短消息，请注意查收！").setContentTitle(title)
				.setContentText(content).setContentIntent(pi).setNumber(1).getNotification();
		// FLAG_AUTO_CANCEL removes the notification once the user taps it to open MyQuanActivity.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
	    nm.notify(1, notify);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Passes the result on to the Umeng share SDK, which needs it to deliver callbacks to
       // umShareListener after the share app returns.
       UMShareAPI.get(MerchantContentActivity.this).onActivityResult(requestCode, resultCode, data);
	  }
	
	private void getPosPayinfo(String memberid, String merchantid){
		Map<String, String> params=ParserConfig.getPosPayInfoParams(memberid, merchantid);
		// On any non-null response, the raw result text and merchantId are handed to
		// MerchantPayActivity without parsing; network errors are ignored.
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getGetPosPayInfo(), "getPosPayinfo", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				if(result!=null){
				try {
					Intent it = new Intent(MerchantContentActivity.this,MerchantPayActivity.class);
					it.putExtra("result", result);
					it.putExtra("merchantId", merchantId);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				
			}
		});
		
	}

	private void getData(String merchantId){
			String url = MyApplication.getInstance().getGetMerchantDetails()+ParserConfig.getMerchantDetailsParams(merchantId);			
			VolleyRequest.RequestGet(getApplicationContext(), url, "merchantContent", new VolleyInterface(getApplicationContext()) {

				@Override
				public void onMySuccess(String result) {
					// State 2 is set before the response is parsed, so a later parse failure
					// switches it back to state 1 in the catch.
					lp_merchant_content.showPageView(2);
									
					if(result!=null){
						try {
							final JSONObject jo=new JSONObject(result);
							// ticketActives is the list the ticket adapter reads and click() indexes into.
							// It is cleared before refilling so a reload does not keep stale
							// activities.
							ticketActives.clear();
							merchantName = jo.getString("merchantName");
							mc_name_tv.setText(jo.getString("merchantName"));
							mc_price_tv.setText("￥"+jo.getString("perCapita"));
							mc_tese_tv.setText("特色："+jo.getString("special"));
						    merchantAddress=jo.getString("address");
						    mc_address_tv.setText(jo.getString("address"));
						    merchantPhone=jo.getString("phone");
						    mc_phone_tv.setText(jo.getString("phone"));
						    // org.json's getString returns the text "null" for a JSON null value,
						    // which is why both this check and the remark check compare against
						    // that string.
						    if(jo.getString("activeName").equals("null")){
						    	mc_activityremark_tv.setText("暂无活动");
						    }
						    else{
						    mc_activityremark_tv.setText(jo.getString("activeRemark"));
						    }
						    // A missing ticketActives key throws and lands in the catch below,
						    // which shows the error state even though earlier fields have already
						    // been filled in.
						    if(jo.getJSONArray("ticketActives").length()>=1){
						    	// Starts as Integer.MAX_VALUE milliseconds, so if no activity
						    	// starts after its currentTime, the timer runs for that full span.
						    	long minTime = Integer.MAX_VALUE;
						    	for (int k = 0; k < jo.getJSONArray("ticketActives").length(); k++) {
								   ticketActives.add(jo.getJSONArray("ticketActives").getJSONObject(k));
								   // Both times come from each activity's own JSON, so the gap is
								   // measured against the server's clock rather than the device's.
								   // Example: currentTime 1000 with startTimes 5000, 3000 and 500
								   // gives gaps 4000 and 2000, and the 500 entry is skipped as
								   // already started, so minTime is 2000.
								   Long currentTime = Long.parseLong(jo.getJSONArray("ticketActives").getJSONObject(k).getString("currentTime"));
								   Long startTime = Long.parseLong(jo.getJSONArray("ticketActives").getJSONObject(k).getString("startTime"));
								   if(startTime>currentTime){
									   long gap = startTime-currentTime;
									   if(gap<minTime){
										 minTime = gap;
									   }
								   }
								}
						    	// Ticks every 1000 ms. When it finishes, it calls getData again so
						    	// activity states refresh at the moment the nearest one opens.
						    	// Each load creates a new counter.
						    	timeCounter = new TimeCounter(minTime, 1000);
						    	timeCounter.start();
						    	// Passing this activity as the callback routes the adapter's
						    	// button taps into click(), which reads the tag the adapter sets
						    	// on the view.
						    	ticketActivesAdapter = new TicketActivesAdapter(MerchantContentActivity.this, ticketActives,MerchantContentActivity.this);
						        lv_ticketactives.setAdapter(ticketActivesAdapter);
						    	
						    }else{
						    	lv_ticketactives.setVisibility(View.GONE);
						    }
						    mc_open_tv.setText(jo.getString("businessHours"));
							if (jo.getString("remark")==null||jo.getString("remark").equals("null")) {
								mc_introduce_tv.setText("无");
							} else {
								mc_introduce_tv.setText(jo.getString("remark"));
							}
							
							// The star text must parse as a number; a non-numeric value throws
							// NumberFormatException and ends in the error state.
							mc_ratingBar.setRating((float)Double.parseDouble(jo.getString("star")));
							
							
							imageLoader.displayImage(jo.getString("activeImg"), mc_activity_iv, options);
							if (!TextUtils.isEmpty(jo.getString("tag").trim())) {
                               // Old tag views are removed first so reloads do not stack them. The
                               // split on runs of whitespace turns " spicy  grill " into two tags:
                               // "spicy" and "grill".
                               mc_tese_gallery.removeAllViews();
                               String[] tags = jo.getString("tag").trim().split("\\s+");
                               for (int i = 0; i < tags.length; i++) {
                            	    TextView view = new TextView(MerchantContentActivity.this);
                            	    view.setText(tags[i]);
                            	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            	    params.setMargins(5, 10, 5, 10);
             					    view.setLayoutParams(params);
             					    view.setGravity(Gravity.CENTER);
             					    view.setPadding(10, 0, 10, 0);
             					    view.setTextColor(Color.parseColor("#88000000"));
             					    view.setTextSize(12);
             					    view.setBackgroundResource(R.drawable.gradient_bg);
             					    mc_tese_gallery.addView(view);
			                   }
                            }
							
							// Gallery URLs are comma-separated. Example: "a.jpg,b.jpg" gives two
							// entries, sets the count label to "(2)" and fills both the scroll
							// view and the popup list.
							String[] foodpics = jo.getString("gallery").split(",");
							array.clear();
							if (foodpics.length >= 1) {
								
								for (int i=0; i < foodpics.length; i++) {
									array.add(foodpics[i]);
								}
								mAdapter = new MerchantFoodAdapter(getApplicationContext(), foodpics);
								mc_foodsize.setText("(" + foodpics.length + ")");
								food_pic.initDatas(mAdapter);
								
								
							}
							
							// The listener keeps this response's jo, so the map opens with the
							// lat, lng and name from the most recent successful load.
							mc_tohere_iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent it=new Intent(MerchantContentActivity.this,TencentMapActivity.class);
									try {
										it.putExtra("lat", jo.getString("lat"));
										it.putExtra("lng", jo.getString("lng"));
										it.putExtra("title", jo.getString("merchantName"));
										startActivity(it);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							
						} catch (Exception e) {
							// Any missing key or bad number in the response ends here, showing
							// state 1 and a toast; views updated before the failure keep their new
							// values.
							e.printStackTrace();
							lp_merchant_content.showPageView(1);
							Toast.makeText(MerchantContentActivity.this,"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}else{
						lp_merchant_content.showPageView(1);
						Toast.makeText(MerchantContentActivity.this,"连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					// A network error shows state 1 without the toast that parse failures show.
					lp_merchant_content.showPageView(1);
				}
			});
	}

	private void init() {

		// Must run after setContentView and before the listeners in onCreate, because every field
		// it assigns is used there.
		merchant_content_toolbar = (Toolbar) findViewById(R.id.merchant_content_toolbar);
		toolbar_rl=(RelativeLayout) findViewById(R.id.toolbar_rl);
		toolbar_rl.setVisibility(View.INVISIBLE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
		top_right_iv.setImageResource(R.drawable.share);
		top_right_iv.setVisibility(View.INVISIBLE);
		top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        rl_mc_phone = (RelativeLayout) findViewById(R.id.rl_mc_phone);
		mc_name_tv = (TextView) findViewById(R.id.mc_name_tv);
		mc_price_tv = (TextView) findViewById(R.id.mc_price_tv);
		mc_tese_tv=(TextView)findViewById(R.id.mc_tese_tv);
		mc_address_tv = (TextView) findViewById(R.id.mc_address_tv);
		mc_phone_tv = (TextView) findViewById(R.id.mc_phone_tv);
		mc_activityremark_tv=(TextView)findViewById(R.id.mc_activityremark_tv);
		mc_open_tv=(TextView)findViewById(R.id.mc_open_tv);
		mc_introduce_tv=(TextView)findViewById(R.id.mc_introduce_tv);
		mc_foodsize=(TextView)findViewById(R.id.mc_foodsize);
		mc_ratingBar = (RatingBar) findViewById(R.id.mc_ratingBar);
		mc_tese_gallery = (LinearLayout) findViewById(R.id.mc_tese_gallery);
		mc_tohere_iv=(ImageView)findViewById(R.id.mc_tohere_iv);
		mc_activity_iv = (ImageView) findViewById(R.id.mc_activity_iv);
		food_pic = (MyHorizontalScrollView) findViewById(R.id.food_pic);
		
		imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        btn_payorder=(Button)findViewById(R.id.btn_payorder);
        lv_ticketactives = (ListViewForScrollView) findViewById(R.id.lv_ticketactives);
        lp_merchant_content = (LoadingPage) findViewById(R.id.lp_merchant_content);
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	    }
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			System.gc();
		}
	@Override
	public void click(View v) {
		try {
			// Counts the user as logged in when the cached loginOk string is non-empty and not
			// "false"; otherwise a dialog offers to open LoginActivity.
			if(!TextUtils.isEmpty(mCache.getAsString("loginOk"))&&!mCache.getAsString("loginOk").equals("false")){
					 
				     // The clicked view's tag must be an Integer index into ticketActives. A missing or
				     // wrong tag throws and is swallowed by the outer catch.
				     JSONObject jobject = ticketActives.get((Integer)v.getTag());
					 // remain, amount and couponType are read with parseInt and getInt, so a
					 // non-numeric value throws, the catch below logs it, and secKillTicket is
					 // never reached.
					 mtaId = jobject.getString("mtaId");
					 remain = Integer.parseInt(jobject.getString("remain"));
					 amount = Integer.parseInt(jobject.getString("amount"));
					 coupontype = jobject.getInt("couponType");
					 secKillTicket();
			}else{
				new SweetAlertDialog(MerchantContentActivity.this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("系统提示")
				.setContentText("您暂未登陆，请登录后继续操作，是否立即登录？")
				.setCancelText("取消")
				.setConfirmText("确认")
				.showCancelButton(true)
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								Intent intent = new Intent(
										MerchantContentActivity.this,
										LoginActivity.class);
								// Login opens as a separate screen; nothing here retries the grab
								// when the user comes back.
								startActivity(intent);
								sweetAlertDialog.dismiss();
							}
						}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    
	    
	}
	private void showPopShare(){
		View view = LayoutInflater.from(MerchantContentActivity.this).inflate(
			R.layout.popup_share, null);		
		  // Full width and content height. Being focusable and having a background drawable set
		  // lets the popup take focus and close on outside touches.
		  popupWindow = new PopupWindow(view,		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// Shown at the bottom of the window, 200 pixels above the bottom edge, with food_pic as
		// the anchor view for window placement.
		popupWindow.showAtLocation(findViewById(R.id.food_pic),Gravity.BOTTOM, 0, 200);
		RelativeLayout qqOption = (RelativeLayout) view.findViewById(R.id.popup_share_qq);
		RelativeLayout wechatOption = (RelativeLayout) view.findViewById(R.id.popup_share_wechat);
		RelativeLayout qzoneOption = (RelativeLayout) view.findViewById(R.id.popup_share_qzone);
		RelativeLayout momentsOption = (RelativeLayout) view.findViewById(R.id.popup_share_wechatcircle);
		// Three of the four share targets are hidden, so sharing to WeChat Moments is the only
		// route to activation.
		qqOption.setVisibility(View.GONE);
		wechatOption.setVisibility(View.GONE);
		qzoneOption.setVisibility(View.GONE);
		momentsOption.setOnClickListener(new View.OnClickListener() {
		
		     @Override
		     public void onClick(View v) {
			 image = new UMImage(MerchantContentActivity.this,BitmapFactory.decodeResource(getResources(),R.drawable.icon2));
			// The target URL carries merchantId and the mtaId from the last click(), so the link
			// points at the activity the coupon was grabbed from.
			new ShareAction(MerchantContentActivity.this)
			.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.setCallback(umShareListener)
			.withTitle(Util.randomText())
			.withText(Util.randomText())
			.withTargetUrl("http://m.app-site.example/shareActive?merchantId="+merchantId+"&mtaId="+mtaId)
			.withMedia(image)
			.share();
		}
	});
    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			

			public void onDismiss() {
			}
		});

	
}
private UMShareListener umShareListener = new UMShareListener() {
	

	@Override
	public void onResult(SHARE_MEDIA platform) {
		
		// Activation runs only when the share succeeds, using the couponcode stored by the last
		// successful grab; errors and cancels only show a toast.
		Toast.makeText(MerchantContentActivity.this,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
		activeticket(couponcode);
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		Toast.makeText(MerchantContentActivity.this,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Toast.makeText(MerchantContentActivity.this,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
	}
};

	
   
}
