/*
 * Stores string, JSON and bitmap values as files in an ACache folder under the app cache
 * directory, naming each file with UtilsTool.md5 of its key. Every put goes through putBytes and
 * every get through getBytes, which reads the 8-byte header, deletes the file if its time has
 * passed, and returns the remaining bytes. Instances are shared per directory path through a
 * static map, so get(Context) returns the same object for the same cache directory. Failures are
 * printed and become no-ops on write and null on read.
 */
package com.norvania.cinema.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个键一个文件，文件头是到期时间（毫秒，0为永久）
 */
public final class ACache {

    /**
     * Access to this map is guarded by synchronizing on the map itself in get.
     */
    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the directory if it is missing; the boolean result is ignored.
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File file(String key) {
        return new File(cacheDir, UtilsTool.md5(key));
    }

    private void putBytes(String key, byte[] value, int saveTime) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
            try {
                // saveTime is in seconds: saving 60 at time T stores T + 60000, while 0 or a
                // negative value stores 0.
                out.writeLong(saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0);
                out.write(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] getBytes(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            try {
                long deadline = in.readLong();
                // An expired entry is deleted by the read that finds it; no other method here
                // purges old files.
                if (deadline != 0 && System.currentTimeMillis() > deadline) {
                    in.close();
                    f.delete();
                    return null;
                }
                // The payload length is the file length minus the 8-byte header; a file shorter
                // than 8 bytes gives a negative size, which the catch turns into null.
                byte[] data = new byte[(int) f.length() - 8];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, String value) {
        // Passing -1 means no expiry, because putBytes only stores a deadline when saveTime > 0.
        put(key, value, -1);
    }

    public void put(String key, String value, int saveTime) {
        putBytes(key, value.getBytes(java.nio.charset.Charset.forName("UTF-8")), saveTime);
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public void put(String key, JSONObject value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, Bitmap value) {
        put(key, value, -1);
    }

    public void put(String key, Bitmap value, int saveTime) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the bitmap is stored losslessly.
        value.compress(Bitmap.CompressFormat.PNG, 100, baos);
        putBytes(key, baos.toByteArray(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = getBytes(key);
        return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
    }

    public JSONObject getAsJSONObject(String key) {
        try {
            // A missing or expired key makes getAsString return null, which the JSONObject
            // constructor rejects, so the method returns null; invalid JSON also returns null.
            return new JSONObject(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        try {
            return new JSONArray(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getAsBitmap(String key) {
        byte[] data = getBytes(key);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public boolean remove(String key) {
        // Returns false when no file existed for the key.
        return file(key).delete();
    }
}
