/*
 * Keeps one wrapper around the private "config" preferences file in a static field. init must run
 * before getInstance, which returns null until then. Each call to init replaces the wrapper.
 */
package io.rong.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's "config" preferences (login id, token, nick) once MyApplication has called init.
 */
public class SharedPreferencesContext {

    private static SharedPreferencesContext instance;
    private final SharedPreferences sharedPreferences;

    private SharedPreferencesContext(Context context) {
        sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharedPreferencesContext(context);
    }

    public static SharedPreferencesContext getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
