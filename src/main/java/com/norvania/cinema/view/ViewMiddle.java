/*
 * Shows a district list beside a cinema list. Tapping a district parses its "cinemas" JSON text
 * and lists each entry's cinemaName. Tapping a cinema passes that name and the entry's cinemaId to
 * the OnSelectListener. The two right-hand lists are rebuilt on every district tap.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 影院筛选面板：左列区域，右列所选区域的影院（"cinemas" 为影院 JSON 数组的文本）。
 */
public class ViewMiddle extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String showText, String showId);
    }

    private OnSelectListener mOnSelectListener;
    /**
     * Holds the parsed cinema objects for the district tapped last. Position i here belongs to
     * name i in cinemaNames.
     */
    private List<JSONObject> cinemas = new ArrayList<JSONObject>();
    private List<String> cinemaNames = new ArrayList<String>();

    public ViewMiddle(Context context, final List<Map<String, String>> districts) {
        super(context);
        List<String> districtNames = new ArrayList<String>();
        for (Map<String, String> d : districts) {
            districtNames.add(d.get("districtName"));
        }
        ListView districtList = new ListView(context);
        districtList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, districtNames));
        ListView cinemaList = new ListView(context);
        // This adapter is backed directly by cinemaNames, so refilling that list and calling
        // notifyDataSetChanged redraws the column.
        final ArrayAdapter<String> cinemaAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cinemaNames);
        cinemaList.setAdapter(cinemaAdapter);
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because both lists are cleared before parsing, a district whose array is empty
                // leaves the right column empty.
                cinemas.clear();
                cinemaNames.clear();
                try {
                    JSONArray ja = new JSONArray(districts.get(position).get("cinemas"));
                    for (int i = 0; i < ja.length(); i++) {
                        cinemas.add(ja.getJSONObject(i));
                        cinemaNames.add(ja.getJSONObject(i).getString("cinemaName"));
                    }
                } catch (JSONException e) {
                    // A malformed array is only logged. The adapter is still notified below, so
                    // the column shows whatever names were added before the failure.
                    e.printStackTrace();
                }
                cinemaAdapter.notifyDataSetChanged();
            }
        });
        cinemaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSelectListener != null) {
                    // optString returns an empty string instead of throwing when an entry has no
                    // cinemaId.
                    mOnSelectListener.getValue(cinemaNames.get(position), cinemas.get(position).optString("cinemaId"));
                }
            }
        });
        addView(districtList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cinemaList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
