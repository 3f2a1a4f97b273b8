/*
 * Keeps at most one progress dialog on screen across the app, using two static fields: the dialog
 * and the Context that opened it. show dismisses whatever an earlier owner left before creating a
 * new dialog. dismiss always clears both fields, so the next show starts fresh.
 */
package io.rong.app.server.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 全局加载对话框，同一时刻只显示一个
 */
public class LoadDialog extends Dialog {

    private static LoadDialog loadDialog;
    private static Context owner;

    private LoadDialog(Context ctx, boolean cancelable) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(ctx));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public static void show(Context context) {
        show(context, false);
    }

    /**
     * @param cancelable 能否用返回键关闭
     */
    public static void show(Context context, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // This compares Context identity. A repeat show from the same Context while its dialog is
        // up is ignored, but a different Context replaces the dialog.
        if (loadDialog != null && loadDialog.isShowing() && owner == context) {
            return;
        }
        // The previous dialog is closed whoever owns it, which is what keeps the count at one.
        dismiss(owner);
        loadDialog = new LoadDialog(context, cancelable);
        owner = context;
        loadDialog.show();
    }

    /**
     * 关闭当前的对话框（不论是哪个页面打开的）；页面已销毁时窗口已随之移除，只清引用
     */
    public static void dismiss(Context context) {
        if (loadDialog != null && loadDialog.isShowing()
                && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
            loadDialog.dismiss();
        }
        loadDialog = null;
        owner = null;
    }
}
