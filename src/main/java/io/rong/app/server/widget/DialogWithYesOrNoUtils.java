/*
 * Keeps a lazily created instance and builds a new AlertDialog on each showDialog call, so the
 * instance holds no dialog state between calls.
 */
package io.rong.app.server.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks a yes/no question; "确定" runs the callback's exectEvent, "取消" just closes the dialog.
 */
public class DialogWithYesOrNoUtils {

    private static DialogWithYesOrNoUtils instance;

    public static DialogWithYesOrNoUtils getInstance() {
        if (instance == null) {
            instance = new DialogWithYesOrNoUtils();
        }
        return instance;
    }

    public void showDialog(Context context, String titleInfo, final DialogCallBack callBack) {
        new AlertDialog.Builder(context)
                .setTitle(titleInfo)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callBack is used only here, when the positive button is tapped.
                        callBack.exectEvent();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Implementors must provide all three methods, although showDialog calls only exectEvent.
     */
    public interface DialogCallBack {
        void exectEvent();

        void exectEditEvent(String editText);

        void updatePassword(String oldPassword, String newPassword);
    }
}
