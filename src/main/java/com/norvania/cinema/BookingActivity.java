/*
 * Shows a cinema's films and show times and starts a booking from them. onCreate binds the views,
 * then getData posts the cinema id with Volley; on success it fills the cinema name, address,
 * phone and coordinates and hands the response to PosterTask, which appends films to jfilms and
 * their posters, from ACache or the network, to posters. Selecting a film in the cover-flow
 * gallery sets jobject and the three day tabs, and getSelected fills the shared selectedlist with
 * that day's sessions for BookingAdapter. Tapping a session either runs getSeatData then
 * getPlanSeat, which store seat data in FilmBean statics before opening SelectMovieSeatActivity,
 * or broadcasts the choice back when a cinemacode extra is present.
 */
package com.norvania.cinema;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.BookingAdapter;
import com.norvania.cinema.adapter.BookingGalleryAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.dating.DateCinemaActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.widget.fancy.FancyCoverFlow;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订票界面
 */
public class BookingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set to the newest instance in onCreate and not cleared anywhere in this class.
	 */
	public static BookingActivity instance = null;
	/**
	 * An account folder under the external storage root; IMGPATH appends the film_cache/ subfolder
	 * to it.
	 */
	public static final String ACCOUNT_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/account/";
	public static final String ACCOUNT_MAINTRANCE_ICON_CACHE = "film_cache/";
	private static final String IMGPATH = BookingActivity.ACCOUNT_DIR + ACCOUNT_MAINTRANCE_ICON_CACHE;

	protected Toolbar booking_toolbar;
	private TextView booking_cinema_tv, booking_count, today_tv, tomorrow_tv,
	postnatal_tv,tv_booking_name,tv_booking_desc,tv_booking_cinema_name,tv_booking_cinema_address;
	private FancyCoverFlow booking_gallery;
	private ListView booking_main_lv;
	/**
	 * Films in server order, appended by PosterTask; a gallery position is used as an index into
	 * this list.
	 */
	private List<JSONObject> jfilms;
	private BookingGalleryAdapter mAdapter;
	private LinearLayout toolbar_ll, ll_nodata, ll_booking_address;
	private RelativeLayout rl_booking_leftside;
	private ImageView booking_leftside, booking_collect_iv, booking_tohere_iv,iv_bookbg;
	private View view_today, view_tomorrow, view_postnatal;
	/**
	 * Poster bitmaps handed to BookingGalleryAdapter, appended in the same loop that appends to
	 * jfilms.
	 */
	private List<Bitmap> posters = new ArrayList<Bitmap>();
	private Bitmap bp;
	private BookingAdapter bAdapter;
	/**
	 * The film last selected in the gallery; the day tabs and the session click handler read its
	 * sectionPrices and filmName.
	 */
	private JSONObject jobject;
	private LoadingPage lp_booking;
	/**
	 * lat, lng, merchantname, address and phone come from getData; the session fields come from
	 * the last tapped row and are passed on to the seat screen or the broadcast.
	 */
	private String standprice, playtime, priceid, screenname, lat, lng,
			merchantname, phone, address,fname,allowBuy,filmid,sectionid,planid,
			filmpost,language;
	private Map<String, Drawable> map = new HashMap<String, Drawable>();
	private static final int MY_PERMISSIONS_REQUEST_PHONE = 2;
	/**
	 * Selected day tab: 0, 1 or 2 days after the first session's day. It is kept when the film
	 * changes, so a newly selected film opens on the same tab.
	 */
	private int day=0;
	/**
	 * Midnight of the selected film's first listed session day; the day tabs add whole days in
	 * milliseconds to it.
	 */
	private Date date = new Date();
	/**
	 * Reused by every getSelected call, so it holds the rows of the most recently built session
	 * list; the row click handler reads it by position.
	 */
	private List<JSONObject> selectedlist = new ArrayList<JSONObject>();
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		instance = this;
        // The cache must exist before getData runs, because PosterTask reads and writes posters
        // through it.
        mCache = ACache.get(this);
		// init must run before any view field is used, and it also creates jfilms, which
		// PosterTask appends to.
		init();
		setSupportActionBar(booking_toolbar);
		booking_cinema_tv.setText(getIntent().getStringExtra("cinemaName"));
		// The cinemaId extra drives this first plan request and also the retry and header handlers
		// below.
		getData(getIntent().getStringExtra("cinemaId"));
		
		// Header taps open CInemaFunctionActivity for the same cinema id.
		toolbar_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(BookingActivity.this,CInemaFunctionActivity.class);
				it.putExtra("cinemaid", getIntent().getStringExtra("cinemaId"));
				startActivity(it);
			}
		});
		
		// Retry from the loading page: switches it to state 0 and posts the plan request again.
		lp_booking.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			
			@Override
			public void onItemClick() {
				lp_booking.showPageView(0);
				getData(getIntent().getStringExtra("cinemaId"));
			}
		});
		
		// Sends the coordinates and cinema name from getData to the map screen as strings; they
		// are still null if getData has not yet succeeded.
		ll_booking_address.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent(BookingActivity.this,TencentMapActivity.class);
				try {
					it.putExtra("lat", lat);
					it.putExtra("lng", lng);
					it.putExtra("title", merchantname);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		// Without the CALL_PHONE grant, the dial waits for onRequestPermissionsResult with request
		// code 2; with it, the dialer opens at once with phone filled in.
		booking_tohere_iv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(BookingActivity.this,
			            Manifest.permission.CALL_PHONE)
			            != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(BookingActivity.this,
			                new String[]{Manifest.permission.CALL_PHONE},
			                MY_PERMISSIONS_REQUEST_PHONE);
			    } else {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phone);
					intent.setData(data);
					startActivity(intent);
			    }						
				
			}
		});
		
		booking_gallery
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@SuppressLint("NewApi")
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// Each read uses getString, so a film missing filmId, poster, filmName
							// or score throws into the outer catch, which only logs and skips the
							// rest of this update.
							mAdapter.setSelectItem(position);
							filmid = jfilms.get(position).getString("filmId");
							filmpost = jfilms.get(position).getString("poster");
							tv_booking_name.setText(jfilms.get(position).getString("filmName"));
							booking_count.setText(jfilms.get(position).getString("score"));
							// posters and jfilms are filled in the same loop, so position i in one
							// matches position i in the other.
							iv_bookbg.setImageDrawable(Util.BoxBlurFilter(posters.get(position)));
							jobject = jfilms.get(position);
							try {
								booking_main_lv.setVisibility(View.VISIBLE);
								ll_nodata.setVisibility(View.GONE);
								JSONArray js = jobject.getJSONArray("sectionPrices");
								// Only the date part of the first session's startTime is kept and
								// set to midnight, so the tabs count from that session's day, not
								// from the device clock. An empty sectionPrices array or a
								// startTime shorter than 10 characters throws and shows the
								// no-data view.
								String starttime = js.getJSONObject(0).getString("startTime").substring(0, 10)+" 00:00:00";
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
								date = sdf.parse(starttime);
								Date date2 = sdf2.parse(starttime);
								// Each label formats date2 with an offset of 0, 1 or 2 as MM-dd,
								// then turns the dash into 月 and appends 日, giving the form
								// MM月dd日.
								today_tv.setText(UtilsTool.getStringFromDate(date2, 0,"MM-dd").replace("-", "月")+"日");
								tomorrow_tv.setText(UtilsTool.getStringFromDate(date2, 1,"MM-dd").replace("-", "月")+"日");
								postnatal_tv.setText(UtilsTool.getStringFromDate(date2, 2,"MM-dd").replace("-", "月")+"日");
								// day still holds the tab picked for the previous film, so the new
								// film's sessions are filtered for that same offset. Example: day
								// 1 adds 24*60*60*1000 = 86,400,000 ms to the midnight value, and
								// getSelected compares the result by its yyyy-MM-dd prefix.
								if (day==0) {
									bAdapter = new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()),getIntent().getStringExtra("selectseat"));
									booking_main_lv.setAdapter(bAdapter);							
									bAdapter.notifyDataSetChanged();
									} else if (day==1) {
									bAdapter = new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()+24*60*60*1000),getIntent().getStringExtra("selectseat"));
									booking_main_lv.setAdapter(bAdapter);							
									bAdapter.notifyDataSetChanged();
										} else if (day==2) {
									bAdapter = new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()+2*24*60*60*1000),getIntent().getStringExtra("selectseat"));
									booking_main_lv.setAdapter(bAdapter);							
									bAdapter.notifyDataSetChanged();
										}
								} catch (Exception e) {
								booking_main_lv.setVisibility(View.GONE);
								ll_nodata.setVisibility(View.VISIBLE);
							} 
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
        // A row click listener is set only when the selectseat extra is exactly the string 1;
        // otherwise the session list is display only.
        if (getIntent().getStringExtra("selectseat").equals(String.valueOf(1))) {
			
			booking_main_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// position indexes selectedlist, the same list object last handed to
						// BookingAdapter, so the tapped row and the session read agree.
						sectionid = selectedlist.get(position).getString("sectionId");
						standprice = selectedlist.get(position).getString("total");
						playtime = selectedlist.get(position).getString("startTime");
						planid = selectedlist.get(position).getString("planId");
						priceid = selectedlist.get(position).getString("priceId");
						screenname = selectedlist.get(position).getString("screenName");
						language = selectedlist.get(position).getString("language");
						fname = jobject.getString("filmName");
						// Sessions whose allowBuy is the string 0 do nothing on tap.
						if (!selectedlist.get(position).getString("allowBuy").equals(String.valueOf(0))) {
							// With no cinemacode extra, the seat map is fetched. With one, the
							// film, poster, start time, price id and cinema go out as an
							// action.dateback broadcast, and DateCinemaActivity, if its instance
							// is set, and this screen both close.
							if (TextUtils.isEmpty(getIntent().getStringExtra("cinemacode"))) 
							{
							// getSeatData goes on to getPlanSeat with the planid field set above,
							// so those assignments must come before this call.
							getSeatData(sectionid, priceid);
							
							} else {
								Intent intent = new Intent();  
				                intent.setAction("action.dateback");  
				                intent.putExtra("filmid", filmid); 
				                intent.putExtra("post", filmpost); 
				                intent.putExtra("time", playtime); 
				                intent.putExtra("priceid", priceid); 
				                intent.putExtra("name", getIntent().getStringExtra("cinemaName")); 
				                intent.putExtra("cinemacode", getIntent().getStringExtra("cinemacode")); 
				                sendBroadcast(intent);   
				                if (DateCinemaActivity.instance != null) {
				                	DateCinemaActivity.instance.finish();
								}
				                finish();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		rl_booking_leftside.setOnClickListener(this);
	}

	/**
	 * First of two chained POSTs: keeps the allowBuy flag in a field and the seats array in
	 * FilmBean.seat_array, then asks for the plan's seat status. A null result, a parse error or a
	 * network error stops the chain and sets the loading page to state 2.
	 */
	private void getSeatData(String sectionid, final String pid) {
		Map<String, String> params = ParserConfig.getSeatsParams(sectionid,pid);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetSeats(), "getSeats", params, new VolleyInterface(getApplicationContext()) {
					
					@Override
					public void onMySuccess(String result) {
						if (result!=null) {
							try {
								JSONObject  jo = new JSONObject(result);
								allowBuy = jo.getString("allowBuy");
								JSONArray ja = jo.getJSONArray("seats");
								FilmBean.seat_array = ja;
								getPlanSeat(planid);
							} catch (Exception e) {
								e.printStackTrace();
								lp_booking.showPageView(2);
							}
								
						} else {
							Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
							lp_booking.showPageView(2);
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
						lp_booking.showPageView(2);
					}
				});
	}

	/**
	 * Second request: stores the returned array in FilmBean.sold_seat_array, then opens
	 * SelectMovieSeatActivity with the session fields from the row click, the cinema details from
	 * getData and several extras forwarded from this screen's intent.
	 */
	private void getPlanSeat(String planid) {
		Map<String, String> params = ParserConfig.getSeatStatusParams(planid);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetSeatStatus(), "getSeatStatus", params, new VolleyInterface(getApplicationContext()) {
					
					@Override
					public void onMySuccess(String result) {
						lp_booking.showPageView(2);
						if (result!=null) {
							try {
								JSONArray  ja = new JSONArray(result);
								FilmBean.sold_seat_array = ja;
								Intent it = new Intent(BookingActivity.this, SelectMovieSeatActivity.class);
								it.putExtra("cinemaname",getIntent().getStringExtra("cinemaName") );
								it.putExtra("standardPrice", standprice);
								it.putExtra("playtime", playtime);
								it.putExtra("priceid", priceid);
								it.putExtra("filmname", fname);
								it.putExtra("screenname", screenname);
								it.putExtra("address", address);
								it.putExtra("free", getIntent().getStringExtra("free"));
								it.putExtra("system", getIntent().getIntExtra("system", 0));
								// Missing extras fall back to 0 for system and 15 for releaseTime.
								it.putExtra("releaseTime", getIntent().getIntExtra("releaseTime", 15));
								it.putExtra("phone", phone);
								it.putExtra("lat", lat);
								it.putExtra("lng", lng);
								it.putExtra("language", language);
								it.putExtra("allowbuy", allowBuy);
								it.putExtra("cinemaId", getIntent().getStringExtra("cinemaId"));
								// seatcode is passed as an empty string.
								it.putExtra("seatcode", "");
								startActivity(it);
							} catch (Exception e) {
								lp_booking.showPageView(2);
								Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
								
							}

						} else {
							lp_booking.showPageView(2);
							Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onMyError(VolleyError error) {
						lp_booking.showPageView(2);
						Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Loads posters off the main thread and fills jfilms and posters in step. onPostExecute then
	 * builds the gallery from them.
	 */
	private class PosterTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * The full getPlans response; only its films array is read here.
		 */
		JSONObject jsonObject;
		public PosterTask(JSONObject jo){
			jsonObject =  jo;
			
		}
		// Returns 0 when all posters are loaded, 1 when there are no films or a poster fails, 2 on bad data
		@Override
		protected Integer doInBackground(Void... params) {
		
			InputStream is = null;
			try {			
				// A missing films array throws into the outer catch and yields 2.
				JSONArray js = jsonObject.getJSONArray("films");
				if (js.length()>0) {
					for (int i = 0; i < js.length(); i++) {
						// The film is added before its poster loads. If a poster then fails,
						// jfilms can hold one more entry than posters.
						jfilms.add(js.getJSONObject(i));
									try {
										// The poster URL is the cache key, so a film seen before
										// reuses the stored bitmap without a download.
										if (mCache.getAsBitmap(js.getJSONObject(i).getString("poster")) != null) {
											posters.add(mCache.getAsBitmap(js.getJSONObject(i).getString("poster")));
										} else {
											// Poster strings shorter than 5 characters get the
											// bundled nofilm image and no request is made.
											if(js.getJSONObject(i).getString("poster").length()<5) {
												Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.nofilm); 
												posters.add(bitmap);
											} else {
												URL url = new URL(js.getJSONObject(i).getString("poster"));
												URLConnection conn = url.openConnection(); 
												conn.connect(); 
												is = conn.getInputStream(); 
												Bitmap bp = Util.readBitmap(is);
												// The downloaded bitmap is cached under its URL
												// before it is added, so later loads take the cache
												// branch above.
												mCache.put(js.getJSONObject(i).getString("poster"), bp);
												posters.add(bp);
												is.close();
											}
											
										}
										
									} catch (Exception e) {
										e.printStackTrace();
										// The first failing poster ends the loop; films and
										// posters already added stay, and later films are not
										// read.
										return 1;
									}finally{
										try {
											if (is != null) {
												is.close();
												}
												
										} catch (Exception e2) {
											return 1;
										}
									}
					}
					
				} else {
					return 1;
				}
			} catch (Exception e) {
				return 2;
			}
			
				
		return 0;
					
		}
		
		 @Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			 // Only a full load builds the gallery, and the day tabs get their click listener
			 // here, so they do nothing until the posters are ready.
			 if (result==0) {
				 booking_main_lv.setVisibility(View.VISIBLE);
				 ll_nodata.setVisibility(View.GONE);

				 mAdapter = new BookingGalleryAdapter(posters, BookingActivity.this);
				 
				booking_gallery.setAdapter(mAdapter);
				
				// When a filmid extra is present, the gallery selects the matching film; if
				// several match, the last match is selected.
				for(int j =0;j<jfilms.size();j++){
					try {
						if(!TextUtils.isEmpty(getIntent().getStringExtra("filmid"))) {
							if (jfilms.get(j).getString("filmId").equals(getIntent().getStringExtra("filmid"))) {
								booking_gallery.setSelection(j);
							} }
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
					today_tv.setOnClickListener(BookingActivity.this);
					tomorrow_tv.setOnClickListener(BookingActivity.this);
					postnatal_tv.setOnClickListener(BookingActivity.this);
				
				} else if (result==1) {
				 // Result 1 hides the session list behind the no-data view; result 2 only shows a
				 // toast.
				 booking_main_lv.setVisibility(View.GONE);
				 ll_nodata.setVisibility(View.VISIBLE);
			 } else if (result==2) {
				 Toast.makeText(BookingActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			 }
		 }
	}

	/**
	 * Posts the cinema id to the plans service. On success it reads lat, lng, name, address and
	 * phone, shows name and address, then starts PosterTask on the same response. A missing key,
	 * an unparsable body or a null result sets the loading page to state 1 with a toast; a network
	 * error sets state 1 without one.
	 */
	private void getData(final String cinemaId) {
		Map<String, String> params = ParserConfig.getPlansParams(cinemaId);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getInstance().getGetPlans(), "getPlans", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						// The loading page goes to state 2 before parsing and to state 1 if
						// parsing fails.
						lp_booking.showPageView(2);
						if(result!=null) {
							try {
								JSONObject jo = new JSONObject(result);
								lat = jo.getString("lat");
					            lng = jo.getString("lng");
					            merchantname = jo.getString("cinemaName");
					            address = jo.getString("address");
					            phone = jo.getString("phone");
					            tv_booking_cinema_name.setText(merchantname);
					            tv_booking_cinema_address.setText(address);
				          	JSONObject json = new JSONObject(result);
							PosterTask mt = new PosterTask(json);
							mt.execute();
							} catch (Exception e) {
								lp_booking.showPageView(1);
								Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
								
							}
					

				
					
						}else{
							lp_booking.showPageView(1);
							Toast.makeText(BookingActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_booking.showPageView(1);
					}

				});	
	}

	private void init() {
		booking_toolbar = (Toolbar) findViewById(R.id.booking_toolbar);
		booking_cinema_tv = (TextView) findViewById(R.id.booking_cinema_tv);
		booking_count = (TextView) findViewById(R.id.booking_count);
		booking_leftside = (ImageView) findViewById(R.id.booking_leftside);
		rl_booking_leftside = (RelativeLayout) findViewById(R.id.rl_booking_leftside);
		booking_collect_iv = (ImageView) findViewById(R.id.booking_collect_iv);
		// The collect icon is hidden on this screen.
		booking_collect_iv.setVisibility(View.GONE);
		toolbar_ll = (LinearLayout) findViewById(R.id.toolbar_ll);
		today_tv = (TextView) findViewById(R.id.today_tv);
		tomorrow_tv = (TextView) findViewById(R.id.tomorrow_tv);
		postnatal_tv = (TextView) findViewById(R.id.postnatal_tv);
		booking_main_lv = (ListView) findViewById(R.id.booking_main_lv);
		booking_gallery = (FancyCoverFlow) findViewById(R.id.booking_gallery);
		// Items sit 20 apart with no animation, and fling callbacks are off, so only the item a
		// fling stops on is meant to reach onItemSelected and its list rebuild.
		booking_gallery.setSpacing(20);
		booking_gallery.setAnimationDuration(0);
		booking_gallery.setCallbackDuringFling(false);
		// Created here, before getData runs, so PosterTask has a list to append to.
		jfilms = new ArrayList<JSONObject>();
		iv_bookbg = (ImageView) findViewById(R.id.iv_bookbg);
		tv_booking_name = (TextView) findViewById(R.id.tv_booking_name);
		tv_booking_desc = (TextView) findViewById(R.id.tv_booking_desc);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		view_today = findViewById(R.id.view_today);
		view_tomorrow = findViewById(R.id.view_tomorrow);
		view_postnatal = findViewById(R.id.view_postnatal);
		lp_booking=(LoadingPage) findViewById(R.id.lp_booking);
		// The loading page starts in state 2, the same state getData sets on success.
		lp_booking.showPageView(2);
		tv_booking_cinema_name = (TextView) findViewById(R.id.tv_booking_cinema_name);
		tv_booking_cinema_address = (TextView) findViewById(R.id.tv_booking_cinema_address);
		ll_booking_address = (LinearLayout) findViewById(R.id.ll_booking_address);
		booking_tohere_iv = (ImageView) findViewById(R.id.booking_tohere_iv);
	}

	@Override 
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_PHONE: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + phone);
					intent.setData(data);
					startActivity(intent);

				} else {
					Toast.makeText(this, "获取通话权限失败", Toast.LENGTH_SHORT).show();
				}

				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.today_tv:
			day = 0;
			view_today.setVisibility(View.VISIBLE);
			today_tv.setTextColor(Color.parseColor("#da2c45"));
			view_tomorrow.setVisibility(View.GONE);
			tomorrow_tv.setTextColor(Color.parseColor("#000000"));
			view_postnatal.setVisibility(View.GONE);
			postnatal_tv.setTextColor(Color.parseColor("#000000"));
			bAdapter =  new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()),getIntent().getStringExtra("selectseat"));
			booking_main_lv.setAdapter(bAdapter);
			bAdapter.notifyDataSetChanged();
	
			break;
		case R.id.tomorrow_tv:
			day = 1;
			view_today.setVisibility(View.GONE);
			today_tv.setTextColor(Color.parseColor("#000000"));
			view_tomorrow.setVisibility(View.VISIBLE);
			tomorrow_tv.setTextColor(Color.parseColor("#da2c45"));
			view_postnatal.setVisibility(View.GONE);
			postnatal_tv.setTextColor(Color.parseColor("#000000"));
			bAdapter =  new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()+24*60*60*1000),getIntent().getStringExtra("selectseat"));
			booking_main_lv.setAdapter(bAdapter);
			bAdapter.notifyDataSetChanged();
	
			break;
		case R.id.postnatal_tv:
			day = 2;
			view_today.setVisibility(View.GONE);
			today_tv.setTextColor(Color.parseColor("#000000"));
			view_tomorrow.setVisibility(View.GONE);
			tomorrow_tv.setTextColor(Color.parseColor("#000000"));
			view_postnatal.setVisibility(View.VISIBLE);
			postnatal_tv.setTextColor(Color.parseColor("#da2c45"));
			bAdapter =  new BookingAdapter(BookingActivity.this, jobject,getSelected(jobject,date.getTime()+2*24*60*60*1000),getIntent().getStringExtra("selectseat"));
				booking_main_lv.setAdapter(bAdapter);
			bAdapter.notifyDataSetChanged();
			
			break;
		// The back area closes the screen.
		case R.id.rl_booking_leftside:
			finish();
			break;
		}
	}


	// Collects the film's sessions that start on the same day as the given time
	private List<JSONObject> getSelected(JSONObject film,long time) {
		try {
			// The shared list is emptied first, so its contents replace the previous day's rows;
			// on any JSON or substring error null is returned instead.
			selectedlist.clear();
			JSONArray js = film.getJSONArray("sectionPrices");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i =0;i<js.length();i++) {
				// Both sides are cut to their first 10 characters, the yyyy-MM-dd part, so the
				// time of day is ignored and matching sessions are kept in server order.
				String starttime = js.getJSONObject(i).getString("startTime").substring(0, 10);
				if (starttime.equals(sdf.format(new Date(time)).substring(0, 10))) {
					selectedlist.add(js.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return selectedlist;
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
		// Drops the blurred background and the drawable map, then asks the runtime to collect
		// garbage.
		super.onDestroy();
		iv_bookbg.setImageDrawable(null);
		map = null;
		System.gc();
	}
}
