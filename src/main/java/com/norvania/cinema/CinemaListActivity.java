/*
 * Shows the cinemas that screen the film whose id and name arrive in the launching intent, for the
 * city cached under "choosecity", else "city", else a fixed default. Rows build up in cinemas:
 * getData appends each page it receives and either creates a new adapter (loadedCount 0) or
 * notifies the existing one. Pull-to-refresh and the area popup both clear cinemas and reset page
 * and loadedCount, and they set mIsRefreshing, which blocks touches and row clicks until a
 * response parses fully. A district request sent alongside fills the list behind the area popup,
 * and tapping a row opens BookingActivity with that cinema's fields.
 */
package com.norvania.cinema;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.CinameAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.TurnHelp;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.PopWindow;
import com.norvania.cinema.view.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaListActivity extends BaseActivity {

	private FrameLayout back_fl;
	private ImageView top_right_iv;
	private ImageView open_side;
	private RelativeLayout top_right_rl, top_right_rl2, top_right_rl3;
	private TextView main_title;
	/**
	 * 1-based page index sent with each request; reset to 1 by refresh and area changes, and
	 * raised only in loadMoreData.
	 */
	private int page = 1;
	/**
	 * Sets how many rows one request asks for, and is also the page width in the isend test in
	 * getData.
	 */
	private static final int pageSize = 1000;

	private RelativeLayout rl_open_side, rl_area;

	private RecyclerView lv_cinemalist;
	private RefreshLayout cinemalist_swipe_layout;

	protected EditText query;
	protected ImageButton clearSearch;
	protected InputMethodManager inputMethodManager;

	/**
	 * Points at the most recently created instance, set in onCreate.
	 */
	public static CinemaListActivity instance = null;

	// 缓存
	private ACache mCache;
	private List<JSONObject> cinemas;
	/**
	 * True once the server's count shows no later page, or a response came back null; loadMoreData
	 * asks for no further page while it is set.
	 */
	private Boolean isend = false;
	private CinameAdapter myAdapter;

	private View mItemView;
	// 为0时表示首次加载，需新建适配器
	private int loadedCount = 0;
	private LoadingPage lp_cinemalist;
	// popupwindow
	PopWindow pw;
	/**
	 * Each map holds one district name under the key "sms_more"; getDistrict clears and refills
	 * this same list instance after the request returns.
	 */
	List<Map<String, String>> smsMoreList;
	// Set on each new popup, so an area chosen in it filters the list.
	private PopupWindow.OnDismissListener areaListener;
	private Intent it;
	// toolbar
	protected Toolbar cinemalist_toolbar;

	/**
	 * While true, the list swallows touch events and row clicks are ignored.
	 */
	private boolean mIsRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cinema_list);
		// [注]初始化缓存
		mCache = ACache.get(this);
		instance = this;
		init();

		// 展示影院列表
		if (mCache.getAsString("choosecity") != null) {
			// The list and district requests both run asynchronously, so the popup is built
			// straight away with smsMoreList still empty.
			getData(page, mCache.getAsString("choosecity"), "", "");
			// 查询地区
			getDistrict(mCache.getAsString("choosecity"));
			// 地区筛选
			pw = new PopWindow(this, smsMoreList, mCache.getAsString("choosecity"));
		} else {
			// The city fallback chain (choosecity, then city, then the default) is repeated in
			// every place that loads data.
			getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "", "");
			// 查询地区
			getDistrict(mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
			// 地区筛选
			pw = new PopWindow(this, smsMoreList, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
		}

		// 嵌入toolbar
		setSupportActionBar(cinemalist_toolbar);

		// 刷新期间屏蔽列表的触摸事件
		lv_cinemalist.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes the event, so the list cannot scroll or be tapped during a
			// reload.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 返回true,列表停止滚动,返回false列表继续滚动
				return mIsRefreshing;
			}
		});

		// 设置潜在刷新界面的颜色样式
		cinemalist_swipe_layout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 设置刷新监听
		cinemalist_swipe_layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Sets the loading page to state 0 while the reload runs; this class uses state 1
				// on every failure path and state 2 once a list response arrives.
				lp_cinemalist.showPageView(0);
				refreshContent();
			}
		});

		// 设置加载更多的监听
		cinemalist_swipe_layout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {

			@Override
			public void loadMore() {
			}
		});

		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button and its parent are shown only while the box holds text.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
				}
				// myAdapter is null until the first list response parses, so text typed before
				// then filters nothing.
				if (myAdapter != null) {
					myAdapter.getFilter().filter(query.getText().toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				query.getText().clear();
				hideSoftKeyboard();

			}
		});

		// 显示地区筛选
		top_right_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Anchors the area popup to the toolbar.
				pw.showPopupWindow(findViewById(R.id.cinemalist_toolbar));
			}
		});

		// 关闭popupwindow
		areaListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// A null area, such as a popup closed without a choice, leaves the current list as
				// it is.
				if (pw.getArea() != null) {
					loadedCount = 0;
					page = 1;
					mIsRefreshing = true;
					// getData only appends to cinemas, so the old rows must be cleared before a
					// filtered reload. Resetting loadedCount and page here makes the reload start again from
					// page 1 with a fresh adapter.
					cinemas.clear();
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					if (mCache.getAsString("choosecity") != null) {
						getData(page, mCache.getAsString("choosecity"), pw.getArea(), "");
					} else {
						getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞",
								pw.getArea(), "");
					}
				}
			}
		};
		// areaListener is kept in a field so it can be attached again to the PopWindow built on
		// retry.
		pw.setOnDismissListener(areaListener);

		// 点击重新加载
		lp_cinemalist.setOnLoadClickListener(new LoadingPage.reloadingListener() {

			@Override
			public void onItemClick() {
				// Retry reuses the current page value, because only refresh and area changes reset
				// it to 1.
				lp_cinemalist.showPageView(0);
				if (mCache.getAsString("choosecity") != null) {
					getData(page, mCache.getAsString("choosecity"), "", "");
					// 查询地区
					getDistrict(mCache.getAsString("choosecity"));
					// 地区筛选
					pw = new PopWindow(CinemaListActivity.this, smsMoreList, mCache.getAsString("choosecity"));
				} else {
					getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "", "");
					// 查询地区
					getDistrict(mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
					// 地区筛选
					pw = new PopWindow(CinemaListActivity.this, smsMoreList, mCache.getAsString("city") != null ? mCache
							.getAsString("city") : "东莞");
				}
				// The new PopWindow starts with no dismiss listener, so without this line an area
				// picked in it would not reload the list.
				pw.setOnDismissListener(areaListener);
			}
		});
	}

	// 查询地区
	private void getDistrict(String city) {
		// Refilled in place, so a reload does not list each district twice.
		smsMoreList.clear();
		Map<String, String> params = ParserConfig.getGetDistrictsParams(city);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getGetDistricts(), "getDistrict",
				params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								JSONArray ja = new JSONArray(result);
								for (int i = 0; i < ja.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									// Only districtName is kept; it is stored under "sms_more",
									// the key this class uses for the popup rows.
									map.put("sms_more", ja.getJSONObject(i).getString("districtName"));
									smsMoreList.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// A null result shows the same failure state as a network error.
							lp_cinemalist.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_cinemalist.showPageView(1);
					}
				});
	}

	// 影院列表查询
	private void getData(final int pageIndex, String city, String district, String cinemaName) {

		// The position comes from the cached lng and lat and the film from the launching intent;
		// every call in this class passes an empty cinemaName.
		Map<String, String> params = ParserConfig.getGetFilmCinemasParams(pageIndex,
				pageSize, city, mCache.getAsString("lng"), mCache.getAsString("lat"), district, getIntent()
						.getStringExtra("filmId"), cinemaName);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getGetFilmCinemas(),
				"getFilmCinemas", params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						// Set before parsing, so a parse failure below replaces it with state 1.
						lp_cinemalist.showPageView(2);
						if (result != null) {
							try {

								// 先解析出列表键值对应的json数组，再解析出每组中的键值对
								JSONArray js = new JSONObject(result).getJSONArray("list");
								int count = new JSONObject(result).getInt("count");
								// Marks the last page when count is smaller than the rows
								// requested so far: with count 1500, page 1 gives 1500 - 1000 =
								// 500, so not the end, and page 2 gives 1500 - 2000 < 0, so the
								// end. A count of exactly 1000 on page 1 gives 0 and is not
								// treated as the end.
								if (count - pageIndex * pageSize < 0) {
									isend = true;
								} else {
									isend = false;
								}

								for (int i = 0; i < js.length(); i++) {
									cinemas.add(js.getJSONObject(i));
								}
								// 初次请求
								if (loadedCount == 0) {
									// The adapter receives the cinemas list itself; later pages
									// are appended to that list and then announced with
									// notifyDataSetChanged.
									myAdapter = new CinameAdapter(CinemaListActivity.this, cinemas, true);
									lv_cinemalist.setAdapter(myAdapter);
								} else {
									myAdapter.notifyDataSetChanged();
								}

								// recycleView的item点击事件
								myAdapter.setOnItemClickListener(new CinameAdapter.OnRecyclerViewItemClickListener() {

									@Override
									public void onItemClick(View view, JSONObject cinema) {
										// Clicks made during a reload are dropped.
										if (!mIsRefreshing) {
											try {
												it = new Intent(CinemaListActivity.this,
														BookingActivity.class);
												it.putExtra("cinemaId", cinema.getString("cinemaId"));
												it.putExtra("cinemaName", cinema.getString("cinemaName"));
												it.putExtra("filmid", getIntent().getStringExtra("filmId"));
												it.putExtra("free", cinema.getString("free"));
												it.putExtra("selectseat", cinema.getString("selectSeat"));
												// A cinema missing any of these keys throws; the
												// exception is caught and printed, and no screen
												// opens.
												it.putExtra("releaseTime", cinema.getInt("releaseTime"));
												it.putExtra("system", cinema.getInt("system"));
												startActivity(it);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}
								});

								// Only a response that parses without error clears the flag; after
								// a failure it stays set and the list keeps blocking touches.
								mIsRefreshing = false;
							} catch (Exception e) {
								e.printStackTrace();
								lp_cinemalist.showPageView(1);
							}

						} else {
							// A null response also stops further page loads.
							isend = true;
							lp_cinemalist.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_cinemalist.showPageView(1);
					}
				});
	}

	/**
	 * 请求权限
	 */
	private void requestAlertWindowPermission() {
		// The overlay-permission settings screen exists only from Android M on; request code 1 is
		// matched in onActivityResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					// Runs only after the user has granted the overlay permission on that settings
					// screen.
					TurnHelp.turn(CinemaListActivity.this, findViewById(android.R.id.content), mItemView, it);
				} else {
					Toast.makeText(CinemaListActivity.this, "申请悬浮框权限失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshContent() {
		// 发送延时1秒的操作
		Handler handler = new Handler();
		// The one-second delay happens before the list is cleared, so the old rows stay visible
		// until the new request is sent.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadedCount = 0;
				page = 1;
				mIsRefreshing = true;
				cinemas.clear();
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				if (mCache.getAsString("choosecity") != null) {
					getData(page, mCache.getAsString("choosecity"), "", "");
				} else {
					getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "", "");
				}
				// 刷新动画设置停止刷新
				cinemalist_swipe_layout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// 发送延时1秒的操作
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A non-zero loadedCount makes the next response notify the existing adapter instead of
				// replacing it. If cinemas is still empty, loadedCount stays 0 and the adapter is rebuilt.
				loadedCount = cinemas.size();
				if (!isend) {
					// page is raised before the request, so getData receives the index of the page
					// it is fetching.
					page++;
					if (mCache.getAsString("choosecity") != null) {
						getData(page, mCache.getAsString("choosecity"), "", "");
					} else {
						getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "", "");
					}
				}
				// 刷新动画设置关闭动画
				cinemalist_swipe_layout.setLoadMore(false);

			}
		}, 1000);
	}

	/**
	 * 初始化数据
	 */

	private void init() {

		// toolbar
		cinemalist_toolbar = (Toolbar) findViewById(R.id.cinemalist_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		try {
			// If setting the title throws, the title is set to an empty string instead.
			main_title.setText(getIntent().getStringExtra("filmName"));
		} catch (Exception e) {
			main_title.setText("");
		}
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		// The area row is hidden; the area filter opens from top_right_rl instead.
		rl_area.setVisibility(View.GONE);

		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);

		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
		top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
		top_right_rl2 = (RelativeLayout) findViewById(R.id.top_right_rl2);
		top_right_rl3 = (RelativeLayout) findViewById(R.id.top_right_rl3);

		top_right_rl2.setVisibility(View.GONE);
		top_right_rl3.setVisibility(View.GONE);

		back_fl.setVisibility(View.VISIBLE);
		top_right_iv.setVisibility(View.VISIBLE);
		top_right_iv.setImageResource(R.drawable.choose);

		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		lv_cinemalist = (RecyclerView) findViewById(R.id.lv_cinemalist);
		// 刷新列表
		cinemalist_swipe_layout = (RefreshLayout) findViewById(R.id.cinemalist_swipe_layout);

		// 设置LayoutManager，必须否则无法显示列表
		lv_cinemalist.setLayoutManager(new LinearLayoutManager(this));
		// 设置item动画
		lv_cinemalist.setItemAnimator(new DefaultItemAnimator());
		// 列表尺寸固定，不随内容变化
		lv_cinemalist.setHasFixedSize(true);
		// Both lists are created here, so init must run before getData or getDistrict writes into
		// them.
		cinemas = new ArrayList<JSONObject>();
		smsMoreList = new ArrayList<Map<String, String>>();

		lp_cinemalist = (LoadingPage) findViewById(R.id.lp_cinemalist);

	}

	protected void hideSoftKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not already hidden and some
		// view has focus, because hiding needs that view's window token.
		if (CinemaListActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(CinemaListActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
