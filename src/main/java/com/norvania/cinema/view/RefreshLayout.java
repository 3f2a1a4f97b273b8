/*
 * A SwipeRefreshLayout that adds load-more on an upward drag. dispatchTouchEvent sees every
 * gesture before the children do. When a release ends an upward drag past the touch slop, while
 * the content cannot scroll further down and neither a refresh nor a load is running, it sets
 * isLoading and calls loadMore. The caller must call setLoadMore(false) when loading ends, or no
 * later load-more fires.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 下拉刷新，上拉到底（内容不能再向下滚动）时加载更多。
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface LoadMoreListener {
        void loadMore();
    }

    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment load-more fires until the caller clears it.
     */
    private boolean isLoading = false;
    private float downY;
    private final int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMore(boolean loading) {
        isLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recording the start in dispatch catches it even when a child consumes the touch.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A positive downY - y means the finger moved up: a down at 800 and an up at 700
                // is a 100 px drag. Missing content counts as unable to scroll, so that case can
                // fire too.
                if (downY - ev.getY() > touchSlop && loadMoreListener != null && !isLoading && !isRefreshing()
                        && !(content() != null && ViewCompat.canScrollVertically(content(), 1))) {
                    isLoading = true;
                    loadMoreListener.loadMore();
                }
                break;
        }
        // Every event is still passed on, so refresh and the children behave as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        // Pull-to-refresh starts only when the content cannot scroll further up.
        return content() != null && ViewCompat.canScrollVertically(content(), -1);
    }

    // 第 0 个子 View 是下拉时的圆形进度图标，内容在它之后
    private View content() {
        // The last child is taken as the content, and null is returned when only the progress icon
        // is present.
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }
}
