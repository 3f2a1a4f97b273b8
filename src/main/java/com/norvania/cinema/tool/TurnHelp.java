/*
 * Shows a BossTransferView, built from the root view, child view and intent, in its own
 * full-screen window added through the application's WindowManager, then calls its show method.
 */
package com.norvania.cinema.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norvania.cinema.listTransfer.BossTransferView;

public class TurnHelp
{
    public static void turn(final Context context, final View rootView, final View childView, final Intent it)
    {
        final WindowManager mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        BossTransferView transferView = new BossTransferView(context, rootView, childView, mWindowManager, it);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // A system alert window type, so the view is laid over other windows rather than inside
        // the activity's own window.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Together with not-touch-modal below, touches outside this window go to the windows
        // behind it, and this window is still notified of them.
        wmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.alpha = 1.0f;

        // 设置浮动窗口默认显示的坐标位置，此处设置的是默认左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;

        // 设置浮动窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // show is called only once the view is attached to the window.
        mWindowManager.addView(transferView, wmParams);
        transferView.show();
    }
}
