/*
 * Builds the request for one chat group's details, keyed by groupCode and with no JSON body;
 * jsonParser stores the raw reply text and getJson reads it back.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 群聊取得详细信息
 */
public class GetChatGroupDetialsParser extends AbstractBaseParser {

    private String method = "/chat/getChatGroupDetials";
    private String groupCode;
    private String str_result;

    public GetChatGroupDetialsParser(String groupCode) {
        super();
        this.groupCode = groupCode;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // A null groupCode goes into the map as null, not as text.
        map.put("groupCode", groupCode);
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; the details arrive only as raw text through getJson.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }
}
