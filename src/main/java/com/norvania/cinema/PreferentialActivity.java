/*
 * Shows a paged, two-column grid of merchant offers for one city, filtered by a typed name, a
 * cinema and a category. The city comes from the cached "choosecity" value, else the cached
 * "city", else a fixed fallback. getData posts one page request and appends the rows to jlist.
 * Search, filter and pull-to-refresh reset page and list first, while load-more raises page.
 * Separately, getDistrictCinemas and then getCategories fetch the filter data and build the three
 * tabs, whose selections feed cinemaId or categoryId back into getData through onRefresh.
 */
package com.norvania.cinema;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.adapter.PreferentialAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ExpandTabView;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.ViewLeft;
import com.norvania.cinema.view.ViewMiddle;
import com.norvania.cinema.view.ViewRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferentialActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	protected Toolbar preferential_toolbar;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private FrameLayout back_fl;
	private TextView main_title;
	private ImageView open_side, top_right_iv;
	private RelativeLayout rl_open_side, rl_area, top_right_rl,
			et_preferential_search;
	/**
	 * One map per district from getDistrictCinemas, holding districtId, districtName and that
	 * district's cinemas kept as raw JSON array text.
	 */
	private List<Map<String, String>> districts = new ArrayList<Map<String, String>>();
	/**
	 * Category rows whose categoryType is "2". They feed viewRight, while c0m and c1m hold types
	 * "0" and "1" and feed viewLeft.
	 */
	private List<Map<String, String>> c2m = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> c0m = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> c1m = new ArrayList<Map<String, String>>();
	/**
	 * Filter ids sent with every page request; both stay "" until a tab selection sets one, and
	 * each keeps its last value so the two filters combine.
	 */
	private String cinemaId = "", categoryId = "";
	/** The name the shown list was searched by ("" for none); load-more keeps it. */
	private String searchName = "";
	private ACache mCache;
	protected EditText query;
	protected ImageButton clearSearch;
	protected InputMethodManager inputMethodManager;
	private static final int ACTION_REFRESH = 1;
	/**
	 * Rows asked per page; also used with the server's count to work out isend.
	 */
	private static final int pageSize = 10;
	private static final int ACTION_LOAD_MORE = 2;
	/**
	 * Tells loadComplete which indicator to stop, so it must be set before any request whose
	 * callback calls loadComplete.
	 */
	private int mCurrentAction = ACTION_REFRESH;
	private JSONArray array;
	/**
	 * 1-based page number sent to the server; reset to 1 on every reload and raised by one per
	 * load-more.
	 */
	private int page = 1;
	/**
	 * Set once the server has no further pages; while true, load-more sends no request.
	 */
	private Boolean isend = false;
	private LoadingPage lp_preferential;
	private XRecyclerView lv_preferential;
	private PreferentialAdapter mAdapter;
	/**
	 * 0 means the next successful page builds a new adapter. A nonzero value means the rows are
	 * appended to the current adapter and only a notify is needed.
	 */
	private int listOffset = 0;
	private List<JSONObject> jlist;
	private LinearLayout image_no_preferential;
	/**
	 * Blocks item clicks between a search or filter reload and the moment the new adapter is
	 * built, so a tap on an old row does not open a detail screen.
	 */
	private boolean mIsRefreshing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential);
		init();
		setSupportActionBar(preferential_toolbar);
		// The same city rule is repeated at every call site: "choosecity" wins over "city", and
		// the fixed name is used only when neither is cached.
		if (mCache.getAsString("choosecity") != null) {
			getData(page, mCache.getAsString("choosecity"), "", cinemaId, categoryId);
			getDistrictCinemas(mCache.getAsString("choosecity"));
		} else {
			getData(page,
					mCache.getAsString("city") != null ? mCache
							.getAsString("city") : "东莞", "", cinemaId, categoryId);
			getDistrictCinemas(mCache.getAsString("city") != null ? mCache
					.getAsString("city") : "东莞");
		}
		rl_open_side.setOnClickListener(this);
		top_right_rl.setOnClickListener(this);
		// Shows the clear button and its parent only while the box holds text.
		query.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A non-blank search clears the list and restarts paging at page 1 with the
					// trimmed text as the merchant name. getData then stores that name in
					// searchName, so load-more keeps it.
					if (!TextUtils.isEmpty(query.getText().toString().trim())) {
						listOffset = 0;
						page = 1;
						mIsRefreshing = true;
						// Clearing and notifying before the request empties the grid at once
						// instead of leaving old rows visible while the search runs.
						jlist.clear();
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						if (mCache.getAsString("choosecity") != null) {
							getData(page, mCache.getAsString("choosecity"), query
									.getText().toString().trim(), cinemaId, categoryId);
						} else {
							getData(page,
									mCache.getAsString("city") != null ? mCache
											.getAsString("city") : "东莞", query
											.getText().toString().trim(), cinemaId,
									categoryId);
						}
						// Only the non-blank case reports the action as handled; the empty case
						// reloads but still returns false.
						handled = true;
					} else {
						// An empty search reloads the unfiltered list from page 1 and also
						// refetches the district and category data.
						listOffset = 0;
						page = 1;
						jlist.clear();
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						if (mCache.getAsString("choosecity") != null) {
							getData(page, mCache.getAsString("choosecity"), "",
									cinemaId, categoryId);
							getDistrictCinemas(mCache.getAsString("choosecity"));
						} else {
							getData(page,
									mCache.getAsString("city") != null ? mCache
											.getAsString("city") : "东莞", "",
									cinemaId, categoryId);
							getDistrictCinemas(mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞");
						}
					}
				}
				return handled;
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides the clear button again; it
				// does not reload the list.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
	}

	private void init() {
		preferential_toolbar = (Toolbar) findViewById(R.id.preferential_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("优惠精品");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);// 修改图片
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.VISIBLE);
		top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
		top_right_rl.setVisibility(View.VISIBLE);
		top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
		top_right_iv.setVisibility(View.VISIBLE);
		et_preferential_search = (RelativeLayout) findViewById(R.id.et_preferential_search);
		et_preferential_search.setVisibility(View.GONE);
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		mCache = ACache.get(this);
		image_no_preferential = (LinearLayout) findViewById(R.id.image_no_preferential);
		lp_preferential = (LoadingPage) findViewById(R.id.lp_preferential);
		// Retry from the loading page: runs a full refresh and refetches districts, which in turn
		// refetches categories and rebuilds the tabs.
		lp_preferential
				.setOnLoadClickListener(new LoadingPage.reloadingListener() {

					@Override
					public void onItemClick() {
						lp_preferential.showPageView(0);
						switchAction(ACTION_REFRESH);
						if (mCache.getAsString("choosecity") != null) {
							getDistrictCinemas(mCache.getAsString("choosecity"));
						} else {
							getDistrictCinemas(mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞");
						}
					}
				});
		lv_preferential = (XRecyclerView) findViewById(R.id.lv_preferential);
		jlist = new ArrayList<JSONObject>();
		// Two columns per row.
		lv_preferential.setLayoutManager(new GridLayoutManager(this, 2));
		lv_preferential
				.setLoadingListener(new XRecyclerView.LoadingListener() {
					@Override
					public void onRefresh() {
						switchAction(ACTION_REFRESH);
					}

					@Override
					public void onLoadMore() {
						switchAction(ACTION_LOAD_MORE);
					}
				});
		lv_preferential.setRefreshProgressStyle(3);
		lv_preferential.setLoadingMoreProgressStyle(4);

	}

	/*
	 * 下拉刷新完成或加载更多完成后回调
	 */
	private void loadComplete() {
		if (mCurrentAction == ACTION_REFRESH) {
			lv_preferential.refreshComplete();
		}
		if (mCurrentAction == ACTION_LOAD_MORE) {
			lv_preferential.loadMoreComplete();
		}
	}

	/*
	 * 下拉刷新或上拉加载都执行此方法
	 */
	private void switchAction(int action) {
		mCurrentAction = action;
		switch (mCurrentAction) {
		case ACTION_REFRESH:
			// Pull-to-refresh always passes "" as the name, so it also drops any active search
			// filter; cinemaId and categoryId are kept.
			listOffset = 0;
			jlist.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			page = 1;
			if (mCache.getAsString("choosecity") != null) {
				getData(page, mCache.getAsString("choosecity"), "", cinemaId, categoryId);
			} else {
				getData(page,
						mCache.getAsString("city") != null ? mCache
								.getAsString("city") : "东莞", "", cinemaId, categoryId);
			}
			break;
		case ACTION_LOAD_MORE:
			// Using the current row count as the offset makes getData append and notify. If the
			// list is still empty the offset is 0 and a new adapter is built instead.
			listOffset = jlist.size();
			// With no pages left, the indicator still has to be stopped here, because no request
			// callback will do it.
			if (isend) {
				Toast.makeText(this, "已经到达最后了", Toast.LENGTH_SHORT).show();
				loadComplete();
			} else {
				// Page is raised before the request. For example, page 2 becomes 3, and the
				// request asks for rows 21 to 30 at a page size of 10.
				page++;
				if (mCache.getAsString("choosecity") != null) {
					getData(page, mCache.getAsString("choosecity"), searchName, cinemaId,
							categoryId);
					mAdapter.notifyDataSetChanged();
				} else {
					getData(page,
							mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞", searchName, cinemaId, categoryId);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_open_side:
			finish();
			break;
		case R.id.top_right_rl:
			if (et_preferential_search.isShown()) {
				et_preferential_search.setVisibility(View.GONE);
			} else {
				et_preferential_search.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not the hidden state and some
	 * view holds focus, whose window token the call needs.
	 */
	protected void hideSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void getData(int pageNum, String city, String merchantName,
			String cinemaId, String categoryId) {
		// Hidden before each request; the empty-page branch of the callback decides whether to
		// show it again.
		image_no_preferential.setVisibility(View.GONE);
		searchName = merchantName;
		Map<String, String> params = ParserConfig.getMerchantsParams(pageNum,
				pageSize, city, mCache.getAsString("lng"),
				mCache.getAsString("lat"), merchantName, cinemaId, categoryId);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetMerchants(), "getMerchants", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						lp_preferential.showPageView(2);
						try {
							array = (new JSONObject(result)).getJSONArray("list");
							// An empty page ends the list and stops the indicator. The no-results
							// view shows only when nothing is listed.
							if(array.length()!=0){
								// isend uses the server's total. For example, count 25 with pages
								// of 10 gives 15 and then 5 rows left after pages 1 and 2, so
								// isend stays false; after page 3 the result is -5 and isend
								// becomes true. A count of exactly 10 always sets it true.
								int count = new JSONObject(result).getInt("count");
							if (count - pageNum * pageSize > 0
									&& count != pageSize)
								isend = false;
							else
								isend = true;

							for (int i = 0; i < array.length(); i++) {
								JSONObject jobject = (JSONObject) array.get(i);
								jlist.add(jobject);
							}

							// Offset 0 means a fresh list. The adapter is rebuilt on the shared
							// jlist, and the click listener opens MallActivity with the row's "mp"
							// value unless a reload is still pending.
							if (listOffset == 0) {
								mAdapter = new PreferentialAdapter(
										PreferentialActivity.this, jlist);
								mAdapter.setOnItemClickListener(new PreferentialAdapter.OnRecyclerViewItemClickListener() {

									@Override
									public void onItemClick(View view, String mp) {
										if(!mIsRefreshing){
										Intent it = new Intent(PreferentialActivity.this,MallActivity.class);
										it.putExtra("mp", mp);
										startActivity(it);
										}
									}
								});
								// The new adapter now matches the new query, so item clicks are
								// allowed again.
								mIsRefreshing = false;
								lv_preferential.setAdapter(mAdapter);
							} else {
								// Load-more rows were already appended to jlist, the list the
								// current adapter was built on, so a notify is enough.
								mAdapter.notifyDataSetChanged();
							}
							loadComplete();
							}else{
							image_no_preferential.setVisibility(jlist.isEmpty() ? View.VISIBLE : View.GONE);
							isend = true;
							loadComplete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							isend = true;
							lp_preferential.showPageView(1);
							loadComplete();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						// A failed request also sets isend, so later load-more calls only show the
						// end toast until a refresh or new query runs.
						isend = true;
						lp_preferential.showPageView(1);
						loadComplete();
					}
				});
	}

	private void getDistrictCinemas(String city) {
		Map<String, String> params = ParserConfig.getDistrictCinemasParams(
				city, mCache.getAsString("lng"), mCache.getAsString("lat"));
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetDistrictCinemas(), "getDistrictCinemas",
				params, new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						lp_preferential.showPageView(2);
						try {
							// The reply is a bare JSON array of districts. The list is cleared
							// before refilling, so a repeat call replaces the entries instead of
							// adding more.
							JSONArray ja = new JSONArray(result);
							districts.clear();
							for (int i = 0; i < ja.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("districtId", ja.getJSONObject(i)
										.getString("districtId"));
								map.put("districtName", ja.getJSONObject(i)
										.getString("districtName"));
								map.put("cinemas", ja.getJSONObject(i)
										.getJSONArray("cinemas").toString());
								districts.add(map);
							}
							// Categories are fetched only after the districts parse, so the tabs
							// are built only once both districts and the category lists are filled.
							getCategories(city);
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse failure getCategories is never called, so the tabs keep
							// whatever was built before, or stay empty.
							lp_preferential.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_preferential.showPageView(1);
					}
				});

	}

	private void getCategories(String city) {
		Map<String, String> params = ParserConfig.getGetCategoriesParams();
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getGetCategories(), "getCategory", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {
						lp_preferential.showPageView(2);
						try {
							// Rows are split by their categoryType string ("2", "1" or "0"), and a
							// row with any other type is dropped. Each kept row stores its id,
							// name and parent id.
							JSONArray js = new JSONArray(result);
							c0m.clear();
							c1m.clear();
							c2m.clear();
							for (int i = 0; i < js.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								if (js.getJSONObject(i).getString("categoryType")
										.equals(String.valueOf(2))) {
									map.put("categoryId", js.getJSONObject(i)
											.getString("categoryId"));
									map.put("categoryName", js.getJSONObject(i)
											.getString("categoryName"));
									map.put("parentCategoryId", js.getJSONObject(i)
											.getString("parentCategoryId"));
									c2m.add(map);
								} else if (js.getJSONObject(i).getString(
										"categoryType").equals(String.valueOf(1))) {
									map.put("categoryId", js.getJSONObject(i)
											.getString("categoryId"));
									map.put("categoryName", js.getJSONObject(i)
											.getString("categoryName"));
									map.put("parentCategoryId", js.getJSONObject(i)
											.getString("parentCategoryId"));
									c1m.add(map);
								} else if (js.getJSONObject(i).getString(
										"categoryType").equals(String.valueOf(0))) {
									map.put("categoryId", js.getJSONObject(i)
											.getString("categoryId"));
									map.put("categoryName", js.getJSONObject(i)
											.getString("categoryName"));
									map.put("parentCategoryId", js.getJSONObject(i)
											.getString("parentCategoryId"));
									c0m.add(map);
								}
							}
							// initValue must run first, because initListener attaches listeners to
							// the three views it creates.
							initValue();
							initListener();
						} catch (Exception e) {
							e.printStackTrace();
							lp_preferential.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_preferential.showPageView(1);
					}
				});

	}

	private void initValue() {
		// viewLeft receives both the type "0" and type "1" lists, and viewRight receives only the
		// type "2" list.
		viewLeft = new ViewLeft(this, c0m, c1m);
		viewMiddle = new ViewMiddle(this, districts);
		viewRight = new ViewRight(this, c2m);
		// getDistrictCinemas can run again from the reload listener or an empty search, so the old tabs are
		// dropped first. Otherwise they would be added twice.
		mViewArray.clear();
		expandTabView.removeAllViews();
		// The order added here fixes the positions returned by getPosition and used by setTitle. 0
		// is viewMiddle (sets cinemaId), 1 is viewLeft (sets categoryId) and 2 is viewRight (also sets
		// categoryId). mTextArray must follow the same order.
		mViewArray.add(viewMiddle);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("影院");
		mTextArray.add("全部");
		mTextArray.add("特色标签");
		expandTabView.setValue(mTextArray, mViewArray);
	}

	private void initListener() {
		// A left-tab choice reloads the list with that categoryId. It then passes the id to
		// viewRight.refresh and resets the third tab's title to its default label.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String showText, String showId) {
				onRefresh(viewLeft, showText, showId);
				viewRight.refresh(PreferentialActivity.this, showId);
				expandTabView.setTitle("全部", 2);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText, String showId) {
				onRefresh(viewMiddle, showText, showId);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String parentId, String showText, String showId) {
				onRefresh(viewRight, showText, showId);
			}
		});
	}

	private void onRefresh(View view, String showText, String showId) {
		// The tab panel is closed before the list reloads.
		expandTabView.onPressBack();
		// Position -1 means the view is not one of the three tabs. Nothing is reloaded, but the
		// toast still shows.
		int position = getPosition(view);
		if (position >= 0) {
			expandTabView.setTitle(showText, position);
			listOffset = 0;
			page = 1;
			mIsRefreshing = true;
			// Same reset as a search, except the name sent is "", so a selection drops any typed
			// search.
			jlist.clear();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			if (mCache.getAsString("choosecity") != null) {
				// Position 0 sets cinemaId, and positions 1 and 2 both set categoryId. A choice on
				// tab 2 therefore replaces one made on tab 1, while the cinema filter stays. For
				// example, cinema "12" followed by a category "3" sends both ids.
				if (position == 0) {
					cinemaId = showId;
					getData(page, mCache.getAsString("choosecity"), "", cinemaId,
							categoryId);
				} else if (position == 1) {
					categoryId = showId;
					getData(page, mCache.getAsString("choosecity"), "", cinemaId,
							categoryId);
				} else if (position == 2) {
					categoryId = showId;
					getData(page, mCache.getAsString("choosecity"), "", cinemaId,
							categoryId);
				}
			} else {

				if (position == 0) {
					cinemaId = showId;
					getData(page,
							mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞", "", cinemaId,
							categoryId);
				} else if (position == 1) {
					categoryId = showId;
					getData(page,
							mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞", "", cinemaId,
							categoryId);
				} else if (position == 2) {
					categoryId = showId;
					getData(page,
							mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞", "", cinemaId,
							categoryId);
				}
			}
		}
		// Shown for every selection, including one whose view was not found.
		Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the index of the given view in mViewArray by identity, or -1 if it is not there.
	 * That index is the tab position initValue set up.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
}
