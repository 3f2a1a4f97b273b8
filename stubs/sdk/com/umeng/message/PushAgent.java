// Stand-in for Umeng push com.umeng.message.PushAgent: the device's push service. The stand-in backend, in the same
// process, hands it each push for a member (deliver); the push reaches the app's message handler, on the main looper,
// while that member is the alias signed in on this device. A push for another member waits until they sign in here.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAgent {
    private static volatile PushAgent instance;
    private final Context context;
    private final Map<String, List<String>> waiting = new HashMap<>();
    private UmengMessageHandler handler;
    private String alias;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent for the running app. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.handler = handler;
    }

    /** The member signed in on this device; the pushes waiting for them arrive now. */
    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        this.alias = alias;
        List<String> pushes = waiting.remove(alias);
        for (String custom : pushes == null ? new ArrayList<String>() : pushes) {
            deliver(alias, custom);
        }
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
    }

    /** The backend's hand-over: a custom message for the member with this alias (nothing while no app runs). */
    public static void deliver(final String alias, final String custom) {
        final PushAgent agent = instance;
        if (agent != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    agent.receive(alias, custom);
                }
            });
        }
    }

    private void receive(String to, String custom) {
        if (!to.equals(alias)) {
            if (!waiting.containsKey(to)) {
                waiting.put(to, new ArrayList<String>());
            }
            waiting.get(to).add(custom);
        } else if (handler != null) {
            handler.dealWithCustomMessage(context, new UMessage(custom));
        }
    }
}
