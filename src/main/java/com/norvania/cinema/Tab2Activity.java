/*
 * Shows the upcoming-film list for the current city, fetching one large page through
 * getUpcomingFilmsParams and building FilmAdapter with type 1. initdata chooses the city from the
 * cache and calls getData, whose callback drives the LoadingPage states and fills the shared films
 * list. Pull-to-refresh, the reload button, the retry image and the public refresh() all lead to
 * initdata. loadMoreData adds paging: it records loadedCount and moves to the next page unless
 * isend says the total was reached, so the next response notifies the existing adapter instead of
 * building a new one.
 */
package com.norvania.cinema;

import android.content.Intent;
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

public class Tab2Activity extends ActionBarActivity {

	private final static int pageSize = 1000;// 每页的数据量
	private int page = 1;// 页数
	private RecyclerView lv_film_jj;
	private FilmAdapter mAdapter;
	/**
	 * Read by loadMoreData to stop paging once a response reached the total count or came back
	 * null.
	 */
	private Boolean isend = false;
	private List<JSONObject> films;
	/**
	 * A value of 0 makes getData build a new adapter; loadMoreData sets it to the current row
	 * count so a later response only notifies.
	 */
	private int loadedCount = 0;// 记录下拉刷新时的位置
	private LinearLayout image_wu4;
	private boolean mIsRefreshing = false;// 防止在下拉刷新时出发item的点击事件
	private RefreshLayout jj_swipe_layout;
	private LoadingPage lp_tab2;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab2);
		mCache = ACache.get(this);
		init();
		// 请求数据
		initdata();
		
		lv_film_jj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch while the flag is set blocks scrolling and taps during a
				// refresh.
				return mIsRefreshing;
			}
		});
		// 重新加载 (页面状态: 0 加载中, 1 加载失败, 2 加载成功)
		lp_tab2.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			@Override
			public void onItemClick() {
				lp_tab2.showPageView(0);
				initdata();
			}
		});
		// 点击图片重新加载
		image_wu4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lp_tab2.showPageView(0);
				initdata();
			}
		});
		//下拉刷新的颜色
		jj_swipe_layout.setColorScheme(android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		jj_swipe_layout
				.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The loading state appears at once; refreshContent waits one second
						// before resetting and requesting.
						lp_tab2.showPageView(0);
						refreshContent();
					}
				});
		// 上拉刷新的监听事件
		jj_swipe_layout
				.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
					@Override
					public void loadMore() {
						
					}
				});
	}

	/**
	 * 联网获取数据
	 * 
	 * @param pageIndex
	 */
	private void getData(final int pageIndex, String city) {
		image_wu4.setVisibility(View.GONE);
		// The list is shown again in case an earlier empty response replaced it with the image.
		jj_swipe_layout.setVisibility(View.VISIBLE);
		Map<String, String> params = ParserConfig.getUpcomingFilmsParams(pageIndex,
				pageSize, city);
		VolleyRequest.RequestPost(
				getApplicationContext(),
				MyApplication.getInstance().getGetUpcomingFilms(), "tab2",
				params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						lp_tab2.showPageView(2);
						if (result != null) {
							try {
								JSONArray js = new JSONObject(result)
										.getJSONArray("list");
								if (js.length() != 0) {
									jj_swipe_layout
											.setBackgroundColor(Color.WHITE);
									// Worked further: count 2500 on page 2 leaves 500 and
									// continues, while page 3 gives -500 and ends paging.
									int count = new JSONObject(result)
											.getInt("count");
									// With pageSize 1000: count 1200 and pageIndex 1 leave more pages
									// (isend false). Count 1000 or 500 marks the end.
									if ((count - pageIndex * pageSize) >= 0
											&& count != pageSize) {
										isend = false;
									} else {
										isend = true;
									}
									// Clearing before the copy means even a load-more response
									// replaces the rows, while a nonzero loadedCount keeps the
									// same adapter and only notifies it.
									films.clear();
									for (int i = 0; i < js.length(); i++) {
										films.add(js.getJSONObject(i));
									}
									// loadedCount of 0 means first load or refresh, which builds a new
									// adapter. Otherwise the existing one is notified.
									if (loadedCount == 0) {
										mAdapter = new FilmAdapter(
												Tab2Activity.this, films, 1);
										lv_film_jj.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}
									mAdapter.setOnItemClickListener(new FilmAdapter.OnRecyclerViewItemClickListener() {
										
										@Override
										public void onItemClick(View view, JSONObject film) {
											// 点击进入详情页面
											if (!mIsRefreshing) {
												try {
													Intent it = new Intent(
															Tab2Activity.this,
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
									// Only a non-empty response clears the flag and lets rows be
									// tapped again.
									mIsRefreshing = false;
								} else {
									//如果没有即将上映电影, 显示图片
									image_wu4.setVisibility(View.VISIBLE);
									// With no upcoming films the list is hidden and the retry
									// image takes its place.
									jj_swipe_layout.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A missing list or count key lands here and shows the failed page
								// with its reload button.
								lp_tab2.showPageView(1);
							}
						} else {
							isend = true;
							lp_tab2.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_tab2.showPageView(1);
					}
				});
	}

	/**
	 * 下垃刷新的 异步任务
	 */
	private void refreshContent() {
		// Delays the reset one second on the calling thread's looper, then stops the spinner right
		// after issuing the request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadedCount = 0;
				page = 1;
				mIsRefreshing = true;
				films.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				initdata();
				jj_swipe_layout.setRefreshing(false);
			}
		}, 1000);
	}

	/** 上拉加载更多任务 */
	private void loadMoreData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Taken before the request, for example 1000 rows after page 1; any nonzero value
				// sends getData down the notify branch.
				loadedCount = films.size();
				// With isend true the page stays put and nothing is requested, but the load-more
				// indicator is still stopped below.
				if (isend != true) {
					page = page + 1;
					initdata();
				}
				jj_swipe_layout.setLoadMore(false);
			}
		}, 1000);
	}

	/**
	 * 初始化
	 */
	private void init() {
		lv_film_jj = (RecyclerView) findViewById(R.id.lv_film_jj);
		jj_swipe_layout = (RefreshLayout) findViewById(R.id.jj_swipe_layout);
        lv_film_jj.setLayoutManager(new LinearLayoutManager(this));
        lv_film_jj.setItemAnimator(new DefaultItemAnimator());
        lv_film_jj.setHasFixedSize(true);
		films = new ArrayList<JSONObject>();
		// 加载失败的图片
		image_wu4 = (LinearLayout) findViewById(R.id.image_wu4);
		// 加载时的页面
		lp_tab2 = (LoadingPage) findViewById(R.id.lp_tab2);
	}

	/**
	 * 刷新接口, 供其他页面使用改变城市时使用
	 */
	public void refresh() {
		// Immediate version of refreshContent's reset, leaving the swipe spinner alone.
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
	 *取缓存中城市的名称, 请求数据
	 */
	public void initdata() {
		// A city the user chose wins, then the cached "city", and the fixed default only when both
		// are empty.
		if (TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
			if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
				getData(page, mCache.getAsString("city"));
			} else {
				getData(page, "东莞");
			}
		} else {
			getData(page, mCache.getAsString("choosecity"));
		}
	}
}
