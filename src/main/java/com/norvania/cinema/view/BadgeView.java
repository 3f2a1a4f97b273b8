/*
 * A red, rounded text badge that puts itself over a target view, starting hidden. The constructor
 * swaps the target for a FrameLayout in the same slot of its parent. It then adds the target and
 * the badge to that frame, with the badge pinned top-right and drawn above the target.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：包住目标 View，在其右上角显示，默认隐藏，toggle() 显示/隐藏。
 */
public class BadgeView extends TextView {

    private GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        background.setCornerRadius(20);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setPadding(8, 2, 8, 2);
        setVisibility(GONE);
        // Without a parent ViewGroup, the badge is attached to nothing.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // Index and params are read before removal, so the container takes the target's exact
            // position and layout rules.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            container.addView(target);
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void toggle() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
