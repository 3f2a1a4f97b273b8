/*
 * Lists feature tags in one column. refresh filters them to the tags whose parentCategoryId
 * matches a given id, or shows all tags when the id is null. The constructor starts with every tag
 * shown, and a tap hands the tag's parentCategoryId, categoryName and categoryId to the
 * OnSelectListener.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 特色标签面板；refresh 后只列出所选分类下的标签。
 */
public class ViewRight extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String parentId, String showText, String showId);
    }

    private OnSelectListener mOnSelectListener;
    /**
     * This is kept by reference, so entries added to the caller's list appear on the next refresh.
     */
    private List<Map<String, String>> tags;
    private List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
    private List<String> shownNames = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public ViewRight(Context context, List<Map<String, String>> tags) {
        super(context);
        this.tags = tags;
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, shownNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSelectListener != null) {
                    Map<String, String> tag = shown.get(position);
                    mOnSelectListener.getValue(tag.get("parentCategoryId"), tag.get("categoryName"), tag.get("categoryId"));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refresh(context, null);
    }

    /**
     * Rebuilds shown and shownNames together so their positions stay aligned. For example,
     * refresh(ctx, "5") keeps only the tags whose parentCategoryId is "5", and an id that matches
     * nothing leaves the list empty.
     */
    public void refresh(Context context, String parentId) {
        shown.clear();
        shownNames.clear();
        for (Map<String, String> tag : tags) {
            if (parentId == null || parentId.equals(tag.get("parentCategoryId"))) {
                shown.add(tag);
                shownNames.add(tag.get("categoryName"));
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
