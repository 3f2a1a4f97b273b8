/*
 * Searches for members by name and shows them in a paged RecyclerView list with pull-to-refresh
 * and load-more. searchContact, refreshContent and loadMoreData each reset or advance the shared
 * page and loadedCount fields, then call searchFriend. searchFriend posts the request, and its
 * success callback fills jlist, then either builds a new adapter or notifies the current one. The
 * isend flag set from each response decides whether load-more asks for another page. Tapping a row
 * opens that member's detail screen and closes this one.
 */
package io.rong.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.SearchFriendAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.RefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************
 * 功能说明：查找好友功能的类，显示查找到的联系人。
 *******************/
public class SearchFriendActivity extends ActionBarActivity {
	protected Toolbar searchfriend_toolbar;
	private EditText mEtSearch;
	private RefreshLayout friend_swipe_layout;
	private SearchFriendAdapter mAdapter;
	/**
	 * Rows requested per page, and the step used in the end-of-list check against maxResults.
	 */
	private static final int pageSize = 10;
	private int page = 1;// 初始化加载页数为第一页
	/**
	 * Load-more sets this to the list size first, so it is 0 only for a new search, a refresh, or
	 * load-more on an empty list.
	 */
	private int loadedCount = 0;// 为0时新建适配器，否则只刷新列表
	/**
	 * Set by refreshContent and cleared only when a new adapter is set; while true, row taps are
	 * ignored.
	 */
	private boolean mIsRefreshing = false;
	private ACache mCache;
	private String currentUserId;
	private String searchName;// 搜索框中的查询名称
	private RecyclerView lv_friend;
	private MyApplication application;
	private FrameLayout back_fl;
	private TextView main_title;
	private RelativeLayout rl_area;
	private ImageView open_side;
	private RelativeLayout rl_open_side;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ProgressDialog progressDialog;
	/**
	 * The same list object is handed to every new adapter, so clearing or appending here changes
	 * what the list shows once the adapter is set or notified.
	 */
	private List<JSONObject> jlist;
	/**
	 * Starts false, so the first load-more after launch asks for page 2 even before any search.
	 */
	private Boolean isend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		// The translucent status bar flag exists only from KitKat on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mCache = ACache.get(this);

		init();
		setSupportActionBar(searchfriend_toolbar);
		application = (MyApplication) getApplication();
		application.initGlobal();
		application.addActivity(this);
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		friend_swipe_layout.setColorScheme(
				android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		friend_swipe_layout
				.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshContent();
					}
				});
		friend_swipe_layout
				.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
					@Override
					public void loadMore() {
						loadMoreData();
					}
				});
	}

	private void init() {
		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		searchfriend_toolbar = (Toolbar) findViewById(R.id.searchfriend_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("找人");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		jlist = new ArrayList<JSONObject>();
		lv_friend = (RecyclerView) findViewById(R.id.lv_friend);
		friend_swipe_layout = (RefreshLayout) findViewById(R.id.friend_swipe_layout);
		lv_friend.setLayoutManager(new LinearLayoutManager(this));
		lv_friend.setItemAnimator(new DefaultItemAnimator());
		lv_friend.setHasFixedSize(true);
		mEtSearch = (EditText) findViewById(R.id.de_ui_search);
	}

	/**
	 * An empty query shows a toast and sends no request. Otherwise the search starts again from the
	 * first page with a new adapter.
	 */
	public void searchContact(View v) throws JSONException {
		searchName = mEtSearch.getText().toString();// 获取搜索框中的内容。
		if (TextUtils.isEmpty(searchName)) {
			Toast.makeText(this, "请输入查询名称", Toast.LENGTH_SHORT).show();
		} else {
			page = 1;
			loadedCount = 0;
			searchFriend();
		}
	}

	private void searchFriend() {
		// The request uses the saved searchName, so refresh and load-more repeat the last
		// submitted query, not whatever the box holds now.
		Map<String, String> params = ParserConfig.getChat_getSearchFriendsParams(page, pageSize, searchName);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getChat_getSearchFriends(), "search friend",
				params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						try {
							// The list is cleared before a first page's response is parsed, so a
							// new search replaces the shown rows and a further page adds to them.
							if (loadedCount == 0) {
								jlist.clear();
							}
							JSONObject jo = new JSONObject(result);
							// getString turns a numeric code into text, so both 0 and "0" match; a
							// missing code throws and reaches the catch below.
							if (jo.getString("code").equals(String.valueOf(0))) {// success
								JSONArray ja = jo.getJSONObject("result")
										.getJSONArray("list");
								int count = jo.getJSONObject("result").getInt(
										"maxResults");
								// This decides whether another page may follow. Example:
								// maxResults 25 on page 1 gives 25 - 10 = 15, so more can load; on
								// page 3 it gives 25 - 30 < 0, so this is the end, as is 20 on page
								// 2 (20 - 20 = 0). A total of exactly 10 is always treated as the end.
								if ((count-page * pageSize > 0)
										&& count != pageSize) {
									isend = false;
								} else {
									isend = true;
								}

								for (int i = 0; i < ja.length(); i++) {
									jlist.add(ja.getJSONObject(i));
								}
								// loadedCount is 0 after a refresh, and also when load-more starts with an
								// empty list. Only then is a new adapter built; otherwise the
								// existing one is just notified.
								if (loadedCount == 0) {
									mAdapter = new SearchFriendAdapter(
											SearchFriendActivity.this, jlist);
									mAdapter.setOnItemClickListener(new SearchFriendAdapter.OnRecyclerViewItemClickListener() {
										@Override
										public void onItemClick(View view,
												String data) {
											if (!mIsRefreshing) {
												try {
													JSONObject jo = new JSONObject(
															data);
													Intent it = new Intent(
															SearchFriendActivity.this,
															AccompanyDetailActivity.class);
													// The tapped row's JSON string is parsed again to
													// pass its memberCode to the detail screen. finish
													// then drops this search screen from the back stack.
													it.putExtra("memberid",
															jo.getString(
																	"memberCode"));
													startActivity(it);
													finish();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
									});
									// Cleared only here, so after a failed refresh request, taps
									// stay disabled until a later first page succeeds.
									mIsRefreshing = false;
									lv_friend.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(SearchFriendActivity.this,
										"服务器上无此用户", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SearchFriendActivity.this,
									"服务器上无此用户", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(SearchFriendActivity.this,
								"连接服务器失败，请重试", Toast.LENGTH_LONG).show();
					}

				});
	}

	private void refreshContent() {
		// Everything runs after a 1000 ms delay. Resetting loadedCount to 0 makes the callback
		// rebuild the adapter from page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadedCount = 0;
				page = 1;
				mIsRefreshing = true;
				// Cleared before the request. The callback clears it again because loadedCount is
				// 0.
				jlist.clear();
				searchFriend();
				// The spinner stops as soon as the request is sent, not when its response arrives.
				friend_swipe_layout.setRefreshing(false);
			}
		}, 1000);
	}

	private void loadMoreData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Set before the end check, so a non-empty list keeps its adapter and is only
				// notified when the next page arrives.
				loadedCount = jlist.size();
				if (isend) {
					Toast.makeText(SearchFriendActivity.this, "已经到达最后了",
							Toast.LENGTH_SHORT).show();
				} else {
					// Example: after page 1 of 25 results, isend is false, so page becomes 2 and
					// its rows are appended.
					page++;
					searchFriend();
				}
				// The load-more indicator stops whether or not a request was sent.
				friend_swipe_layout.setLoadMore(false);

			}
		}, 1000);
	}
}
