/*
 * Shows a scrolling list of films for the current city, fetched in one POST request and fetched
 * again on a reload tap, on pull-to-refresh, on a city-change broadcast or on an outside call to
 * refresh(). onCreate wires the views and listeners, then initdata picks the city from the cache
 * and getData posts the request. Its callback switches the LoadingPage between loading (0), failed
 * (1) and loaded (2), fills the shared films list and builds the adapter. mIsRefreshing is set by
 * the refresh paths and cleared by a non-empty response; while it is true the list swallows
 * touches and item clicks are ignored.
 */
package com.norvania.cinema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.norvania.cinema.adapter.FilmAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab1Activity extends ActionBarActivity {

	private final static int pageSize = 1000;// 每页的数据量
	private int page = 1;// 页数
	private RecyclerView lv_film_zz;
	private FilmAdapter mAdapter;
	/**
	 * Becomes true when the last response reached the server's total count or came back null.
	 */
	private Boolean isend = false;
	/**
	 * One list, created in init and passed to every FilmAdapter built here, so clearing it empties
	 * whatever adapter is attached.
	 */
	private List<JSONObject> films;
	private int loadedCount = 0;// 记录下拉刷新时的位置
	private LinearLayout image_wu5;
	private boolean mIsRefreshing = false;// 防止在下拉刷新时出发item的点击事件
	private RefreshLayout zz_swipe_layout;
	private LoadingPage lp_tab1;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);
		// The cache must exist before initdata reads the city keys, and init must run first
		// because getData touches the views it looks up.
		mCache = ACache.get(this);
		init();
		initdata();
		// 注册广播接收器, 检查城市名称是否改变
				IntentFilter intentFilter = new IntentFilter();
				// Registered here and unregistered in onDestroy; each broadcast with this action
				// re-runs initdata with whatever city the cache now holds.
				intentFilter.addAction("action.refreshcity");
				this.registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		lv_film_zz.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so while a refresh is pending the list can
				// neither scroll nor be tapped.
				return mIsRefreshing;
			}
		});
		// 重新加载 (页面状态: 0 加载中, 1 加载失败, 2 加载成功)
		lp_tab1.setOnLoadClickListener(new LoadingPage.reloadingListener() {

			@Override
			public void onItemClick() {
				// Shows the loading state before the request is made again; the response callback
				// then replaces it with 1 or 2.
				lp_tab1.showPageView(0);
				initdata();
			}
		});
		//点击图片重新加载
		image_wu5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				lp_tab1.showPageView(0);
				initdata();
			}
		});
		// 下垃刷新的颜色
		zz_swipe_layout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 下拉刷新的监听事件
		zz_swipe_layout
				.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The loading state shows at once, while the reset and the request wait
						// one second in refreshContent.
						lp_tab1.showPageView(0);
						refreshContent();
					}
				});
		// 上拉刷新的监听事件
		zz_swipe_layout
				.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
					// Left empty, so pulling up requests nothing in this tab.
					@Override
					public void loadMore() {
						
					}
				});
	}

	/**
	 * 联网获取数据
	 * 
	 * @param pageIndex
	 * @param city
	 */
	private void getData(final int pageIndex, String city) {
		//先把失败的图片隐藏
		image_wu5.setVisibility(View.GONE);
		// Makes the list visible again in case an earlier empty response hid it.
		zz_swipe_layout.setVisibility(View.VISIBLE);
		Map<String, String> params = ParserConfig.getHotFilmsParams(pageIndex,
				pageSize, city);
		// The URL comes from the application object and the body from ParserConfig; the result is
		// handled only in the two callbacks below.
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getInstance().getGetHotFilms(), "tab1", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						// The page is marked loaded before parsing; a parse failure below switches
						// it back to failed (1).
						lp_tab1.showPageView(2);
						if (result != null) {
							try {
								JSONArray js = new JSONObject(result)
										.getJSONArray("list");
								if (js.length() != 0) {
									zz_swipe_layout
											.setBackgroundColor(Color.WHITE);
									// The response is parsed a second time here to read the total
									// count next to the list.
									int count = new JSONObject(result)
											.getInt("count");
									// isend becomes true once this page reaches the total. With
									// pageSize 1000: count 1200 and pageIndex 1 give 200 ≥ 0 and count ≠
									// 1000, so more remain. Count 1000 or 500 gives true.
									if ((count - pageIndex * pageSize) >= 0
											&& count != pageSize) {
										isend = false;
									} else {
										isend = true;
									}
									// The list is emptied before copying, so each response
									// replaces the rows instead of adding to them.
									films.clear();
									for (int i = 0; i < js.length(); i++) {
										films.add(js.getJSONObject(i));
									}
									// loadedCount of 0 marks a first load or refresh, which builds a new
									// adapter over the shared list.
									if (loadedCount == 0) {
										mAdapter = new FilmAdapter(
												Tab1Activity.this, films, 0);
										lv_film_zz.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
									// The click listener is attached again after every successful
									// load, so a newly built adapter always has one.
									mAdapter.setOnItemClickListener(new FilmAdapter.OnRecyclerViewItemClickListener() {
										
										@Override
										public void onItemClick(View view, JSONObject film) {
											// 点击进入详情页面
											if (!mIsRefreshing) {
												// The film id goes to FilmDetailActivity as the
												// "filmid" extra; a film without a filmId key
												// throws, and the exception is only logged.
												try {
													Intent it = new Intent(
															Tab1Activity.this,
															FilmDetailActivity.class);
													it.putExtra(
															"filmid",
															film.getString("filmId"));
													startActivity(it);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									});
									// Clearing the flag here turns touches and item clicks back
									// on; an empty or failed response leaves it unchanged.
									mIsRefreshing = false;
								} else {
									//如果没有正在上映电影, 显示图片
									image_wu5.setVisibility(View.VISIBLE);
									// With no films the refresh layout is hidden and only the
									// retry image remains, whose click calls initdata again.
									zz_swipe_layout.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any JSON error, such as a missing list or count key, shows the
								// failed page, whose reload button tries again.
								lp_tab1.showPageView(1);
							}
						} else {
							isend = true;
							lp_tab1.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_tab1.showPageView(1);
					}
				});
	}

	/**
	 * 下垃刷新的 异步任务
	 */
	private void refreshContent() {
		// The reset runs one second later through a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Page 1 and loadedCount 0 make the next response build a new adapter; clearing
				// and notifying first removes the old rows before the request.
				loadedCount = 0;
				page = 1;
				mIsRefreshing = true;
				films.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				initdata();
				// The spinner stops right after initdata returns, not when the response callback
				// runs.
				zz_swipe_layout.setRefreshing(false);
			}
		}, 1000);
	}

	/**
	 * 初始化
	 */
	private void init() {
		lv_film_zz = (RecyclerView) findViewById(R.id.lv_film_zz);
		zz_swipe_layout = (RefreshLayout) findViewById(R.id.zz_swipe_layout);
        lv_film_zz.setLayoutManager(new LinearLayoutManager(this));
        lv_film_zz.setItemAnimator(new DefaultItemAnimator());
        lv_film_zz.setHasFixedSize(true);		
		films = new ArrayList<JSONObject>();
		// 加载失败的图片
		image_wu5 = (LinearLayout) findViewById(R.id.image_wu5);
		// 加载时的页面
		lp_tab1 = (LoadingPage) findViewById(R.id.lp_tab1);
	}

	/**
	 * 刷新接口, 供其他页面使用
	 */
	public void refresh() {
		// Same reset as refreshContent, but immediate and without touching the swipe spinner.
		this.loadedCount = 0;
		this.page = 1;
		this.mIsRefreshing = true;
		films.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		initdata();
	}

	/**
	 * 初始化数据
	 */
	public void initdata() {
		// 从缓存中取得城市名称
		if (TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
			if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
				getData(page, mCache.getAsString("city"));
			} else {
				getData(page, "东莞");//如果没有城亦定为定位城市, 使用默认城东莞
			}
		} else {
			getData(page, mCache.getAsString("choosecity"));
		}
	}

	/**
	 * 检测广播的接受器, 检测城市改变
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the city-change action is acted on, matching the filter registered in onCreate.
			if (intent.getAction().equals("action.refreshcity")) {
				initdata();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering matches the registration in onCreate, so the receiver does not outlive the
		// activity.
		this.unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
