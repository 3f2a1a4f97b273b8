/*
 * Places its children on a horizontal circle around the selected child. onLayout gives each child
 * an offset, scale and alpha based on its angle from selectItem, and getChildDrawingOrder paints
 * the nearer children later so the selected one ends up on top. When a horizontal drag longer than
 * the touch slop is released, the selection moves by one and the listener is told. setR and
 * setSelectItem only store values and ask for a new layout.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 转盘式海报墙：子 View 排在半径为 r 的圆上，选中的一张在正前方；左右滑动切换。
 */
public class LoopView extends FrameLayout {

    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Radius in pixels, which is also the largest horizontal offset a child can get.
     */
    private float r = 200;
    /**
     * Index of the front child, kept in the range 0 to count - 1 by setSelectItem.
     */
    private int selectItem = 0;
    private float downX;
    private final int touchSlop;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so the framework calls getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setR(int r) {
        this.r = r;
        requestLayout();
    }

    public void setSelectItem(int selectItem) {
        int count = getChildCount();
        // Wraps any int, including negatives, into range: with 5 children, -1 becomes 4 and 6
        // becomes 1.
        this.selectItem = count == 0 ? 0 : (selectItem % count + count) % count;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places the children first, and the loop then only adds transforms on top of
        // that.
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The selected child sits at angle 0. With 4 children, the next one is at pi/2: it is
            // shifted r to the right and has depth 0.5.
            double angle = 2 * Math.PI * (i - selectItem) / count;
            // Depth is 1 at the front and 0 straight behind. It drives the scale from 0.6 to 1.0
            // and the alpha from 0.4 to 1.0.
            float depth = (float) (Math.cos(angle) + 1) / 2;
            child.setTranslationX((float) (r * Math.sin(angle)));
            child.setScaleX(0.6f + 0.4f * depth);
            child.setScaleY(0.6f + 0.4f * depth);
            child.setAlpha(0.4f + 0.6f * depth);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // 离选中项越远越先画，选中项最后画（在最上面）
        int step = childCount - 1 - i;
        // Step 0 is the selected child. Odd steps go right of it and even steps go left, which
        // alternates sides. For example, 5 children with selectItem 0 are drawn in the order 3, 2,
        // 4, 1, 0.
        int offset = (step + 1) / 2;
        int index = step % 2 == 1 ? selectItem + offset : selectItem - offset;
        return (index % childCount + childCount) % childCount;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // downX is set here because once the move is intercepted, onTouchEvent never sees this
            // DOWN event, and the UP event still needs the start point.
            downX = ev.getX();
        }
        // Takes over only after the pointer has moved sideways past the slop, so plain taps still
        // reach the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Returning true for DOWN keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && getChildCount() > 0) {
                    // A swipe left (dx < 0) brings the next child to the front, and a swipe right
                    // brings the previous one. setSelectItem wraps the index.
                    setSelectItem(dx < 0 ? selectItem + 1 : selectItem - 1);
                    if (onItemSelectedListener != null) {
                        // selectItem has already been wrapped, so getChildAt gets a valid index.
                        onItemSelectedListener.selected(selectItem, getChildAt(selectItem));
                    }
                }
                return true;
        }
        return true;
    }
}
