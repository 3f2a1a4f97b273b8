/*
 * Passes objects between screens through one process-wide map created on first use. getInstance is
 * synchronized, so concurrent first calls still share one instance.
 */
package com.norvania.cinema.tool;

import java.util.HashMap;

/**
 * 页面间传值
 */
public class XclSingleton {

    private static XclSingleton instance;

    public HashMap<String, Object> mMap = new HashMap<String, Object>();

    public static synchronized XclSingleton getInstance() {
        if (instance == null) {
            instance = new XclSingleton();
        }
        return instance;
    }

    public void put(String key, Object value) {
        // An existing key is overwritten, and entries stay until removed through mMap.
        mMap.put(key, value);
    }
}
