// Stand-in for easemob EaseUI's com.easemob.easeui.alert.SweetAlertDialog: a title/content dialog with two buttons.
package com.easemob.easeui.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvania.cinema.R;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private int type;
    private String titleText;
    private String contentText;
    private Integer contentColor;
    private String cancelText;
    private String confirmText;
    private boolean showCancel;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;
    private Button cancelButton;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    /** Callers set every text before show(), so onCreate shows them. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_dialog);
        TextView markView = findViewById(R.id.sweet_mark);
        TextView contentView = findViewById(R.id.sweet_content);
        cancelButton = findViewById(R.id.sweet_cancel);
        Button confirmButton = findViewById(R.id.sweet_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (type == SUCCESS_TYPE) {
            markView.setText("✓");
            markView.setTextColor(Color.rgb(0x4c, 0xaf, 0x50));
        } else if (type == WARNING_TYPE) {
            markView.setText("!");
            markView.setTextColor(Color.rgb(0xf5, 0x7c, 0x00));
        } else {
            markView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.sweet_title)).setText(titleText);
        contentView.setText(contentText);
        contentView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        if (contentColor != null) {
            contentView.setTextColor(contentColor);
        }
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirmButton.setText(confirmText == null ? "确定" : confirmText);
        confirmButton.setVisibility(confirmText != null || !showCancel ? View.VISIBLE : View.GONE);
    }

    /**
     * Text set after show() is kept but never displayed in this stub, because the views are filled
     * only in onCreate; the library's setters also update views that already exist.
     */
    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        return this;
    }

    public SweetAlertDialog setContextColor(int color) {
        contentColor = color;
        return this;
    }

    /** A cancel text also shows the cancel button. */
    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        showCancel = true;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /** A button without a listener closes the dialog. */
    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == cancelButton ? cancelClickListener : confirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // This stub dismisses at once, while the library's dialog dismisses with an animation.
            dismiss();
        }
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
