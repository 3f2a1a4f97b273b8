/*
 * Fills a horizontal scroller with one row of item views taken from a BaseAdapter, and reports
 * each tap together with the item's position. initDatas rebuilds the row on every call and creates
 * each item view fresh, with no recycling.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滑动的一排条目，条目由 adapter 提供。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Read at click time, so it may be set before or after initDatas.
     */
    private OnItemClickListener mOnClickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void initDatas(BaseAdapter adapter) {
        // A HorizontalScrollView holds a single child. The row LinearLayout is created once and
        // reused on later calls, and any existing first child is assumed to be a LinearLayout.
        if (getChildCount() == 0) {
            addView(new LinearLayout(getContext()));
        }
        LinearLayout container = (LinearLayout) getChildAt(0);
        // Clearing the row makes repeated calls replace the items instead of appending to them.
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView means the adapter must build a new view for each item.
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(view, position);
                    }
                }
            });
            container.addView(item);
        }
    }

    public void initMerchantDatas(BaseAdapter adapter) {
        // Behaves exactly like initDatas.
        initDatas(adapter);
    }
}
