/*
 * Lists films for the current city under two tabs, now showing (type 0) and coming soon (type 1).
 * Tapping a tab records its type, restyles both tabs and calls getData, which posts one request
 * and, when it succeeds, rebuilds the adapter from the "list" array. The LoadingPage gets state 0
 * before a retry, 2 when a response arrives and 1 when the request or parsing fails. A city change
 * broadcast registered while the view exists also triggers a reload.
 */
package com.norvania.cinema.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.FilmDetailActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.FilmAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电影：正在热映(type 0) / 即将上映(type 1)
 */
public class FilmFragment extends Fragment implements View.OnClickListener {

    /**
     * One request of up to 1000 films stands in for paging; getData always asks for page 1.
     */
    private final static int pageSize = 1000;
    private View view;
    private TextView tv_film_hot, tv_film_upcoming;
    private RecyclerView lv_film;
    private LinearLayout image_wu_film;
    private LoadingPage lp_film;
    private List<JSONObject> jlist = new ArrayList<JSONObject>();
    private FilmAdapter mAdapter;
    private ACache mCache;
    /**
     * Chooses both the request URL and parameters and the adapter's display mode; only setType
     * changes it.
     */
    private int type = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_film, container, false);
        mCache = ACache.get(getActivity());
        tv_film_hot = (TextView) view.findViewById(R.id.tv_film_hot);
        tv_film_upcoming = (TextView) view.findViewById(R.id.tv_film_upcoming);
        lv_film = (RecyclerView) view.findViewById(R.id.lv_film);
        lv_film.setLayoutManager(new LinearLayoutManager(getActivity()));
        image_wu_film = (LinearLayout) view.findViewById(R.id.image_wu_film);
        lp_film = (LoadingPage) view.findViewById(R.id.lp_film);
        tv_film_hot.setOnClickListener(this);
        tv_film_upcoming.setOnClickListener(this);
        image_wu_film.setOnClickListener(this);
        // Retrying from the error page shows state 0 again and then requests the same tab.
        lp_film.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                lp_film.showPageView(0);
                getData();
            }
        });
        // Registered here and unregistered in onDestroyView, so each created view has exactly one
        // registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshcity");
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // Also performs the first load, since setType ends in getData.
        setType(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == tv_film_hot) {
            setType(0);
        } else if (v == tv_film_upcoming) {
            setType(1);
        } else {
            lp_film.showPageView(0);
            getData();
        }
    }

    private void setType(int t) {
        type = t;
        // The selected tab gets white text on the focus background; the other gets yellow text and
        // no background.
        TextView on = t == 0 ? tv_film_hot : tv_film_upcoming;
        TextView off = t == 0 ? tv_film_upcoming : tv_film_hot;
        on.setTextColor(getResources().getColor(R.color.white));
        on.setBackgroundResource(R.drawable.unfocus_will_bg);
        off.setTextColor(getResources().getColor(R.color.textColorYellow));
        off.setBackgroundDrawable(null);
        getData();
    }

    /**
     * 城市：choosecity，其次 city，默认东莞
     */
    private void getData() {
        String city = mCache.getAsString("choosecity");
        if (TextUtils.isEmpty(city)) {
            // The chosen city wins, then the located city, then "东莞"; for example, an empty
            // "choosecity" and a "city" of "广州" request 广州.
            city = TextUtils.isEmpty(mCache.getAsString("city")) ? "东莞" : mCache.getAsString("city");
        }
        // The type is captured when the request is sent, so the adapter is built for the tab that
        // made the request even if the user switches tabs before it returns.
        final int t = type;
        Map<String, String> params = t == 0 ? ParserConfig.getHotFilmsParams(1, pageSize, city)
                : ParserConfig.getUpcomingFilmsParams(1, pageSize, city);
        VolleyRequest.RequestPost(getActivity().getApplicationContext(),
                t == 0 ? MyApplication.getGetHotFilms() : MyApplication.getGetUpcomingFilms(), "film", params,
                new VolleyInterface(getActivity().getApplicationContext()) {

                    @Override
                    public void onMySuccess(String result) {
                        // State 2 is set before parsing, so a malformed body moves straight from
                        // state 2 to state 1 in the catch.
                        lp_film.showPageView(2);
                        try {
                            JSONArray js = new JSONObject(result).getJSONArray("list");
                            // The shared list is cleared only after "list" has been read, so a
                            // body without it leaves the previous films in jlist.
                            jlist.clear();
                            for (int i = 0; i < js.length(); i++) {
                                jlist.add(js.getJSONObject(i));
                            }
                            // An empty list shows the no-films area, which can be tapped to retry.
                            image_wu_film.setVisibility(js.length() == 0 ? View.VISIBLE : View.GONE);
                            // A new adapter is created on each success rather than the old one
                            // being notified.
                            mAdapter = new FilmAdapter(getActivity(), jlist, t);
                            mAdapter.setOnItemClickListener(new FilmAdapter.OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, JSONObject data) {
                                    try {
                                        Intent it = new Intent(getActivity(), FilmDetailActivity.class);
                                        // A row without "filmId" throws here and is only logged,
                                        // so nothing opens.
                                        it.putExtra("filmid", data.getString("filmId"));
                                        startActivity(it);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            lv_film.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            lp_film.showPageView(1);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        lp_film.showPageView(1);
                    }
                });
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the filter and this check accept only "action.refreshcity"; getData then reads
            // the new city from the cache.
            if (intent.getAction().equals("action.refreshcity")) {
                getData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; it runs before super so getActivity() is
        // still used while the fragment is attached.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroyView();
    }
}
