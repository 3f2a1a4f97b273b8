/*
 * Builds the home screen by inflating the layout, then sending Volley POST requests for index
 * data, merchants, accompany members and babies; each callback fills a list field and switches its
 * section between the list view and an empty-state view. The index-data response drives the film
 * carousel: it fills films and posterUrls, then a worker thread downloads posters into posters and
 * sends message 0 to handler, which paints the thumbnails and blurred background on the UI thread.
 * The gallery selection listener reads films and posters by the same index. The city comes from
 * cache key "choosecity", then "city", then a fixed default. refresh and the reload listener
 * repeat the fetches after clearing the appended lists.
 */
package com.norvania.cinema.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.FilmDetailActivity;
import com.norvania.cinema.LoginActivity;
import com.norvania.cinema.MainActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.NewMContentActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.MainAccompanyAdapter;
import com.norvania.cinema.adapter.MainBabyAdapter;
import com.norvania.cinema.adapter.MerchantMainAdapter;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.BadgeView;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.LoopView;
import com.norvania.cinema.view.MyHorizontalScrollView;
import com.norvania.cinema.view.MyScrollView;
import com.norvania.cinema.view.OnItemSelectedListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainFragment extends Fragment {
	/**
	 * Created only when a getData response reports activeAmount of at least 1; each such response
	 * builds a new badge on the activity's merchant_iv view.
	 */
	BadgeView badge;
	private View view;

	private Toolbar toolbar;

	private ImageView iv_bg,tv_main_ftitlel,tv_main_ftitler,index0,index1,index2,index3;
	private TextView tv_num_now,tv_num_future,tv_num_near;
	
	private TextView count0,count1,count2,count3;
	
	private LinearLayout	image_wu,ll_main_now,ll_main_near,image_wu2,image_nodata,main_merchant_ll,main_accompany_ll,main_baby_ll,image_nobaby;
	
	private RelativeLayout rl_main_future;

	private TextView tv_main_fname, tv_main_ftitle;

	/**
	 * Poster URLs in the same order as films; this is the input list for getPicture.
	 */
	private List<String> posterUrls = new ArrayList<String>();

	/**
	 * Written by the worker thread in getPicture, and read on the UI thread by handler and the
	 * gallery selection listener.
	 */
	private List<Bitmap> posters = new ArrayList<Bitmap>();
	
	/**
	 * Cleared and refilled on each getData response that has at least one film, so index 0 is
	 * always the first film of the latest response.
	 */
	private List<JSONObject> films = new ArrayList<JSONObject>();
	
	/**
	 * getMerchants appends to this list. Only refresh and the reload listener clear it, and the
	 * merchant click position indexes into it.
	 */
	private List<JSONObject> merchants = new ArrayList<JSONObject>();
	
	private MyHorizontalScrollView merchant_main_sv;
	
	private RecyclerView  accompany_main_sv,baby_main_sv;
	
	private ACache mCache;

	private Button ticket_buy_0;

	private LoopView main_gallery;
	
	private MerchantMainAdapter merchantAdapter;
	
	private MyScrollView scrollView1;
	
	private MainAccompanyAdapter accompanyAdapter;
	private MainBabyAdapter		 babyAdapter;
	
	private LoadingPage lp_main;
	
	/**
	 * Filled by appending in the getAccompanys and getBabys success callbacks.
	 */
	private List<JSONObject> accompanyMembers = new ArrayList<JSONObject>();
	private List<JSONObject> babies = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// init must run before anything else, because every line below reads mCache or the view
		// fields that it assigns.
		view = inflater.inflate(R.layout.fragment_main, container, false);
		init();
		FilmBean.iszz=1;
		 // getData and getMerchants get the same city, so their cache keys "mainIndex"+city and
		 // "mainMerchant"+city refer to one city. Example: with no "choosecity" and "city" unset,
		 // both use the fixed default.
		 if (mCache.getAsString("choosecity")!=null) {
			 getData(mCache.getAsString("choosecity"));
			 getMerchants(mCache.getAsString("choosecity"));
			}else {
				getData(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
				getMerchants(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
			}	 
		 // onCreateView already runs on the UI thread, so runOnUiThread runs this Runnable at once
		 // and both requests start right after the two above.
		 getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getAccompanys();
				getBabys();
			}
		});
		
		 // The reload action sets page state 0, clears the two lists whose callbacks append, and
		 // then repeats getData, getMerchants and getAccompanys for the current city; getBabys is
		 // not repeated here.
		 lp_main.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			
			@Override
			public void onItemClick() {
				lp_main.showPageView(0);
				merchants.clear();
				accompanyMembers.clear();
				 if (mCache.getAsString("choosecity")!=null) {
					 getData(mCache.getAsString("choosecity"));
					 getMerchants(mCache.getAsString("choosecity"));
					}else {
						getData(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
						getMerchants(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
					}	 
				  
				 getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getAccompanys();
					}
				});
			}
		});
		
		main_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void selected(int item, View view) {
				// posters can be shorter than the gallery while they are still loading, or after a
				// failed load. In that case the empty state is shown and the buy listener is
				// removed, so a stale film cannot be opened.
				if (posters.isEmpty()||item>=posters.size()) {
					try {
						iv_bg.setImageDrawable(null);
						tv_main_fname.setText("暂无数据");
						tv_main_ftitle.setText("");
						tv_main_ftitlel.setVisibility(View.INVISIBLE);
						tv_main_ftitler.setVisibility(View.INVISIBLE);
						ticket_buy_0.setOnClickListener(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					iv_bg.setImageDrawable(Util.BoxBlurFilter(posters.get(item)));

					// films and posters come from the same films array in the same order, so the same
					// item index is valid in both.
					if (films.size() > 0) {
						try {
							tv_main_fname.setText(films.get(item).getString("filmName"));
							tv_main_ftitle.setText(films.get(item).getString("customName"));
							tv_main_ftitlel.setVisibility(View.VISIBLE);
							tv_main_ftitler.setVisibility(View.VISIBLE);
							// The listener keeps the selected item, but it reads the filmId from
							// films only when the button is tapped.
							ticket_buy_0.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									try {
										Intent it1 = new Intent(getActivity(),FilmDetailActivity.class);
										it1.putExtra("item", item);
										it1.putExtra("filmid", films.get(item).getString("filmId"));
										it1.putExtra("isMain", true);
										startActivity(it1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							// A JSON error on this film removes the listener, so the button cannot
							// open the previously selected film.
							ticket_buy_0.setOnClickListener(null);
						}
					}
				}
			}
		});
		
		try {
			// Each entry sets MainActivity.isRemove before switching tabs. Now-showing and
			// upcoming both switch to tab 1, nearby cinemas to tab 4, and merchants to tab 2.
			ll_main_now.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MainActivity mactivity=(MainActivity)getActivity();
					mactivity.isRemove=true;
					mactivity.setTab(1);
				}
			});
			ll_main_near.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MainActivity mactivity=(MainActivity) getActivity();
					mactivity.isRemove=true;
					mactivity.setTab(4);
				}
			}); 
			rl_main_future.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					MainActivity mactivity=(MainActivity)getActivity();
					mactivity.isRemove=true;
					mactivity.setTab(1);
				}
			});
			main_merchant_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					MainActivity mactivity=(MainActivity)getActivity();
					mactivity.isRemove=true;
					mactivity.setTab(2);
				}
			});
			main_baby_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login state is cached as the string "false" or "true". "false" opens
					// LoginActivity, "true" switches to tab 7, and any other value does nothing.
					if(mCache.getAsString("loginOk").equals("false")){
						startActivity(new Intent(getActivity(),LoginActivity.class));
					}else if(mCache.getAsString("loginOk").equals("true")){
						MainActivity mactivity=(MainActivity)getActivity();
						mactivity.isRemove=true;
						mactivity.setTab(7);
					}
					
				}
			});
			main_accompany_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Same login gate as the baby entry, but a logged-in user goes to tab 8.
					if(mCache.getAsString("loginOk").equals("false")){
						startActivity(new Intent(getActivity(),LoginActivity.class));
					}else if(mCache.getAsString("loginOk").equals("true")){
						MainActivity mactivity=(MainActivity)getActivity();
						mactivity.isRemove=true;
						mactivity.setTab(8);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;

	}

	private void getBabys() {
		// The list is shown and its placeholder hidden before each request, so an earlier empty
		// state does not stay visible once new data arrives.
		baby_main_sv.setVisibility(View.VISIBLE);
		image_nobaby.setVisibility(View.GONE);
		Map<String, String> params = ParserConfig.GetIndexBabys();
		VolleyRequest.RequestPost(getActivity().getApplicationContext(),
				MyApplication.getGetIndexBabys(), "getIndexBabys", params, new VolleyInterface(getActivity().getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONArray ja = new JSONObject(result).getJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								// Results are appended to babies; nothing in this method clears it
								// first.
								babies.add(ja.getJSONObject(i));
							}

							// The choice uses this response's length, not the size of babies.
							// Example: an empty result shows image_nobaby even if earlier items
							// are still in the list.
							if (ja.length()>=1) {
								babyAdapter = new MainBabyAdapter(getActivity(), babies);
								baby_main_sv.setAdapter(babyAdapter);
							} else {
								baby_main_sv.setVisibility(View.GONE);
								image_nobaby.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							baby_main_sv.setVisibility(View.GONE);
							image_nobaby.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						baby_main_sv.setVisibility(View.GONE);
						// A network failure hides the baby list and shows image_wu2, not
						// image_nobaby.
						image_wu2.setVisibility(View.VISIBLE);
					}
				});
	}

	private void init() {
		// ACache.get is bound to the host activity, so this fragment must be attached when init
		// runs.
		mCache = ACache.get(getActivity());

		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		tv_num_now=(TextView)view.findViewById(R.id.tv_num_now);
		tv_num_future=(TextView)view.findViewById(R.id.tv_num_future);
		tv_num_near=(TextView)view.findViewById(R.id.tv_num_near);
		merchant_main_sv=(MyHorizontalScrollView)view.findViewById(R.id.merchant_main_sv);
		accompany_main_sv=(RecyclerView)view.findViewById(R.id.accompany_main_sv);
		// Both recycler lists use horizontal LinearLayoutManagers, so their items scroll sideways
		// in one row.
		LinearLayoutManager accompanyLayout=new LinearLayoutManager(getActivity());
		 accompanyLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		accompany_main_sv.setLayoutManager(accompanyLayout);
		
		baby_main_sv = (RecyclerView)view.findViewById(R.id.baby_main_sv);
		 LinearLayoutManager babyLayout = new LinearLayoutManager(getActivity());
		 babyLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		 baby_main_sv.setLayoutManager(babyLayout);
		
		index0=(ImageView)view.findViewById(R.id.index0);
		index1=(ImageView)view.findViewById(R.id.index1);
		index2=(ImageView)view.findViewById(R.id.index2);
		index3=(ImageView)view.findViewById(R.id.index3);
		
		count0=(TextView)view.findViewById(R.id.count0);
		count1=(TextView)view.findViewById(R.id.count1);
		count2=(TextView)view.findViewById(R.id.count2);
		count3=(TextView)view.findViewById(R.id.count3);

		tv_main_fname = (TextView) view.findViewById(R.id.tv_main_fname);
		tv_main_ftitle = (TextView) view.findViewById(R.id.tv_main_ftitle);
				
		tv_main_ftitlel=(ImageView)view.findViewById(R.id.tv_main_ftitlel);
		tv_main_ftitler=(ImageView)view.findViewById(R.id.tv_main_ftitler);

		UtilsTool.setBold(tv_main_fname);
		UtilsTool.setBold(tv_main_ftitle);

		ticket_buy_0 = (Button) view.findViewById(R.id.ticket_buy_0);

		main_gallery = (LoopView) view.findViewById(R.id.main_gallery);
		main_gallery.setR(170);
		
		ll_main_now=(LinearLayout)view.findViewById(R.id.ll_main_now);
		ll_main_near=(LinearLayout)view.findViewById(R.id.ll_main_near);
		rl_main_future=(RelativeLayout)view.findViewById(R.id.rl_main_future);
		
		image_wu=(LinearLayout)view.findViewById(R.id.image_wu);
		image_wu2=(LinearLayout)view.findViewById(R.id.image_wu2);
		
		image_nodata=(LinearLayout)view.findViewById(R.id.image_nodata);
		
		image_nobaby=(LinearLayout)view.findViewById(R.id.image_nobaby);
		
		scrollView1=(MyScrollView)view.findViewById(R.id.scrollView1);
		
		main_merchant_ll=(LinearLayout)view.findViewById(R.id.main_merchant_ll);
		main_accompany_ll=(LinearLayout)view.findViewById(R.id.main_accompany_ll);
		main_baby_ll=(LinearLayout)view.findViewById(R.id.main_baby_ll);
		
		lp_main=(LoadingPage)view.findViewById(R.id.lp_main);
		
		// The toolbar is looked up in the activity's layout, not in this fragment's view.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
	}

	private void getData(final String city) {
		Map<String, String> params = ParserConfig.getIndexDatasParams(city);
		VolleyRequest.RequestPost(getActivity().getApplicationContext(),
				MyApplication.getGetIndexDatas(), "getindexdata", params, new VolleyInterface(getActivity().getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						// Any success response sets page state 2 before parsing; a parse failure
						// below replaces it with state 1, the same state used for network errors.
						lp_main.showPageView(2);
						try {

							JSONArray js = new JSONObject(result).getJSONArray("films");
							
							// activeAmount is parsed as an int. Example: "3" creates the badge,
							// "0" does not, and a non-numeric value throws and leads to page state
							// 1.
							String amount = new JSONObject(result).getString("activeAmount");
							if (Integer.parseInt(amount)>=1) {
								badge=new BadgeView(getActivity(), getActivity().findViewById(R.id.merchant_iv));
								badge.setText("抢票");
								badge.setTextColor(Color.WHITE);
								badge.setBadgeBackgroundColor(Color.RED);
								badge.setTextSize(10);
								badge.toggle();
							}
							
							
							if (js.length()!=0) {
								// The raw film array is also stored in the static
								// FilmBean.hot_array before the counters are filled.
								FilmBean.hot_array = js;
								tv_num_now.setText(new JSONObject(result).getString("hotFilmNum"));
								tv_num_future.setText(new JSONObject(result).getString("upcomingFilmNum"));
								tv_num_near.setText(new JSONObject(result).getString("cinemaNum"));
								// Both lists are cleared before the loop so that film i and poster
								// URL i restart at index 0 together.
								films.clear();
								posterUrls.clear();
								for (int i = 0; i < js.length(); i++) {
									// 读出js[i]里面的json数据
									JSONObject jb = (JSONObject) js.get(i);
									films.add(jb);
									posterUrls.add(jb.getString("poster"));
								}

								if (films.size() != 0) {
									main_gallery.setSelectItem(0);

									// The whole raw response is cached under "mainIndex"+city with
									// an expiry of 1*3600 = 3600 seconds, one hour, but only when
									// the film list is non-empty.
									mCache.put("mainIndex"+city, result, 1*3600);

									tv_main_fname.setText(films.get(0).getString("filmName"));
									tv_main_ftitle.setText(films.get(0).getString("customName"));
									tv_main_ftitlel.setVisibility(View.VISIBLE);
									tv_main_ftitler.setVisibility(View.VISIBLE);
									// At first the buy button opens film 0 with item 0; the
									// gallery selection listener replaces this listener when
									// another item is chosen.
									ticket_buy_0.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											try {
												Intent it1 = new Intent(getActivity(), FilmDetailActivity.class);
												it1.putExtra("item", 0);
												it1.putExtra("filmid", films.get(0).getString("filmId"));
												it1.putExtra("isMain", true);
												startActivity(it1);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

									
									// The score labels show the first n films' scores and "0.0"
									// for the rest. Example: 2 films make count0 and count1
									// visible with real scores, while count2 and count3 get "0.0"
									// and keep their visibility. More than 4 films matches no
									// branch, so the labels keep their old values.
									if (js.length()==1) {
										count0.setVisibility(View.VISIBLE);
										count0.setText(films.get(0).getString("score"));
										count1.setText("0.0");
										count2.setText("0.0");
										count3.setText("0.0");
									}else if (js.length()==2) {
										count0.setVisibility(View.VISIBLE);
										count1.setVisibility(View.VISIBLE);
										count0.setText(films.get(0).getString("score"));
										count1.setText(films.get(1).getString("score"));
										count2.setText("0.0");
										count3.setText("0.0");
									}else if (js.length()==3) {
										count0.setVisibility(View.VISIBLE);
										count1.setVisibility(View.VISIBLE);
										count2.setVisibility(View.VISIBLE);
										count0.setText(films.get(0).getString("score"));
										count1.setText(films.get(1).getString("score"));
										count2.setText(films.get(2).getString("score"));
										count3.setText("0.0");
									}else if (js.length()==4) {
										count0.setVisibility(View.VISIBLE);
										count1.setVisibility(View.VISIBLE);
										count2.setVisibility(View.VISIBLE);
										count3.setVisibility(View.VISIBLE);
										count0.setText(films.get(0).getString("score"));
										count1.setText(films.get(1).getString("score"));
										count2.setText(films.get(2).getString("score"));
										count3.setText(films.get(3).getString("score"));
									}
									
									
									main_gallery.setVisibility(View.VISIBLE);
								
									// Posters are downloaded on a new thread because getPicture
									// opens URL connections; its result reaches the UI through
									// handler messages.
									new Thread(new Runnable() {

										@Override
										public void run() {
											getPicture(posterUrls);
										}
									}).start();
								
								} 
							}else {
								// An empty films array clears the title texts, hides the gallery
								// and shows image_nodata; the counters and films keep their
								// earlier values.
								tv_main_fname.setText("");
								tv_main_ftitle.setText("");
								tv_main_ftitlel.setVisibility(View.INVISIBLE);
								tv_main_ftitler.setVisibility(View.INVISIBLE);
								main_gallery.setVisibility(View.INVISIBLE);
								image_nodata.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							// Any exception here, such as a missing key or a non-numeric
							// activeAmount, switches the whole page to state 1.
							lp_main.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						lp_main.showPageView(1);
					}
				});
	}

	private void getMerchants(final String city) {
		// Resets the section to its list view before the request, so a placeholder from an earlier
		// empty or failed load does not stay visible.
		merchant_main_sv.setVisibility(View.VISIBLE);
		image_wu.setVisibility(View.GONE);
		Map<String, String> params = ParserConfig.getMerchantsParams(1, 10, city, 
				mCache.getAsString("lng"), 
				mCache.getAsString("lat"),
				"", "", "");
		VolleyRequest.RequestPost(getActivity().getApplicationContext(),
				MyApplication.getGetMerchants(), "getMerchants", params, new VolleyInterface(getActivity().getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONArray ja = new JSONObject(result).getJSONArray("list");
							if (ja.length()!=0) {
								// The merchant response is cached for one day only when the list
								// is not empty. merchants is appended to, and the click position below
								// indexes into it.
								mCache.put("mainMerchant"+city, result, 1*3600*24);
								
								for (int i = 0; i < ja.length(); i++) {
									merchants.add(ja.getJSONObject(i));
								}

						              // A new adapter is built over the whole merchants list each
						              // time, including entries appended by earlier calls that
						              // were not cleared.
						              merchantAdapter=new MerchantMainAdapter(getActivity(), merchants);
									merchant_main_sv.initMerchantDatas(merchantAdapter);
									merchant_main_sv.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

										@Override
										public void onClick(View view, int pos) {
											Intent it=new Intent(getActivity(),NewMContentActivity.class);
											// The tapped merchant is passed as its JSON string
											// under "mp", so the target activity has to parse it
											// again.
											it.putExtra("mp", merchants.get(pos).toString());
											startActivity(it);
										}
									});
							}else {
								merchant_main_sv.setVisibility(View.GONE);
								image_wu.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							merchant_main_sv.setVisibility(View.GONE);
							image_wu.setVisibility(View.VISIBLE);
						}

					}
					@Override
					public void onMyError(VolleyError error) {
						merchant_main_sv.setVisibility(View.GONE);
						image_wu.setVisibility(View.VISIBLE);
					}
				});
	}

	private void getAccompanys() {
		// Same visibility reset as getMerchants; both failure paths and an empty result show
		// image_wu2 instead.
		accompany_main_sv.setVisibility(View.VISIBLE);
		image_wu2.setVisibility(View.GONE);
		Map<String, String> params = ParserConfig.getIndexAccompanyMembersParams(1, 12,
				mCache.getAsString("lng"), mCache.getAsString("lat"));
		VolleyRequest.RequestPost(getActivity().getApplicationContext(),
				MyApplication.getGetIndexAccompanyMembers(), "getAccompanys", params,
				new VolleyInterface(getActivity().getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							JSONArray ja = new JSONObject(result).getJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								// Appends to accompanyMembers; refresh and the reload listener
								// clear it before calling this method again.
								accompanyMembers.add(ja.getJSONObject(i));
							}
							
							
							// As in getBabys, the decision uses this response's length, so an
							// empty response shows the placeholder even if older members remain in
							// the list.
							if (ja.length()>=1) {
								accompanyAdapter = new MainAccompanyAdapter(getActivity(), accompanyMembers);
								accompany_main_sv.setAdapter(accompanyAdapter);
							} else {
								accompany_main_sv.setVisibility(View.GONE);
								image_wu2.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							accompany_main_sv.setVisibility(View.GONE);
							image_wu2.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						accompany_main_sv.setVisibility(View.GONE);
						image_wu2.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 获得网络地址获得Bitmap并存入缓存
	 * 
	 * @param lists
	 */
	private void getPicture(List<String> lists) {
		// Runs on the worker thread started in getData, so network access stays off the UI thread.
		// posters is cleared and then rebuilt in the same order as lists, so posters index i
		// matches films index i. The gallery selection code depends on that match. An empty poster path, or one
		// shorter than 5 characters, still adds a placeholder bitmap so the indexes stay aligned.
		// Any exception ends the loop early. Bitmaps already added stay in posters and message 1 is
		// sent instead of 0.
		InputStream is = null;

		FileOutputStream fos = null;

		posters.clear();

		try {
			for (int i = 0; i < lists.size(); i++){ 
				// Bitmaps are cached under their URL string, so a poster downloaded within the
				// last day is reused without a network call.
				if (mCache.getAsBitmap(lists.get(i)) != null) {
					Bitmap bitmap = mCache.getAsBitmap(lists.get(i));
					posters.add(bitmap);
				} else {
					if (TextUtils.isEmpty(lists.get(i))||lists.get(i).length()<5) {
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.nofilm);
						posters.add(bitmap);
						
					}else {
						Bitmap poster = null;
						if (mCache.getAsBitmap(lists.get(i)) != null) {
							poster = mCache.getAsBitmap(lists.get(i));
						} else {
							URL url = new URL(lists.get(i));
							LogUtil.e("url", lists.get(i));

							URLConnection connection = url.openConnection();
							connection.connect();

							is = connection.getInputStream();

							poster = Util.readBitmap(is);
							
							// A downloaded bitmap is kept under its URL for 1*3600*24 = 86400
							// seconds, one day, so the next getPicture call can take it from the
							// cache.
							mCache.put(lists.get(i), poster, 1*3600*24);
							// Closing the stream here lets the next download reuse is; the finally
							// block closes only a stream left open by an exception.
							is.close();
						}
						posters.add(poster);
					}
					
				}
			}
			// Message 0 is sent only after every URL has been processed, so handler never paints a
			// partial set on this path.
			handler.sendEmptyMessage(0);
		} catch (Exception e1) {
			// 任一图片失败即停止加载
			handler.sendEmptyMessage(1);
			e1.printStackTrace();
		}finally{
			try{
				if(is!=null){is.close();}
				if(fos!=null){fos.close();}
			}catch (Exception e) {
				// A failure while closing also sends message 1; handler's default branch ignores
				// it, so nothing is painted.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that built the fragment, the
	 * UI thread; handleMessage can therefore touch views safely.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// 进行显示操作

				if (posters.size() == 1) {
					index0.setImageBitmap(posters.get(0));
					index1.setImageResource(R.drawable.defaultdetailimg_info);
					index2.setImageResource(R.drawable.defaultdetailimg_info);
					index3.setImageResource(R.drawable.defaultdetailimg_info);
				} else if (posters.size() == 2) {
					index0.setImageBitmap(posters.get(0));
					index1.setImageBitmap(posters.get(1));
					index2.setImageResource(R.drawable.defaultdetailimg_info);
					index3.setImageResource(R.drawable.defaultdetailimg_info);
				} else if (posters.size() == 3) {
					index0.setImageBitmap(posters.get(0));
					index1.setImageBitmap(posters.get(1));
					index2.setImageBitmap(posters.get(2));
					index3.setImageResource(R.drawable.defaultdetailimg_info);
				}else if (posters.size() == 4) {
					index0.setImageBitmap(posters.get(0));
					index1.setImageBitmap(posters.get(1));
					index2.setImageBitmap(posters.get(2));
					index3.setImageBitmap(posters.get(3));
				}
				
				// The blurred background uses poster 0, which matches the gallery selection of
				// item 0 set in getData.
				if (posters.size()>=1) {
					iv_bg.setImageDrawable(Util.BoxBlurFilter(posters.get(0)));
				}
				
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Public entry point that repeats the same city choice as onCreateView, then refetches index
	 * data, merchants and accompany members; babies are not refetched here.
	 */
	public void refresh() {
		// The success callbacks append to merchants and accompanyMembers instead of replacing
		// them, so both lists are cleared here before refetching.
		merchants.clear();
		accompanyMembers.clear();
		 if (mCache.getAsString("choosecity")!=null) {
			 getData(mCache.getAsString("choosecity"));
			 getMerchants(mCache.getAsString("choosecity"));
			}else {
				getData(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
				getMerchants(mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞");
			}
		getAccompanys();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every bitmap in posters is passed to Util.cleanBitmap when the fragment is destroyed.
		for (int i = 0; i < posters.size(); i++) {
			Util.cleanBitmap(posters.get(i));
		}
		// A garbage collection is requested after the bitmaps are cleaned.
		System.gc();
	}
}
