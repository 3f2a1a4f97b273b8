/*
 * Holds at most one AppsLoadingDialog at a time, showing the given loading text; touching outside
 * it does not close it.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MyProgressDialog
{
    private boolean isCancelable = false;
    private AppsLoadingDialog mProgressDialog = null;
    private Context context;
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // onKey always returns false, so key events, back included, keep the dialog's default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
            }
            return false;
        }
    };

    private String loadText;

    public MyProgressDialog(Context context, String loadText)
    {
        this.context = context;
        this.loadText = loadText;
    }

    public boolean isCancelable()
    {
        return isCancelable;
    }

    /**
     * 设置加载动画是否可返回
     *
     * @param isCancelable
     */
    public void setCancelable(boolean isCancelable)
    {
        this.isCancelable = isCancelable;
    }

    public void showProgressDialog()
    {
        // The first call creates and shows a dialog. If one exists and is showing, it is replaced
        // by a fresh non-cancelable one with the key listener. An existing dialog that is not
        // showing is left as it is.
        if (mProgressDialog == null)
        {
            mProgressDialog = new AppsLoadingDialog(context);
            mProgressDialog.show(loadText);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else if (mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressDialog = new AppsLoadingDialog(context);
            mProgressDialog.show(loadText);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(keylistener);
            mProgressDialog.show();
        }
    }

    public void closeProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
        }
        // Cleared even when no dialog was showing, so the next showProgressDialog always builds a
        // new dialog.
        mProgressDialog = null;
    }
}
