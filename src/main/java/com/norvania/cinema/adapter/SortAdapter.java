/*
 * Lists cities grouped by the first letter of their pinyin and implements SectionIndexer using
 * each letter's char code as the section number. A row shows its letter header only when it is the
 * first row with that letter, so headers appear once per group only if the list is already sorted
 * by letter. updateListView swaps the list and redraws.
 */
package com.norvania.cinema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.bean.Cityinfo;

import java.util.List;

/**
 * 按拼音首字母分组的城市列表，每组第一项上方显示字母。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<Cityinfo> list;

    public SortAdapter(Context mContext, List<Cityinfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Replaces the list reference outright; the caller's list is used as is and is not copied.
     */
    public void updateListView(List<Cityinfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.city_sort_item, null);
        }
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        TextView title = (TextView) view.findViewById(R.id.title);
        Cityinfo city = list.get(position);
        // For [Baoding, Beijing, Changsha], position 1 has section 'B' (66), whose first row is 0,
        // not 1, so its header is hidden; position 2 is the first 'C' row and shows "C".
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(city.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        title.setText(city.getN());
        return view;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the sort letter, e.g. 'B' gives 66 and '#' gives 35.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so the first row carrying the letter wins.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        // -1 means no row has that letter.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
