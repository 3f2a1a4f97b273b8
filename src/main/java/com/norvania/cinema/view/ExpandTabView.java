/*
 * A horizontal row of equal-width tab labels, each tied to one panel that opens in a popup dropped
 * below the row. setValue builds the tabs, the panels and the popup, and must run before any tab
 * is tapped, because the click handler reads popupWindow. All panels share one FrameLayout inside
 * the popup, and only the selected one is visible. selectPosition holds the highlighted tab, and
 * the popup's dismiss listener resets it to -1, so an outside touch, onPressBack and a second tap
 * on the same tab all clear the highlight.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 筛选标签栏：点击一个标签在其下方展开对应的面板，再点一次或选中后收起。
 */
public class ExpandTabView extends LinearLayout {

    /**
     * tabs and panels are parallel lists: index i in each refers to the same entry.
     */
    private ArrayList<TextView> tabs = new ArrayList<TextView>();
    private ArrayList<View> panels = new ArrayList<View>();
    private FrameLayout container;
    private PopupWindow popupWindow;
    /**
     * -1 means no panel is open; otherwise this is the index of the open panel in both lists.
     */
    private int selectPosition = -1;

    public ExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        // Closes a popup left from an earlier call, so its dismiss listener clears the old
        // highlight before the lists are emptied.
        onPressBack();
        tabs.clear();
        panels.clear();
        container = new FrameLayout(getContext());
        container.setBackgroundColor(Color.WHITE);
        // The panel list sets the tab count: missing titles become empty text, and extra titles
        // are ignored. For example, 3 titles and 2 panels give 2 tabs.
        for (int i = 0; i < viewArray.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setTextColor(Color.DKGRAY);
            tab.setText(i < textArray.size() ? textArray.get(i) : "");
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab whose panel is open closes it. Tapping any other tab
                    // switches panels inside the popup that is already showing.
                    if (popupWindow.isShowing() && selectPosition == position) {
                        onPressBack();
                    } else {
                        show(position);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
            View panel = viewArray.get(i);
            // Panels start hidden, and show() makes exactly one of them visible.
            panel.setVisibility(GONE);
            container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            panels.add(panel);
        }
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This guard keeps the listener from indexing tabs with -1 when the popup closes
                // with no tab selected.
                if (selectPosition >= 0) {
                    tabs.get(selectPosition).setTextColor(Color.DKGRAY);
                }
                selectPosition = -1;
            }
        });
    }

    /**
     * Highlights the tab at position, shows only its panel and opens the popup only if it is
     * closed, so switching tabs reuses the open popup.
     */
    private void show(int position) {
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setVisibility(i == position ? VISIBLE : GONE);
            tabs.get(i).setTextColor(i == position ? Color.rgb(230, 80, 40) : Color.DKGRAY);
        }
        selectPosition = position;
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(this);
        }
    }

    public void setTitle(String valueText, int position) {
        // A position at or beyond the tab count is ignored.
        if (position < tabs.size()) {
            tabs.get(position).setText(valueText);
        }
    }

    /**
     * Returns true only when it closed the popup, so a back-key handler can tell whether the press
     * was used. It returns false before setValue has run.
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
