/*
 * Shows the cinemas of one city in a RecyclerView. Rows are fetched by a POST of one page of up to
 * 1000, and the list offers district filtering through a popup, pull-to-refresh and a text filter.
 * The city always comes from the cache key "choosecity", then "city", then a fixed literal, and
 * every reload path repeats this chain. Each reset clears the shared cinemas list, zeroes
 * loadedCount, sets page to 1 and raises mIsRefreshing before calling getData. The response then
 * appends rows and either builds a new adapter or notifies the current one. smsMoreList is filled
 * by getDistrict and handed to each new PopWindow, whose dismiss runs areaListener with the chosen
 * district.
 */
package com.norvania.cinema.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.norvania.cinema.BookingActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.CinameAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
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

/**
 * Holds the view references found once in init, the paging state shared by getData and the reload
 * paths, and the cinema rows behind the adapter.
 */
public class CinemaFragment extends Fragment {

    private View view;
    private RecyclerView lv_cinema;
    private LinearLayout image_wu6;
    private CinameAdapter myAdapter;
    private ACache mCache;
    /**
     * 1-based page index sent to the server; every reset sets it back to 1, and loadMoreData
     * raises it by one only while isend is false.
     */
    private int page = 1;
    /**
     * Rows asked for per request; getData's isend test compares the server's count against this
     * value.
     */
    private static final int pageSize = 1000;
    /**
     * Set by getData from the server's count, and set true on a null response; loadMoreData asks
     * for no further page once it is true.
     */
    private Boolean isend = false;
    /**
     * Number of rows already on screen before the pending request; 0 makes getData build a fresh
     * adapter, and any other value makes it append and notify.
     */
    private int loadedCount = 0;

    protected EditText query;
    protected ImageButton clearSearch;
    protected InputMethodManager inputMethodManager;

    /**
     * Rebuilt on each reload with the current city and smsMoreList, so the dismiss listener has to
     * be attached again after each construction.
     */
    PopWindow pw;
    /**
     * District rows for the popup, each a one-entry map under the key "sms_more"; the same list
     * object is passed to every PopWindow built here.
     */
    List<Map<String, String>> smsMoreList;
    // Set on each new popup, so a district chosen in it filters the list.
    private PopupWindow.OnDismissListener areaListener;

    private List<JSONObject> cinemas;
    /**
     * True from the moment cinemas is cleared until getData has added a non-empty page; while
     * true, touches on the list and item clicks are ignored.
     */
    private boolean mIsRefreshing = false;

    private RefreshLayout cinema_swipe_layout;

