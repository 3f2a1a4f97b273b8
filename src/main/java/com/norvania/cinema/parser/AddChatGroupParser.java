/*
 * Builds the request that creates a chat group. It reports a path, turns the constructor values
 * into form parameters, adds the group image as Base64 JPEG text, and sends no JSON body. The
 * reply is not parsed: jsonParser stores the raw text, and the caller reads it back with getJson.
 */
package com.norvania.cinema.parser;

import android.graphics.Bitmap;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.tool.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AddChatGroupParser extends AbstractBaseParser {

    private String method = "/chat/addChatGroup";
    private String groupname;
    private String createrid;
    private String lng;
    private String lat;
    private String str_result;
    /**
     * The bitmap is encoded only when the parameters are built, and a null bitmap gives a null
     * groupImg value.
     */
    private Bitmap bitmap;

    public AddChatGroupParser(String groupname, String createrid, String lng, String lat, Bitmap bitmap) {
        super();
        this.groupname = groupname;
        this.createrid = createrid;
        this.lng = lng;
        this.lat = lat;
        this.bitmap = bitmap;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null field into the text "null" instead of leaving the value
        // null.
        map.put("groupName", String.valueOf(groupname));
        map.put("creator", String.valueOf(createrid));
        map.put("lng", String.valueOf(lng));
        map.put("lat", String.valueOf(lat));
        // Encoding runs on every call to getSendParams, so calling it twice compresses the bitmap
        // twice.
        map.put("groupImg",bitmapToBase64(bitmap));
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; the reply is available only through getJson once this has run.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }

    /**
     * Compresses to JPEG at quality 40 and Base64-encodes the bytes; the result is null for a null
     * bitmap or when an IOException is caught.
     */
    private String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // bytes already written.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encode(bitmapBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
