/*
 * Shows a paged list of merchants for one city, with a keyword search bar, pull-to-refresh,
 * load-more and three dropdown filter tabs. The city is the cached "choosecity" value, else the
 * cached "city", else a built-in default. getData posts one page request and fills the shared
 * jlist. getDistrictCinemas starts a second chain: on success it calls getCategories, which fills
 * three category lists, builds the tabs in initValue and wires them in initListener. Every reload
 * path sets page, listOffset, jlist and mIsRefreshing before calling getData, and the cinemaId and
 * categoryId filter fields are sent with each request.
 */
package com.norvania.cinema.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.NewMContentActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.MerchantAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ExpandTabView;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.RefreshLayout;
import com.norvania.cinema.view.ViewLeft;
import com.norvania.cinema.view.ViewMiddle;
import com.norvania.cinema.view.ViewRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the merchant list; the host activity must supply the top_right_iv view, because
 * onCreateView looks it up through getActivity().
 */
public class MerchantFragment extends Fragment {
	private View view;
	private RecyclerView lv_merchant;

	/**
	 * One-based page number: reset to 1 on every reload and raised by loadMoreData before it
	 * requests the next page.
	 */
	private int page = 1;
	// 定义显示多少条
	private static final int pageSize = 10;

	/**
	 * Set by each getData response; once true, loadMoreData shows a toast instead of requesting
	 * another page.
	 */
	private Boolean isend = false;
	private RefreshLayout merchant_swipe_layout;
	private RelativeLayout et_merchant_search;

	private LinearLayout image_wu3;
	// 获取实例
	private ACache mCache;
	// 上一次适配器一共显示多少条数据
	private int listOffset = 0;
	private boolean mIsRefreshing = false;
	/**
	 * Holds the "list" array of the most recent merchant response.
	 */
	private JSONArray array;
	/**
	 * Created in init and handed to each new MerchantAdapter, so clearing it and notifying the
	 * adapter empties the list on screen.
	 */
	private List<JSONObject> jlist;
	private MerchantAdapter mAdapter;

	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * Tab content views; their order here sets the positions that getPosition and onRefresh use.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Districts for viewMiddle, each map holding districtId, districtName and the district's
	 * cinemas as a JSON string.
	 */
	private List<Map<String, String>> districts = new ArrayList<Map<String, String>>();
	/**
	 * Categories of type 2, for viewRight.
	 */
	private List<Map<String, String>> c2m = new ArrayList<Map<String, String>>();
	/**
	 * Categories of type 0 for viewLeft; c1m below holds type 1. Each map holds categoryId,
	 * categoryName and parentCategoryId.
	 */
	private List<Map<String, String>> c0m = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> c1m = new ArrayList<Map<String, String>>();
	private LinearLayout ll_merchant_main;

