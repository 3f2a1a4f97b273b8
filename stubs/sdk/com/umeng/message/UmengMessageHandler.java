// Stand-in for Umeng push com.umeng.message.UmengMessageHandler: the app's handler of the pushes PushAgent delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
