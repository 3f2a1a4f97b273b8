/*
 * A bottom menu inflated from popup_picture, with two or three option buttons that share one click
 * listener, plus a cancel button that only dismisses. The caller tells options apart by the
 * clicked view's id. The four-argument constructor passes null as the third text, which leaves the
 * third button as the layout defines it.
 */
package com.norvania.cinema.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.norvania.cinema.R;

/**
 * 底部选项菜单：两到三个选项加“取消”，选项依次是 btn_take_photo、btn_pick_photo、btn_del_photo。
 */
public class PicturePopupWindow extends PopupWindow {

    public PicturePopupWindow(Activity context, View.OnClickListener itemsOnClick, String first, String second) {
        this(context, itemsOnClick, first, second, null);
    }

    public PicturePopupWindow(Activity context, View.OnClickListener itemsOnClick, String first, String second, String third) {
        // The final true makes the popup focusable.
        super(LayoutInflater.from(context).inflate(R.layout.popup_picture, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        Button take = (Button) view.findViewById(R.id.btn_take_photo);
        Button pick = (Button) view.findViewById(R.id.btn_pick_photo);
        Button del = (Button) view.findViewById(R.id.btn_del_photo);
        take.setText(first);
        pick.setText(second);
        // The shared listener is not wrapped, so tapping an option does not dismiss the popup
        // unless the listener does so itself.
        take.setOnClickListener(itemsOnClick);
        pick.setOnClickListener(itemsOnClick);
        // The third button is shown and wired only when third text is given. Otherwise it keeps
        // the visibility set in the layout.
        if (third != null) {
            del.setText(third);
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(itemsOnClick);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