	/**
	 * Both filters start empty and are sent as they stand with every merchant request.
	 */
	private String cinemaId = "";
	private String categoryId = ""; 
	// The name the shown list was searched by ("" for none); load-more keeps it.
	private String searchName = "";
	private LoadingPage lp_merchants;
	protected EditText query;
	protected ImageButton clearSearch;
	protected InputMethodManager inputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_merchant, container, false);
		// Cache used to read the chosen city and the lng/lat values sent with requests.
		mCache = ACache.get(getActivity());

		// 调用init()方法，初始化控件
		init();

		// 数据的请求------------------------------------------------------------------
		if (mCache.getAsString("choosecity") != null) {
			// 请求商户列表
			getData(page, mCache.getAsString("choosecity"), "");
			// 处理其他需要的list
			getDistrictCinemas(mCache.getAsString("choosecity"));
		} else {
			// 请求商户列表
			getData(page,
					mCache.getAsString("city") != null ? mCache
							.getAsString("city") : "东莞", "");
			// Issued right after the list request, with no wait; the filter chain runs on its own.
			getDistrictCinemas(mCache.getAsString("city") != null ? mCache
					.getAsString("city") : "东莞");
		}

		// 搜索部分：显示隐藏，删除按钮的隐藏--------------------------------------------
		getActivity().findViewById(R.id.top_right_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the search bar that init hides at start.
						if (et_merchant_search.isShown()) {
							et_merchant_search.setVisibility(View.GONE);
						} else {
							et_merchant_search.setVisibility(View.VISIBLE);
						}
					}
				});
		// 删除按钮的隐藏
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button and its parent are shown only while the box holds text.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 键盘搜索按钮响应方式
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; for any other action false is
				// returned so the default editor handling goes on.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return handled;
				}
				// A non-blank query restarts paging at page 1 and loads only results for the
				// trimmed name; the filter menus are not reloaded.
				if (!TextUtils.isEmpty(query.getText().toString().trim())) {
					listOffset = 0;
					page = 1;
					mIsRefreshing = true;
					jlist.clear();
					if (mCache.getAsString("choosecity") != null) {
						getData(
								page,
								mCache.getAsString("choosecity"),
								query.getText().toString().trim());
					} else {
						getData(
								page,
								mCache.getAsString("city") != null ? mCache
										.getAsString("city") : "东莞",
								query.getText().toString().trim());
					}
					handled = true;
				} else {
					// An empty query reloads the unfiltered list from page 1 and the filter menus.
					listOffset = 0;
					page = 1;
					jlist.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					if (mCache.getAsString("choosecity") != null) {
						getData(page, mCache.getAsString("choosecity"), "");
						getDistrictCinemas(mCache.getAsString("choosecity"));
					} else {
						getData(page,
								mCache.getAsString("city") != null ? mCache
										.getAsString("city") : "东莞", "");
						getDistrictCinemas(mCache.getAsString("city") != null ? mCache
										.getAsString("city") : "东莞");
					}
					handled = false;
				}
				return handled;
			}
		});

		// 清除搜索框内容,隐藏键盘
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which hides the button; the list itself
				// reloads only through the search action or a refresh.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});

		// 重新加载点击事件，缺省图
		lp_merchants.setOnLoadClickListener(new LoadingPage.reloadingListener() {
			@Override
			public void onItemClick() {
				// State 0 is shown before a reload; getData switches to 2 on a response and to 1
				// on any failure.
				lp_merchants.showPageView(0);
				listOffset = 0;
				page = 1;
				jlist.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				if (mCache.getAsString("choosecity") != null) {
					getData(page, mCache.getAsString("choosecity"), "");
					getDistrictCinemas(mCache.getAsString("choosecity"));
				} else {
					getData(page, mCache.getAsString("city") != null ? mCache
							.getAsString("city") : "东莞", "");
					getDistrictCinemas(mCache.getAsString("city") != null ? mCache
							.getAsString("city") : "东莞");
				}
			}
		});

		// 刷新时禁止RecyclerView滑动
		lv_merchant.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the list cannot be scrolled while a reload
				// is pending.
				return mIsRefreshing;
			}
		});

		// 初始化刷新，加载更多
		merchant_swipe_layout.setColorScheme(
				android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		merchant_swipe_layout
				.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads page 1 with no search text but keeps the cinema
						// and category filters.
						lp_merchants.showPageView(0);
						refreshContent();
					}
				});
		merchant_swipe_layout
				.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
					@Override
					public void loadMore() {
						loadMoreData();
					}
				});
		return view;
	}

	// 加载更多数据的调用方法
	private void loadMoreData() {
		// The next page is requested 1000 ms after the load-more gesture.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The current row count becomes the offset, so getData appends to the existing
				// adapter. For example, with 10 rows listOffset becomes 10 and page 2 adds rows 11
				// to 20. If jlist is empty the offset is 0 and a new adapter is bound instead.
				listOffset = jlist.size();
				if (isend) {
					Toast.makeText(getActivity(), "已经到达最后了", Toast.LENGTH_SHORT)
							.show();
				} else {
					page++;
					if (mCache.getAsString("choosecity") != null) {
						// searchName keeps the current search term, so later pages match the
						// first.
						getData(page, mCache.getAsString("choosecity"), searchName);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					} else {
						getData(page,
								mCache.getAsString("city") != null ? mCache
										.getAsString("city") : "东莞", searchName);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}
				}
				// The load-more indicator is stopped as soon as the request is issued, not when
				// its response arrives.
				merchant_swipe_layout.setLoadMore(false);
			}
		}, 1000);
	}

	// 刷新的调用方法
	private void refreshContent() {
		// Same 1000 ms delay as load-more; the list is emptied at once and page 1 is requested
		// with no search name.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listOffset = 0;
				jlist.clear();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				page = 1;
				if (mCache.getAsString("choosecity") != null) {
					getData(page, mCache.getAsString("choosecity"), "");
				} else {
					getData(page,
							mCache.getAsString("city") != null ? mCache
									.getAsString("city") : "东莞", "");
				}
				// Stops the spinner right after the request is sent.
				merchant_swipe_layout.setRefreshing(false);
			}
		}, 1000);
	}

	// 下拉筛选菜单初始化
	private void initValue() {
		// The views are rebuilt from the lists that were just filled, so each categories response
		// replaces the menus.
		viewLeft = new ViewLeft(getActivity(), c0m, c1m);
		viewMiddle = new ViewMiddle(getActivity(), districts);
		viewRight = new ViewRight(getActivity(), c2m);

		// Clearing first keeps repeated calls from stacking duplicate tabs, since every refresh()
		// calls getDistrictCinemas again and ends up here.
		mViewArray.clear();
		expandTabView.removeAllViews();
		// Middle, left, right gives positions 0, 1 and 2, in step with the three titles below.
		mViewArray.add(viewMiddle);
		mViewArray.add(viewLeft);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("影院");
		mTextArray.add("全部");
		mTextArray.add("特色标签");
		expandTabView.setValue(mTextArray, mViewArray);
	}

	// 初始化控件
	private void init() {
		lv_merchant = (RecyclerView) view.findViewById(R.id.lv_merchant);
		merchant_swipe_layout = (RefreshLayout) view
				.findViewById(R.id.merchant_swipe_layout);
		// jlist must exist before getData runs, which is why init is called ahead of the first
		// requests.
		jlist = new ArrayList<JSONObject>();
		lv_merchant.setLayoutManager(new LinearLayoutManager(getActivity()));
		lv_merchant.setItemAnimator(new DefaultItemAnimator());
		lv_merchant.setHasFixedSize(true);

		et_merchant_search = (RelativeLayout) view
				.findViewById(R.id.et_merchant_search);
		// The search bar starts hidden; the top-right button toggles it.
		et_merchant_search.setVisibility(View.GONE);

		expandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
		ll_merchant_main = (LinearLayout) view.findViewById(R.id.ll_merchant_main);
		image_wu3 = (LinearLayout) view.findViewById(R.id.image_wu3);
		
		lp_merchants = (LoadingPage) view.findViewById(R.id.lp_merchants);

		query = (EditText) view.findViewById(R.id.query);
		clearSearch = (ImageButton) view.findViewById(R.id.search_clear);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 城市，各种Parames的请求方法----------------------------------------------------------
	private void getDistrictCinemas(final String city) {
		// Sends the city together with the cached lng and lat.
		Map<String, String> params = ParserConfig.getDistrictCinemasParams(city, mCache.getAsString("lng"),
			mCache.getAsString("lat"));
		VolleyRequest.RequestPost(getActivity().getApplicationContext(), 
				MyApplication.getInstance().getGetDistrictCinemas(), "getDistrictCinemas", params, new VolleyInterface(getActivity().getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								JSONArray ja = new JSONArray(result);
								// The old districts are dropped only after the response has parsed
								// as an array. An element without districtId, districtName or
								// cinemas throws, and the error page is shown.
								districts.clear();
								for (int i = 0; i < ja.length(); i++) {
									Map<String, String> m = new HashMap<String, String>();
									m.put("districtId", ja.getJSONObject(i).getString("districtId"));
									m.put("districtName", ja.getJSONObject(i).getString("districtName"));
									m.put("cinemas", ja.getJSONObject(i).getJSONArray("cinemas").toString());
									districts.add(m);
								}
			
								// 获取分类的全部数据
								getCategories(city);
							} catch (Exception e) {
								lp_merchants.showPageView(1);
							}
						} else {
							lp_merchants.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_merchants.showPageView(1);
					}
		});
	}

	private void getCategories(final String city) {
		Map<String, String> params = ParserConfig.getGetCategoriesParams();
		VolleyRequest.RequestPost(getActivity().getApplicationContext(), 
				MyApplication.getInstance().getGetCategories(), "categories", params, new VolleyInterface(getActivity().getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						if (result != null) {
							try {
								JSONArray js = new JSONArray(result);
								// All three lists are refilled from scratch. categoryType is
								// compared as the strings "2", "1" and "0"; for example an entry
								// whose type is "1" goes to c1m, and any other type is skipped.
								c0m.clear();
								c1m.clear();
								c2m.clear();
								for (int i = 0; i < js.length(); i++) {
									Map<String, String> cm = new HashMap<String,String>();
									if (js.getJSONObject(i).getString("categoryType").equals(String.valueOf(2))) {
										cm.put("categoryId", js.getJSONObject(i).getString("categoryId"));
										cm.put("categoryName", js.getJSONObject(i).getString("categoryName"));
										cm.put("parentCategoryId", js.getJSONObject(i).getString("parentCategoryId"));
										c2m.add(cm);
									} else if (js.getJSONObject(i).getString("categoryType").equals(String.valueOf(1))) {
										cm.put("categoryId", js.getJSONObject(i).getString("categoryId"));
										cm.put("categoryName", js.getJSONObject(i).getString("categoryName"));
										cm.put("parentCategoryId", js.getJSONObject(i).getString("parentCategoryId"));
										c1m.add(cm);
									} else if (js.getJSONObject(i).getString("categoryType").equals(String.valueOf(0))) {
										cm.put("categoryId", js.getJSONObject(i).getString("categoryId"));
										cm.put("categoryName", js.getJSONObject(i).getString("categoryName"));
										cm.put("parentCategoryId", js.getJSONObject(i).getString("parentCategoryId"));
										c0m.add(cm);
									}
								}
								
								// initListener attaches to the views created in initValue, so it
								// has to run second or the listeners would go to the previous
								// views.
								initValue();
								initListener();
							} catch (Exception e) {
								e.printStackTrace();
								lp_merchants.showPageView(1);
							}
						} else {
							lp_merchants.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_merchants.showPageView(1);
					}
				
		});
	}

    private void initListener() {
        // A left-tab pick also reloads the right tab with the picked id and resets the title of
        // tab 2, since the earlier right-tab choice no longer applies.
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
            @Override
            public void getValue(String showText, String showId) {
                onRefresh(viewLeft, showText, showId);
                viewRight.refresh(getActivity(),showId);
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
        // Closes the open dropdown before the selection is applied.
        expandTabView.onPressBack();
        // The index follows the order of mViewArray and the tab titles in initValue: 0 is
        // viewMiddle and sets cinemaId, 1 is viewLeft and 2 is viewRight, and both of those write
        // categoryId. A view that is not in the array gives -1 and changes no filter.
        int position = getPosition(view);
        if (position >= 0) {
            // A valid selection renames its tab and restarts the list at page 1 with no search
            // name.
            expandTabView.setTitle(showText, position);
    		listOffset = 0;
    		page = 1;
    		mIsRefreshing = true;
    		jlist.clear();
    		if (mCache.getAsString("choosecity") != null) {
    			if (position == 0) {
    				// cinemaId and categoryId are fields that getData sends with every later request, so a
    				// selection stays in effect across refresh and load-more until it is
    				// overwritten.
    				cinemaId = showId;
    				getData(page, mCache.getAsString("choosecity"), "");
				} else if (position == 1) {
					categoryId = showId;
					getData(page, mCache.getAsString("choosecity"), "");
				} else if (position == 2) {
					categoryId = showId;
					getData(page, mCache.getAsString("choosecity"), "");
				}
    		} else {
    			if (position == 0) {
    				cinemaId = showId;
    				getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "");
				} else if (position == 1) {
					categoryId = showId;
					getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "");
				} else if (position == 2) {
					categoryId = showId;
					getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞", "");
				}
    		}
        }
        // The toast shows the picked text even when the view matched no tab.
        Toast.makeText(getActivity(), showText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares by reference, so only the exact instances stored in mViewArray match.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }
   
    /**
     * Each call records merchantName in searchName and sends the current cinemaId and categoryId
     * along with the page and city.
     */
    public void getData(final int pageNum, 
			final String city, final String merchantName) {
    	// Shows the list and hides the empty-state image before the request, so a past empty
    	// result does not linger.
    	image_wu3.setVisibility(View.GONE);
    	lv_merchant.setVisibility(View.VISIBLE);
    	searchName = merchantName;
    	
		Map<String, String> params = ParserConfig.getMerchantsParams(pageNum, pageSize, city, 
				mCache.getAsString("lng"), mCache.getAsString("lat"), merchantName, cinemaId, categoryId);
		VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication
				.getInstance().getGetMerchants(), "merchantFragment", params, new VolleyInterface(getActivity().getApplicationContext()) {
					@Override
					public void onMySuccess(String result) {
						// Set on every response, before parsing; a parse failure below switches it
						// to 1.
						lp_merchants.showPageView(2);
						try {
							if (result != null) {
								// Expects an object whose "list" holds the rows and whose "count"
								// holds the total.
								array = new JSONObject(result).getJSONArray("list");
								if (array.length() != 0) {
									// 判断是否已加载到最后一页
									int count = new JSONObject(result).getInt("count");
									// Example with count 25 and pageSize 10: page 1 gives 15 and
									// page 2 gives 5, so more remain; page 3 gives -5, so isend
									// becomes true. With count 10, page 1 gives 0, so the end is
									// reached at once.
									if (count - pageNum * pageSize > 0
											&& count != pageSize) {
										isend = false;
									} else {
										isend = true;
									}

									// Rows are appended, so jlist must already be cleared for a
									// fresh list.
									for (int i = 0; i < array.length(); i++) {
										JSONObject jobject = (JSONObject) array.get(i);
										jlist.add(jobject);
									}
									
									// listOffset is 0 on the first page of any reload, so a new adapter is
									// bound to jlist. Otherwise listOffset holds the size jlist had before
									// loading more, and the new rows are appended to the existing
									// adapter. Every path that empties jlist for a fresh list
									// should also set listOffset to 0.
									if (listOffset == 0) {
										// 适配并且启动适配器,填充数据
										mAdapter = new MerchantAdapter(getActivity(), jlist);
										lv_merchant.setAdapter(mAdapter);
									} else {
										mAdapter.notifyDataSetChanged();
									}

									// 设置adapter的子项点击事件
									mAdapter.setOnItemClickListener(new MerchantAdapter.OnRecyclerViewItemClickListener() {
										@Override
										public void onItemClick(View view, String mp) {
											// Opens the detail screen with the row's mp value in
											// the "mp" extra, but not while a reload is pending.
											if (!mIsRefreshing) {
												Intent it = new Intent(getActivity(),
														NewMContentActivity.class);
												it.putExtra("mp", mp);
												startActivity(it);
											}
										}
									});
									mIsRefreshing = false;
								} else {
									// An empty page ends the list; the empty-state image replaces
									// the list only when nothing is listed.
									image_wu3.setVisibility(jlist.isEmpty() ? View.VISIBLE : View.GONE);
									lv_merchant.setVisibility(jlist.isEmpty() ? View.GONE : View.VISIBLE);
									isend = true;
								}
							} else {
								// A null result also marks the end, which stops further load-more
								// calls.
								isend = true;
								lp_merchants.showPageView(1);
							}
						} catch (Exception e) {
							lp_merchants.showPageView(1);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						lp_merchants.showPageView(1);
					}
		});
	}
    
	/**  
	 * 隐藏软键盘  
	 */
	protected void hideSoftKeyboard() {
	// Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some view
	// holds focus, because the window token comes from that view.
	if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
		if (getActivity().getCurrentFocus() != null)  
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()  
	        .getWindowToken(),  
	        InputMethodManager.HIDE_NOT_ALWAYS);  
	    }  
	}  
	
	// 刷新所用的方法
	public void refresh(){
		try {
			// Runs on the UI thread so callers on any thread can use it; if the fragment has no
			// activity, the exception is caught and printed.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Like the initial load, this reloads page 1 with no search text and rebuilds
					// the filter menus, while keeping the current cinemaId and categoryId.
					listOffset = 0;
					page = 1;
					mIsRefreshing = true;
					jlist.clear();
					if (mCache.getAsString("choosecity") != null) {
						// 请求商户列表
						getData(page, mCache.getAsString("choosecity"), "");
						// 处理其他需要的list
						getDistrictCinemas(mCache.getAsString("choosecity"));
					} else {
						// 请求商户列表
						getData(page,
								mCache.getAsString("city") != null ? mCache
										.getAsString("city") : "东莞", "");
						getDistrictCinemas(mCache.getAsString("city") != null ? mCache
								.getAsString("city") : "东莞");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
