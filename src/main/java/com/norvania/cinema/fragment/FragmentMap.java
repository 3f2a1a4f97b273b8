/*
 * Shows the user's cached location on a map, with nearby items in a three-column grid below it.
 * refresh() first labels the map with the cached "lat" and "lng" as "我的位置", then posts a request
 * and rebuilds the grid from the "result" array. It runs once when the view is created and again
 * whenever another class calls it. Any failure, whether a network error or a body that does not
 * parse, shows the no-items text.
 */
package com.norvania.cinema.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.adapter.MainBabyAdapter;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import map.MapView;

/**
 * 地图：我的位置和附近的宝贝
 */
public class FragmentMap extends Fragment {

    private View view;
    private MapView map_babys;
    private RecyclerView rv_map_babys;
    private TextView tv_map_nobaby;
    private ACache mCache;
    /**
     * Shared with each new MainBabyAdapter; it is cleared and refilled only after "result" has
     * been read successfully.
     */
    private List<JSONObject> blist = new ArrayList<JSONObject>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        mCache = ACache.get(getActivity());
        map_babys = (MapView) view.findViewById(R.id.map_babys);
        rv_map_babys = (RecyclerView) view.findViewById(R.id.rv_map_babys);
        rv_map_babys.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        tv_map_nobaby = (TextView) view.findViewById(R.id.tv_map_nobaby);
        refresh();
        return view;
    }

    /**
     * 重新获取附近的宝贝
     */
    public void refresh() {
        // The coordinates are the cached strings, passed unparsed; a cache without them passes
        // nulls.
        map_babys.setPlace("我的位置", mCache.getAsString("lat"), mCache.getAsString("lng"));
        Map<String, String> params = ParserConfig.GetIndexBabys();
        VolleyRequest.RequestPost(getActivity().getApplicationContext(), MyApplication.getGetIndexBabys(),
                "mapBabys", params, new VolleyInterface(getActivity().getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            // A body without a "result" array throws here, before blist is
                            // cleared, so the earlier items stay in blist.
                            JSONArray ja = new JSONObject(result).getJSONArray("result");
                            blist.clear();
                            for (int i = 0; i < ja.length(); i++) {
                                blist.add(ja.getJSONObject(i));
                            }
                            // A fresh adapter on every success replaces whatever grid was shown
                            // before.
                            rv_map_babys.setAdapter(new MainBabyAdapter(getActivity(), blist));
                            // An empty array hides nothing extra and shows the no-items text over
                            // an empty grid.
                            tv_map_nobaby.setVisibility(blist.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_map_nobaby.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network error the earlier grid, if any, stays in place under the
                        // no-items text.
                        tv_map_nobaby.setVisibility(View.VISIBLE);
                    }
                });
    }
}