    //加载界面
    private LoadingPage lp_cinema_fragment;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init reads views from this inflated layout, so it has to follow this line; mCache is
        // read by every later step.
        view = inflater.inflate(R.layout.fragment_cinema, container, false);
        mCache = ACache.get(getActivity());
        init();
        // "choosecity" wins over "city", and the fixed literal is used only when both are empty.
        // For example, with "choosecity" empty and "city" set, the second branch loads cinemas and
        // districts for "city".
        if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
            getData(page, mCache.getAsString("choosecity"), "", "");
            getDistrict(mCache.getAsString("choosecity"));
            // PopWindow receives smsMoreList right after getDistrict; when districts come from the
            // network, the list is filled later by the response callback.
            pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("choosecity"));
        } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
            getData(page, mCache.getAsString("city"), "", "");
            getDistrict(mCache.getAsString("city"));
            pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("city"));
        } else {
            getData(page, "东莞", "", "");
            getDistrict("东莞");
            pw = new PopWindow(getActivity(), smsMoreList, "东莞");
        }
        //防止RecyclerView刷新数据出现错乱
        lv_cinema.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while cinemas is being cleared and refilled.
                // This keeps the list from being scrolled or tapped until the new rows arrive.
                return mIsRefreshing;
            }
        });
        //reload页面
        lp_cinema_fragment.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                // Switches the LoadingPage to state 0 and reissues the same requests as
                // onCreateView; areaListener is assigned before onCreateView returns, so it is set
                // when this click arrives.
                lp_cinema_fragment.showPageView(0);
                if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
                    getData(page, mCache.getAsString("choosecity"), "", "");
                    getDistrict(mCache.getAsString("choosecity"));
                    pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("choosecity"));
                } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
                    getData(page, mCache.getAsString("city"), "", "");
                    getDistrict(mCache.getAsString("city"));
                    pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("city"));
                } else {
                    getData(page, "东莞", "", "");
                    getDistrict("东莞");
                    pw = new PopWindow(getActivity(), smsMoreList, "东莞");
                }
                // The popup was just replaced, so the district listener has to be attached to the
                // new instance.
                pw.setOnDismissListener(areaListener);
            }
        });
        //下拉刷新
        //设置刷新时动画的颜色，可以设置4个
        cinema_swipe_layout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        cinema_swipe_layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lp_cinema_fragment.showPageView(0);
                // refreshContent waits one second before clearing the rows and reloading them.
                refreshContent();
            }
        });
        //上拉加载
        cinema_swipe_layout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void loadMore() {
            }
        });

        //显示地区选择窗口
        getActivity().findViewById(R.id.top_right_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.showPopupWindow(getActivity().findViewById(R.id.toolbar));
            }
        });
        //选择地区
        areaListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A null getArea() leaves the list and the paging state unchanged.
                if (pw.getArea() != null) {
                    loadedCount = 0;
                    page = 1;
                    mIsRefreshing = true;
                    // This clear runs before the request, so a new adapter is built on the
                    // response, because loadedCount is 0.
                    cinemas.clear();
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
                        // The city follows the same chain as elsewhere, with the picked district
                        // as the third argument and an empty cinema name.
                        getData(page, mCache.getAsString("choosecity"), pw.getArea(), "");
                    } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
                        getData(page, mCache.getAsString("city"), pw.getArea(), "");
                    } else {
                        getData(page, "东莞", pw.getArea(), "");
                    }
                }
            }
        };
        // Must come after areaListener is assigned above; attaching it earlier would pass null.
        pw.setOnDismissListener(areaListener);
        //根据影院名称搜索
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the clear button and its parent are shown only while the field holds text.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);
                }
                // The adapter's Filter narrows the rows by the trimmed text; before the first
                // response there is no adapter, and typing leaves the list as it is.
                if (myAdapter != null) {
                    myAdapter.getFilter().filter(query.getText().toString().trim());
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
        //点击清除
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty value, which hides the
                // button and filters with an empty string.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

        return view;
    }

    /**
     * Fills smsMoreList with district names for city. They come from the cache key city +
     * "District" when present, and otherwise from a POST whose response is cached under that key.
     * The list is cleared first, so names from another city never remain, and a parse failure
     * keeps only the rows added before it.
     */
    private void getDistrict(final String city) {
        smsMoreList.clear();
        if (mCache.getAsJSONArray(city + "District") != null) {
            try {
                JSONArray ja = mCache.getAsJSONArray(city + "District");
                for (int i = 0; i < ja.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sms_more", ja.getJSONObject(i).getString("districtName"));
                    smsMoreList.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The request is asynchronous, so smsMoreList stays empty until onMySuccess runs, and
            // an error leaves it empty.
            Map<String, String> params = ParserConfig.getGetDistrictsParams(city);
            VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication.getInstance().getGetDistricts(), "cinameFragmentDistrict", params, new VolleyInterface(getActivity().getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    if (result != null) {
                        try {
                            JSONArray ja = new JSONArray(result);
                            // The district array is cached under city + "District" with no expiry,
                            // so later calls for the same city skip the network.
                            mCache.put(city + "District", ja);
                            for (int i = 0; i < ja.length(); i++) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("sms_more", ja.getJSONObject(i).getString("districtName"));
                                smsMoreList.add(map);
                            }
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
    }

    /**
     * Posts one page request for city, district and cinemaName, along with the cached "lng" and
     * "lat", and appends the returned rows to cinemas. An empty list swaps the list for image_wu6,
     * while a network error, a parse error or a null result puts the LoadingPage into state 1.
     */
    private void getData(final int pageIndex, final String city, String district, String cinemaName) {
        // Hides the empty-state view up front so an earlier empty result does not stay over the
        // new one.
        image_wu6.setVisibility(View.GONE);
        cinema_swipe_layout.setVisibility(View.VISIBLE);
        Map<String, String> params = ParserConfig.getCinemasParams(pageIndex, pageSize, city, mCache.getAsString("lng"),
                mCache.getAsString("lat"), district, null, cinemaName);
        VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication.getInstance().getGetCinemas(), "cinameFragment", params, new VolleyInterface(getActivity().getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                lp_cinema_fragment.showPageView(2);
                if (result != null) {

                    try {
                        // Expects an object with a "list" array and a "count" total; a missing key
                        // throws and ends in the catch below.
                        JSONArray js = new JSONObject(result).getJSONArray("list");
                        if (js.length() != 0) {
                            // A non-empty response is cached under city + "cinema" with the save
                            // time 86400; refreshContent and refresh remove this key before
                            // requesting again.
                            mCache.put(city + "cinema", new JSONObject(result), 86400);
                            cinema_swipe_layout.setBackgroundColor(Color.WHITE);
                            int count = new JSONObject(result).getInt("count");
                            // With pageSize 1000, count 1500 on page 1 gives 500 >= 0 and 1500 !=
                            // 1000, so more pages remain. Count 800 gives -200, and count exactly
                            // 1000 fails the second test, so both of these set isend.
                            if (count - pageIndex * pageSize >= 0 && count != pageSize) {
                                isend = false;
                            } else {
                                isend = true;
                            }
                            for (int i = 0; i < js.length(); i++) {
                                cinemas.add(js.getJSONObject(i));
                            }
                            // loadedCount == 0 means the list was just cleared, so a new adapter is built
                            // over cinemas. Otherwise the new rows were appended to the same list,
                            // and the existing adapter only needs notifying.
                            if (loadedCount == 0) {
                                myAdapter = new CinameAdapter(getActivity(), cinemas, false);
                                lv_cinema.setAdapter(myAdapter);

                            } else {
                                myAdapter.notifyDataSetChanged();
                            }

                            //RecycleView item监听事件
                            myAdapter.setOnItemClickListener(new CinameAdapter.OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, JSONObject cinema) {
                                    //防止RecyclerView刷新数据出错
                                    if (!mIsRefreshing) {
                                        try {
                                            Intent it = new Intent(getActivity(), BookingActivity.class);
                                            // Each field uses a getter that throws when the key is
                                            // missing, so a cinema lacking any of them opens
                                            // nothing; releaseTime and system are passed as ints.
                                            it.putExtra("cinemaId", cinema.getString("cinemaId"));
                                            it.putExtra("cinemaName", cinema.getString("cinemaName"));
                                            it.putExtra("free", cinema.getString("free"));
                                            it.putExtra("selectseat", cinema.getString("selectSeat"));
                                            it.putExtra("releaseTime", cinema.getInt("releaseTime"));
                                            it.putExtra("system", cinema.getInt("system"));
                                            getActivity().startActivity(it);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // Only a non-empty page clears the flag; an empty or failed response
                            // leaves it as it was.
                            mIsRefreshing=false;
                        } else {
                            image_wu6.setVisibility(View.VISIBLE);
                            cinema_swipe_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed response shows the same LoadingPage state as a network
                        // error.
                        lp_cinema_fragment.showPageView(1);
                    }

                } else {
                    isend = true;
                    lp_cinema_fragment.showPageView(1);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_cinema_fragment.showPageView(1);
            }
        });

    }

    /**
     * 下拉刷新数据
     */
    private void refreshContent() {
        // The no-argument Handler binds to the looper of the calling thread, so the delayed run
        // happens on that thread one second later.
        Handler handler = new Handler();//延时 加载数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been left within the second.
                if (getActivity() == null) {
                    return;
                }
                loadedCount = 0;
                page = 1;
                mIsRefreshing = true;
                cinemas.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
                    // Drops the cached cinema list of the resolved city before asking for fresh
                    // rows.
                    mCache.remove(mCache.getAsString("choosecity") + "cinema");
                    getData(page, mCache.getAsString("choosecity"), "", "");
                } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
                    mCache.remove(mCache.getAsString("city") + "cinema");
                    getData(page, mCache.getAsString("city"), "", "");
                } else {
                    mCache.remove("东莞" + "cinema");
                    getData(page, "东莞", "", "");
                }
                // The spinner stops right after the request is sent, not when its response
                // arrives.
                cinema_swipe_layout.setRefreshing(false);
            }
        }, 1000); //间隔一秒
    }

    /**
     * 上啦加载更多数据
     */
    private void loadMoreData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // loadedCount records how many rows were already shown, so getData appends to the current
                // adapter instead of replacing it.
                loadedCount = cinemas.size();
                // With isend true nothing is requested, but the load-more indicator below is still
                // closed.
                if (!isend) {
                    page = page + 1;
                    if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
                        getData(page, mCache.getAsString("choosecity"), "", "");
                    } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
                        getData(page, mCache.getAsString("city"), "", "");
                    } else {
                        getData(page, "东莞", "", "");
                    }
                }
                cinema_swipe_layout.setLoadMore(false);
            }
        }, 1000);
    }

    /**
     * Looks up the views and creates both lists; it must run before getData, getDistrict or
     * PopWindow use them.
     */
    private void init() {
        lv_cinema = (RecyclerView) view.findViewById(R.id.lv_cinema);
        cinema_swipe_layout = (RefreshLayout) view.findViewById(R.id.cinema_swipe_layout);
        lv_cinema.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv_cinema.setItemAnimator(new DefaultItemAnimator());
        lv_cinema.setHasFixedSize(true);
        image_wu6 = (LinearLayout) view.findViewById(R.id.image_wu6);
        query = (EditText) view.findViewById(R.id.query);
        clearSearch = (ImageButton) view.findViewById(R.id.search_clear);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        smsMoreList = new ArrayList<>();
        cinemas = new ArrayList<>();

        lp_cinema_fragment = (LoadingPage) view.findViewById(R.id.lp_cinema_fragment);
    }

    protected void hideSoftKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not the hidden state and
        // some view holds focus, because that view's window token is needed.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity()
                                .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reloads at once, without refreshContent's delay. It also clears the cached cinema list,
     * reloads districts and rebuilds the popup for the current city.
     */
    public void refresh() {
        loadedCount = 0;
        page = 1;
        mIsRefreshing = true;
        cinemas.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
            mCache.remove(mCache.getAsString("choosecity") + "cinema");
            getData(page, mCache.getAsString("choosecity"), "", "");
            getDistrict(mCache.getAsString("choosecity"));
            pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("choosecity"));
        } else if (!TextUtils.isEmpty(mCache.getAsString("city"))) {
            mCache.remove(mCache.getAsString("city") + "cinema");
            getData(page, mCache.getAsString("city"), "", "");
            getDistrict(mCache.getAsString("city"));
            pw = new PopWindow(getActivity(), smsMoreList, mCache.getAsString("city"));
        } else {
            mCache.remove("东莞" + "cinema");
            getData(page, "东莞", "", "");
            getDistrict("东莞");
            pw = new PopWindow(getActivity(), smsMoreList, "东莞");
        }
        // The new popup needs the district listener again, as on the reload path.
        pw.setOnDismissListener(areaListener);
    }

}
