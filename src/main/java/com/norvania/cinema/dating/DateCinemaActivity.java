/*
 * Shows a searchable list of cinemas for one city and opens a booking screen for the tapped
 * cinema. onCreate resolves the city from the cache, then getData loads cinemas into the shared
 * cinemas list behind a CinameAdapter while getDistrict fills smsMoreList for the district
 * PopWindow. Pull-to-refresh, the retry button and a district picked in the popup all follow the
 * same reset-then-reload path: zero pageOffset, reset page, set mIsRefreshing, clear cinemas, call
 * getData. Typing in the search box filters the adapter in place rather than sending a new
 * request.
 */
package com.norvania.cinema.dating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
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

public class DateCinemaActivity extends BaseActivity {
    protected Toolbar cinemalist_toolbar;
    private FrameLayout back_fl;
    private TextView main_title;
    private RelativeLayout top_right_rl;
    private RelativeLayout top_right_rl2;
    private RelativeLayout top_right_rl3;
    private RelativeLayout rl_area;
    private RelativeLayout rl_open_side;
    private ImageView open_side;
    private View mItemView;
    /**
     * Assigned the newest instance in onCreate; nothing in this class sets it back to null.
     */
    public static DateCinemaActivity instance=null;
    private RecyclerView lv_cinemalist;
    private int page=1;
    private Boolean isend=false;
    /**
     * Requested page size; getData also compares the server count with currentpage times this
     * value to set isend.
     */
    private static final int pageSize=1000;
    private LoadingPage lp_cinemalist;
    /**
     * getData appends each response here and hands this list to the adapter; every reload path
     * clears it first.
     */
    private List<JSONObject> cinemas;
    /**
     * Zero marks a fresh load in getData, which then builds a new adapter; each reload path sets
     * it back to zero.
     */
    private int pageOffset =0;
    /**
     * Set at the start of a reload and cleared after a response parses; while true the list
     * consumes touches and item clicks do nothing.
     */
    private boolean mIsRefreshing=false;
    private RefreshLayout cinemalist_swipe_layout;
    private ImageView top_right_iv;
    private ACache mCache;
    protected InputMethodManager inputMethodManager;
    protected EditText query;
    protected ImageButton clearSearch;
    PopWindow pw;
    /**
     * District rows for the popup, each a map with the single key sms_more; getDistrict refills
     * this list in place and the same list object is passed to each PopWindow.
     */
    List<Map<String, String>> smsMoreList;
    private CinameAdapter myAdapter;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinema_list);
        mCache=ACache.get(DateCinemaActivity.this);
        instance=this;
        init();
        // City resolution order is the chosen city, then the cached city, then the fixed default;
        // the same order is repeated in every reload path below.
        if (mCache.getAsString("choosecity") != null) {
            getData(page,mCache.getAsString("choosecity"),"","");
            getDistrict(mCache.getAsString("choosecity"));
            // The popup is built right after getDistrict starts its asynchronous request, so it
            // receives the list object while it may still be empty.
            pw=new PopWindow(this,smsMoreList,mCache.getAsString("choosecity"));
        }else{
            getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞","","");
            getDistrict(mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
            pw=new PopWindow(this,smsMoreList,mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
        }
        setSupportActionBar(cinemalist_toolbar);
        // Swallow touches on the list while a refresh is in progress
        lv_cinemalist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so scrolling and taps are blocked only while
                // mIsRefreshing is set.
                return mIsRefreshing;
            }
        });
        cinemalist_swipe_layout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The loading view is shown at once, but the actual reload runs after the delay inside
        // refreshContent.
        cinemalist_swipe_layout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lp_cinemalist.showPageView(0);
                refreshContent();
            }
        });
        // Does nothing, so reaching the end of the list sends no further request.
        cinemalist_swipe_layout.setLoadMoreListener(new RefreshLayout.LoadMoreListener() {
            @Override
            public void loadMore() {
            }

        });
        // This view shows the left arrow set in init and acts as back by closing the activity.
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button and its parent are hidden with INVISIBLE rather than GONE, so
                // they keep their space in the layout.
                if (s.length() > 0) {

                    clearSearch.setVisibility(View.VISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.VISIBLE);

                } else {

                    clearSearch.setVisibility(View.INVISIBLE);
                    ((View) clearSearch.getParent()).setVisibility(View.INVISIBLE);

                }
                // Filtering works on the current adapter only; before the first successful load
                // there is no adapter, and an adapter built by a later load starts unfiltered even
                // if the box still has text.
                if(myAdapter!=null){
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

                                               // Clearing the text fires onTextChanged with an
                                               // empty string, which hides the button again and
                                               // resets the filter.
                                               query.getText().clear();
                                               hideSoftKeyboard();
                                           }
                                       }
        );

        top_right_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Anchored to the toolbar; the choice is read back in the dismiss listener below.
                pw.showPopupWindow(findViewById(R.id.cinemalist_toolbar));
            }
        });
       final PopupWindow.OnDismissListener areaChosen = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // When getArea returns null nothing reloads and the current list stays as it is.
                if(pw.getArea()!=null){
                    pageOffset=0;
                    page=1;
                    mIsRefreshing=true;
                    // Success appends to cinemas, so it must be emptied before a fresh request or
                    // the old rows stay in front.
                    cinemas.clear();
                    if(mCache.getAsString("choosecity")!=null){
                        // The chosen district goes in as the district filter; the name filter
                        // stays empty.
                        getData(page, mCache.getAsString("choosecity"), pw.getArea(), "");
                    }else{
                        getData(page,mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞",pw.getArea(),"");
                    }

                }
            }
        };
       // The listener is attached to this PopWindow; the retry path replaces pw, so it attaches
       // the listener again there.
       pw.setOnDismissListener(areaChosen);
        lp_cinemalist.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                lp_cinemalist.showPageView(0);
                // The retry builds a new PopWindow and gives it the same dismiss listener.
                // getDistrict replaces the districts the first load may have fetched.
                if (mCache.getAsString("choosecity") != null) {
                    getData(page,mCache.getAsString("choosecity"),"","");
                    getDistrict(mCache.getAsString("choosecity"));
                    pw=new PopWindow(DateCinemaActivity.this,smsMoreList,mCache.getAsString("choosecity"));
                }else{
                    getData(page, mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞","","");
                    getDistrict(mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
                    pw=new PopWindow(DateCinemaActivity.this,smsMoreList,mCache.getAsString("city") != null ? mCache.getAsString("city") : "东莞");
                }
                pw.setOnDismissListener(areaChosen);
            }

        });
    }
    /**
     * Posts the city name to the districts endpoint and, on success, rewrites smsMoreList from a
     * JSON array whose objects each carry districtName. A null result or a network error switches
     * the loading page to state 1. A parse failure is only logged, which leaves whatever rows were
     * added before the exception.
     */
    private void getDistrict(final String cityName){
	    /* 请求参数 */
        Map<String, String> params = ParserConfig.getGetDistrictsParams(cityName);
	    /* 参数，Tag,返回值 */
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getGetDistricts(), "getDistrict",
                params, new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {

                        if (result != null) {
                            try {
                                // The response body is parsed as a bare JSON array, not an object.
                                JSONArray districts=new JSONArray(result);
                                smsMoreList.clear();
                                for (int i=0;i<districts.length();i++){
                                    Map<String, String> item = new HashMap<String, String>();
                                    // getString throws if districtName is absent, which stops the
                                    // loop at that row and falls into the catch.
                                    item.put("sms_more",districts.getJSONObject(i).getString("districtName") );
                                    // The list was emptied above, so a repeated call does not
                                    // add a second copy.
                                    smsMoreList.add(item);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }else{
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
     * Requests one page of cinemas for the city, district and name, using the cached lng/lat, and
     * appends the results to cinemas. The caller must clear cinemas and reset pageOffset
     * beforehand for a fresh list.
     */
    private void getData(final int currentpage,final String cityName,String district,String cname) {

	    /* 请求参数 */
        Map<String, String> params = ParserConfig.getCinemasParams(currentpage, pageSize, cityName, mCache.getAsString("lng"), mCache.getAsString("lat"),district,null,cname);
	    /* 参数，Tag,返回值 */
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getInstance().getGetCinemas(), "getFilmCinemas",
                params, new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        // The content state is shown before parsing; a parse failure below then
                        // replaces it with state 1.
                        lp_cinemalist.showPageView(2);
                        if (result != null) {
                            try {
                                // 实例一个JSONArray对象
                                JSONArray jsonarray = new JSONObject(result).getJSONArray("list");
                                // The body is parsed a second time here to read count, the total
                                // reported by the server.
                                int count=new JSONObject(result).getInt("count");
                                // For example, count 1200 on page 1 gives 1200 - 1000 = 200, so
                                // isend is false; count 800 gives -200, so isend is true. An exact
                                // count of 1000 gives 0, which also leaves isend false.
                                if(count-currentpage*pageSize<0){
                                    isend=true;
                                }else {
                                    isend=false;
                                }
                                // 追加数据到json对象中
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    cinemas.add(jsonarray.getJSONObject(i));
                                }
                                // An offset of 0 means a fresh load, so a new adapter is built
                                // over cinemas. Any other offset means cinemas grew in place and
                                // only needs a notify.
                                if(pageOffset == 0){
                                    myAdapter = new CinameAdapter(DateCinemaActivity.this, cinemas, true);
                                    lv_cinemalist.setAdapter(myAdapter);
                                } else {
                                    //获得更多数据
                                    myAdapter.notifyDataSetChanged();
                                }
                                // The click listener is set again after each successful response,
                                // whether the adapter was just built or only notified.
                                myAdapter.setOnItemClickListener(new  CinameAdapter. OnRecyclerViewItemClickListener() {

                                    @Override
                                    public void onItemClick(View view, JSONObject info) {
                                        // Clicks are ignored during a reload because cinemas has
                                        // just been cleared and the tapped row may no longer match
                                        // the data.
                                        if(!mIsRefreshing){

                                            try{

                                                intent = new Intent(DateCinemaActivity.this, BookingActivity.class);
                                                // getString and getInt throw on a missing or
                                                // non-convertible field; the catch then logs it and
                                                // no screen opens. releaseTime and system are sent
                                                // as ints, the rest as strings.
                                                intent.putExtra("cinemaId", info.getString("cinemaId"));
                                                intent.putExtra("cinemacode", info.getString("cinemaCode"));
                                                intent.putExtra("cinemaName", info.getString("cinemaName"));
                                                intent.putExtra("free", info.getString("free"));
                                                intent.putExtra("selectseat", info.getString("selectSeat"));
                                                intent.putExtra("releaseTime", info.getInt("releaseTime"));
                                                intent.putExtra("system", info.getInt("system"));
                                                startActivity(intent);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                                // Reached only when the whole response parsed; the failure paths
                                // leave mIsRefreshing as it was.
                                mIsRefreshing = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                lp_cinemalist.showPageView(1);
                            }

                        } else {
                            // A null body is treated as end of data and shows state 1.
                            isend=true;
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
     * Waits one second on a Handler bound to the calling thread's looper, then runs the same
     * reset-and-reload sequence as the dismiss listener with no district. The swipe spinner is
     * stopped right after the request is sent, not when its response arrives.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                pageOffset =0;
                page=1;
                mIsRefreshing = true;
                cinemas.clear();
                if(mCache.getAsString("choosecity")!=null){
                    getData(page, mCache.getAsString("choosecity"), "", "");
                }else{
                    getData(page,mCache.getAsString("city")!=null?mCache.getAsString("city"):"东莞","","");
                }

                cinemalist_swipe_layout.setRefreshing(false);
            }
        }, 1000);

    }
    /**
     * Binds views and creates cinemas and smsMoreList. It must run before any getData or PopWindow
     * call in onCreate, since both use these fields.
     */
    private  void init(){

        cinemalist_toolbar=(Toolbar)findViewById(R.id.cinemalist_toolbar);

        main_title=(TextView) findViewById(R.id.main_title);
        main_title.setText("选择影院");
        rl_open_side=(RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area=(RelativeLayout) findViewById(R.id.rl_area);
        // The area row and the two extra top-right slots are hidden, leaving only top_right_rl
        // with top_right_iv visible on the right.
        rl_area.setVisibility(View.GONE);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);

        back_fl=(FrameLayout)findViewById(R.id.back_fl);
        top_right_iv=(ImageView)findViewById(R.id.top_right_iv);

        top_right_rl=(RelativeLayout) findViewById(R.id.top_right_rl);
        top_right_rl2=(RelativeLayout) findViewById(R.id.top_right_rl2);
        top_right_rl3=(RelativeLayout) findViewById(R.id.top_right_rl3);
        top_right_rl2.setVisibility(View.GONE);
        top_right_rl3.setVisibility(View.GONE);
        back_fl.setVisibility(View.VISIBLE);
        top_right_iv.setVisibility(View.VISIBLE);
        top_right_iv.setImageResource(R.drawable.choose);

        query=(EditText)findViewById(R.id.query);
        clearSearch=(ImageButton)findViewById(R.id.search_clear);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        lv_cinemalist=(RecyclerView) findViewById(R.id.lv_cinemalist);
        cinemalist_swipe_layout=(RefreshLayout)findViewById(R.id.cinemalist_swipe_layout);
        lv_cinemalist.setLayoutManager(new LinearLayoutManager(this));
        lv_cinemalist.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that item changes do not alter its own size, so it can
        // skip relaying out itself.
        lv_cinemalist.setHasFixedSize(true);

        // Both lists are created once here; later code only clears and refills them and never
        // reassigns the fields.
        cinemas = new ArrayList<JSONObject>();
        smsMoreList = new ArrayList<Map<String, String>>();
        lp_cinemalist=(LoadingPage) findViewById(R.id.lp_cinemalist);
    }

    protected void hideSoftKeyboard() {
        // Skips the call when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN, and
        // when nothing has focus, since the window token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * Both lifecycle hooks only forward to the superclass; no request is paused or resumed here.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
