/*
 * Lazily creates one shared DBManager that opens rong_friends.db through DaoMaster's
 * DevOpenHelper. It keeps a single DaoSession for all callers.
 */
package io.rong.app.database;

import android.content.Context;

/**
 * Opens the app's friend and group cache once and hands out its DaoSession.
 */
public class DBManager {

    private static DBManager instance;
    private final DaoSession daoSession;

    private DBManager(Context context) {
        // The application context is used, so the singleton holds no activity. Only the context
        // from the first call is used.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "rong_friends.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
