/*
 * Wraps the in-process LocalBroadcastManager in a lazily created singleton and tracks registered
 * receivers by action, so a receiver can be removed by its action name alone.
 */
package io.rong.app.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;

/**
 * 应用内广播：每个action一个接收者，再次注册同一action时替换旧的
 */
public class BroadcastManager {

    private static BroadcastManager instance;
    private final LocalBroadcastManager manager;
    private final HashMap<String, BroadcastReceiver> receiverMap = new HashMap<String, BroadcastReceiver>();

    private BroadcastManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager(context);
        }
        return instance;
    }

    public void addAction(String action, BroadcastReceiver receiver) {
        // Any earlier receiver is unregistered first, so the map and the manager each hold at most
        // one receiver per action.
        destroy(action);
        receiverMap.put(action, receiver);
        manager.registerReceiver(receiver, new IntentFilter(action));
    }

    public void sendBroadcast(String action) {
        // The intent carries only the action, so receivers get no extras.
        manager.sendBroadcast(new Intent(action));
    }

    public void destroy(String action) {
        // An action that was never added, or was already destroyed, is ignored.
        BroadcastReceiver receiver = receiverMap.remove(action);
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }
}
