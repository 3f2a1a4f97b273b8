// Stand-in for Baidu auto-update com.baidu.autoupdatesdk.BDAutoUpdateSDK: always finds no update.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }
}
