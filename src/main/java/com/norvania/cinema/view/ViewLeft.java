/*
 * Builds a two-column picker. The left list shows every group's categoryName, and tapping a group
 * fills the right list with the children whose parentCategoryId equals that group's categoryId. A
 * tap on a child, or on a group that has no children, reports that category's categoryName and
 * categoryId through the registered OnSelectListener.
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
 * 分类筛选面板：左列一级分类，右列所选一级分类下的二级分类。
 */
public class ViewLeft extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String showText, String showId);
    }

    private OnSelectListener mOnSelectListener;
    /**
     * Holds the children now listed on the right. It is index-aligned with shownNames, so a tapped
     * position maps straight back to its map.
     */
    private List<Map<String, String>> shown = new ArrayList<Map<String, String>>();
    private List<String> shownNames = new ArrayList<String>();

    public ViewLeft(Context context, final List<Map<String, String>> groups, final List<Map<String, String>> children) {
        super(context);
        List<String> groupNames = new ArrayList<String>();
        for (Map<String, String> g : groups) {
            groupNames.add(g.get("categoryName"));
        }
        ListView groupList = new ListView(context);
        groupList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, groupNames));
        final ListView childList = new ListView(context);
        // The adapter is built over shownNames itself, so the group click handler refills that
        // list in place and then notifies the adapter, instead of creating a new one.
        final ArrayAdapter<String> childAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, shownNames);
        childList.setAdapter(childAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> group = groups.get(position);
                // Both lists are cleared and refilled together so their positions keep matching.
                // For example, for a group whose categoryId is "3", the children whose
                // parentCategoryId is "3" appear in the same order as in children.
                shown.clear();
                shownNames.clear();
                for (Map<String, String> c : children) {
                    if (group.get("categoryId").equals(c.get("parentCategoryId"))) {
                        shown.add(c);
                        shownNames.add(c.get("categoryName"));
                    }
                }
                childAdapter.notifyDataSetChanged();
                // A group with no children is reported at once, because the right column has
                // nothing to tap.
                if (shown.isEmpty()) {
                    select(group);
                }
            }
        });
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(shown.get(position));
            }
        });
        addView(groupList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(childList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * If no listener is set, the selection has no effect.
     */
    private void select(Map<String, String> category) {
        if (mOnSelectListener != null) {
            mOnSelectListener.getValue(category.get("categoryName"), category.get("categoryId"));
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }
}
