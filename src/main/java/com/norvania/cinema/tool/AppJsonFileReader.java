/*
 * getJson reads a whole asset file into a UTF-8 string, and setListData turns that text into a
 * list of Cityinfo items, one per array element. If the read fails, getJson returns an empty array
 * text, so setListData then yields an empty list.
 */
package com.norvania.cinema.tool;

import android.content.Context;

import com.norvania.cinema.bean.Cityinfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets 中的城市文件：[{"n":城市名,"p":拼音}, ...]
 */
public class AppJsonFileReader {

    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returning "[]" lets callers pass the result straight to setListData without a null
        // check.
        return "[]";
    }

    public static List<Cityinfo> setListData(String str) {
        List<Cityinfo> list = new ArrayList<Cityinfo>();
        try {
            JSONArray ja = new JSONArray(str);
            for (int i = 0; i < ja.length(); i++) {
                list.add(new Cityinfo(ja.getJSONObject(i).getString("n"), ja.getJSONObject(i).getString("p")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
