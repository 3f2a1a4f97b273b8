/*
 * Inflates the popup_add layout into a focusable drop-down with two entries. One opens
 * SearchFriendActivity and the other opens GroupsActivity, and the popup closes itself after
 * either launch. showPopupWindow toggles the popup under the given anchor, so calling it again
 * while the popup is open hides it.
 */
package com.norvania.cinema.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norvania.cinema.R;

import io.rong.app.ui.activity.GroupsActivity;
import io.rong.app.ui.activity.SearchFriendActivity;

/**
 * 聊天页右上角“+”菜单：添加好友、我的群组。
 */
public class AddPopWindow extends PopupWindow {

    public AddPopWindow(final Activity context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_add, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchFriendActivity.class));
                dismiss();
            }
        });
        view.findViewById(R.id.my_groups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GroupsActivity.class));
                dismiss();
            }
        });
        // A fully transparent background is set together with outside touch, so a tap outside the
        // menu can close it without drawing a frame around the layout.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showPopupWindow(RelativeLayout parent) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(parent);
        }
    }
}
