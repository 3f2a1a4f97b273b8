/*
 * A title-less dialog whose content, built in code, is a spinner above a text label, both centred
 * in a vertical LinearLayout.
 */
package com.norvania.cinema.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加一行文字
 */
public class AppsLoadingDialog extends Dialog {

    private TextView tv_loading;

    public AppsLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        tv_loading = new TextView(context);
        layout.addView(tv_loading);
        setContentView(layout);
    }

    public void show(String text) {
        tv_loading.setText(text);
    }
}
