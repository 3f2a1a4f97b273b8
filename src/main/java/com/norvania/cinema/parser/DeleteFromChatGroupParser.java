/*
 * Builds the request that removes members from a chat group. It has the same shape as the
 * add-to-group request: a path, memberCodes and groupCode as form parameters, and no JSON body.
 * jsonParser stores the reply unparsed, and getJson returns it unchanged.
 */
package com.norvania.cinema.parser;

import android.graphics.Bitmap;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.tool.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeleteFromChatGroupParser extends AbstractBaseParser {

    private String method = "/chat/deleteFromChatGroup";
    private String memberCodes;
    private String groupCode;
    private String str_result;

    public DeleteFromChatGroupParser(String memberCodes,String groupCode) {
        super();
        this.memberCodes = memberCodes;
        this.groupCode = groupCode;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf sends a null value as the text "null".
        map.put("memberCodes", String.valueOf(memberCodes));
        map.put("groupCode", String.valueOf(groupCode));
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; the reply text is read through getJson.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }

    private String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                baos.flush();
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
