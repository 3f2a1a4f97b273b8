/*
 * An area picker popup: a header row meaning the whole city, and a list of districts built from
 * the given maps. Tapping either one stores the choice in area and dismisses the popup.
 * showPopupWindow works as a toggle: it closes the popup if it is open, and otherwise clears the
 * previous choice and opens it below the anchor.
 */
package com.norvania.cinema.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norvania.cinema.R;

import java.util.List;
import java.util.Map;

/**
 * 地区筛选：列出城市的各区（每项 "sms_more" 为区名），点城市名为全城。
 * getArea() 是本次弹出后选中的区（全城为 ""），未选为 null。
 */
public class PopWindow extends PopupWindow {

    /**
     * null means nothing was picked since the last opening, an empty string means the whole city,
     * and any other value is a district name.
     */
    private String area;
    private SimpleAdapter adapter;

    public PopWindow(Activity context, final List<Map<String, String>> list, String city) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_area, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        TextView cityView = (TextView) view.findViewById(R.id.area_city);
        // The header shows the city name followed by the whole-city suffix.
        cityView.setText(city + "（全城）");
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                area = "";
                dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.area_list);
        // Each row shows the map's "sms_more" value in a single-line item.
        adapter = new SimpleAdapter(context, list, android.R.layout.simple_list_item_1,
                new String[]{"sms_more"}, new int[]{android.R.id.text1});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads from the same list the adapter shows, so position matches the tapped row.
                area = list.get(position).get("sms_more");
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Dismissing by an outside touch leaves area at null.
        setOutsideTouchable(true);
    }

    public void showPopupWindow(View parent) {
        // Calling this while the popup is open closes it and leaves area unchanged.
        if (isShowing()) {
            dismiss();
            return;
        }
        // Reset before each opening so a choice from an earlier opening is not reported again.
        area = null;
        // Refreshes the rows in case the caller changed the list since construction.
        adapter.notifyDataSetChanged();
        showAsDropDown(parent);
    }

    public String getArea() {
        return area;
    }
}
