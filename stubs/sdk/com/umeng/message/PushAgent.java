// Stand-in for Umeng push com.umeng.message.PushAgent: no push service.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }
}
