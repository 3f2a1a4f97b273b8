/*
 * Shows a paged three-column grid of members fetched from the server by POST, with
 * pull-to-refresh, load-more and a sex filter. onCreateView calls init, then getData for page 1,
 * and its success callback either builds a new adapter over the shared jlist or appends to it and
 * notifies. switchAction, the filter popup and refresh reset the shared state (page, loadedCount,
 * jlist) before a first-page fetch, and loadComplete stops whichever list indicator mCurrentAction
 * names. isend, set from the server's count, decides whether load-more sends a request at all.
 */
package com.norvania.cinema.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.AccompanyAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.PicturePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageFragment extends Fragment {
    private XRecyclerView lv_chatmessage;
    private AccompanyAdapter mAdapter;
    private List<JSONObject> jlist;
    private LoadingPage lp_all_accompany;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ACache mCache;
    private View view;
    /**
     * Records which gesture started the current request so that loadComplete stops the matching
     * indicator.
     */
    private int mCurrentAction = ACTION_REFRESH;
    private boolean mIsRefreshing = false;
    private static final int ACTION_REFRESH = 0x0001;
    private static final int ACTION_LOAD_MORE = 0x0002;
    private LinearLayout image_wu7;
    /**
     * Page number sent to the server, starting at 1; load-more increments it before fetching.
     */
    private int page = 1;
    private static final int pageSize =15;
    /**
     * Number of rows held before the current request; 0 makes a successful response build a new
     * adapter instead of notifying the old one.
     */
    private int loadedCount = 0;
    private PicturePopupWindow menuWindow;
    /**
     * Filter value sent with the request; -1 means no sex parameter is added.
     */
    private int sex = -1;
    /**
     * True once the server has reported no further pages or a request has failed, so load-more
     * shows a toast instead of fetching.
     */
    private Boolean isend = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chatmessage, container, false);
        mCache = ACache.get(getActivity());
        init();
        getData(page, sex);
        // Both the loading page's retry action and the empty view re-request the current page with
        // the current filter.
        lp_all_accompany.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                lp_all_accompany.showPageView(0);
                getData(page, sex);
            }
        });
        image_wu7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lp_all_accompany.showPageView(0);
                getData(page, sex);
            }
        });
        // The filter button belongs to the host activity's layout, so this needs the fragment to
        // be attached to an activity that has top_right_rl2.
        getActivity().findViewById(R.id.top_right_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow = new PicturePopupWindow(getActivity(), itemsOnClick, "只看男", "只看女","全部");
                menuWindow.showAtLocation(image_wu7,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        return view;
    }

    private void getData(int page, int sex) {
        image_wu7.setVisibility(View.GONE);
        Map<String, String> params = null;
        // The overload without sex is used for the unfiltered case, so the filter is only sent
        // when sex is 0 or 1.
        if (sex > -1)
            params = ParserConfig.getAllAccompanyMembersParams(page, pageSize, mCache.getAsString("lng"), mCache.getAsString("lat"),sex);
        else
            params = ParserConfig.getAllAccompanyMembersParams(page, pageSize, mCache.getAsString("lng"), mCache.getAsString("lat"));
        VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication.getInstance().getGetAllAccompanyMembers(), "allAccompanyMembers", params, new VolleyInterface(getActivity().getApplicationContext()) {

            @Override
            public void onMySuccess(String result) {
                lp_all_accompany.showPageView(2);
                try {
                    if (result != null) {
                        // The response is parsed twice, once for the rows and once for the total
                        // count.
                        JSONArray ja = new JSONObject(result).getJSONArray("list");
                        int counts = new JSONObject(result).getInt("count");
                        // Uses the page argument, not the field. Example with pageSize 15: count
                        // 40 at page 2 gives 40 - 30 = 10 > 0, so more remain; at page 3 it gives
                        // -5, so isend becomes true. Count 15 at page 1 gives 0, also the end.
                        if (counts-(page*pageSize)>0&&counts != pageSize) {
                            isend = false;
                        }else{
                            isend = true;
                        }
                        // Rows are appended, so jlist must already be cleared for a first page;
                        // the reset paths do that before calling here.
                        for (int i = 0; i < ja.length(); i++) {
                            jlist.add(ja.getJSONObject(i));
                        }

                        // loadedCount is 0 only for a first page (refresh, filter change or initial
                        // load). Then a new adapter is built over jlist. Otherwise rows were appended
                        // to the same list and only a notify is needed.
                        if (loadedCount == 0) {
                            mAdapter = new AccompanyAdapter(getActivity(),jlist);
                            mIsRefreshing = false;
                            lv_chatmessage.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        loadComplete();
                    } else {
                        // A null body is treated as no data: the empty view lets the user retry.
                        image_wu7.setVisibility(View.VISIBLE);
                        loadComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also ends paging and switches the loading page to its error
                    // state.
                    isend = true;
                    lp_all_accompany.showPageView(1);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network error ends paging, so further load-more gestures only show the toast
                // until a refresh resets page and jlist.
                isend = true;
                lp_all_accompany.showPageView(1);
                loadComplete();
            }
        });
    }


    private void init() {
        lv_chatmessage = (XRecyclerView) view.findViewById(R.id.lv_chatmessage);
        // Three columns; pull-to-refresh and load-more both go through switchAction.
        lv_chatmessage.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        lv_chatmessage.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                // 刷新
                switchAction(ACTION_REFRESH);
            }

            @Override
            public void onLoadMore() {
                switchAction(ACTION_LOAD_MORE);
            }
        });
        lv_chatmessage.setRefreshProgressStyle(3);
        lv_chatmessage.setLoadingMoreProgressStyle(4);
        // jlist is created here, before the first getData call, so the success callback always has
        // a list to append to.
        jlist = new ArrayList<>();
        lp_all_accompany = (LoadingPage) view.findViewById(R.id.lp_all_accompany);
        image_wu7 = (LinearLayout) view.findViewById(R.id.image_wu7);

        imageLoader=ImageLoader.getInstance();
        options= Options.getListOptions(R.drawable.chatnan);

    }
    private void loadComplete() {
        if (mCurrentAction == ACTION_REFRESH) {
            lv_chatmessage.refreshComplete();
        }
        if (mCurrentAction == ACTION_LOAD_MORE) {
            lv_chatmessage.loadMoreComplete();
        }
    }
    private void switchAction(int action) {
        mCurrentAction = action;
        switch (mCurrentAction) {
            case ACTION_REFRESH:
                // A refresh discards all rows and notifies the old adapter first so the grid does
                // not show stale items while page 1 loads.
                loadedCount = 0;
                page = 1;
                jlist.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                getData(page, sex);// 加载数据显示
                break;
            case ACTION_LOAD_MORE:// 执行加载更多，在此获取更多数据
                // Taking the current size before fetching makes the next success append and
                // notify; with an empty list it stays 0 and a new adapter is built.
                loadedCount = jlist.size();
                if(isend == true){
                    Toast.makeText(getActivity(),"已经到达最后了",Toast.LENGTH_SHORT).show();
                    // No request is sent at the end of the list, so the load-more indicator is
                    // stopped here.
                    loadComplete();
                }else{
                    page++;
                    getData(page, sex);// 加载数据显示
                    mAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }
    /**
     * Each of the three popup buttons resets paging and clears jlist with a different sex value;
     * other ids keep the current filter and rows.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_del_photo:
                    sex = -1;
                    loadedCount=0;
                    page=1;
                    jlist.clear();
                    break;
                case R.id.btn_pick_photo:
                    sex = 1;
                    loadedCount=0;
                    page=1;
                    jlist.clear();
                    break;
                case R.id.btn_take_photo:
                    sex = 0;
                    loadedCount=0;
                    page=1;
                    jlist.clear();
                    break;
                default:
                    break;
            }
            // Nothing is fetched directly here; setRefreshing(true) hands the reload to the list's
            // refresh handling.
            lv_chatmessage.setRefreshing(true);
        }

    };

    /**
     * Same reset as ACTION_REFRESH but leaves mCurrentAction as it was, so loadComplete afterwards
     * stops whichever indicator that value names.
     */
    public void refresh() {
        loadedCount = 0;
        page = 1;
        jlist.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        getData(page, sex);
    }

}
