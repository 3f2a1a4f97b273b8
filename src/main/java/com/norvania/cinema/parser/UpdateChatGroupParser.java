/*
 * Describes the "/chat/updateChatGroup" request, which sends a group code and a new group name,
 * and keeps the server reply as plain text. The request goes out as parameters with no JSON body.
 * jsonParser stores the response unparsed and returns no entity, so callers read it through
 * getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改群名
 */

public class UpdateChatGroupParser extends AbstractBaseParser {
    private String method = "/chat/updateChatGroup";
    private String str_result;
    private String groupCode;
    private String groupName;

    public UpdateChatGroupParser(String groupCode, String groupName){
        this.groupCode = groupCode;
        this.groupName = groupName;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("groupCode",groupCode);//群编号
        map.put("groupName",groupName);//修改群名

        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String json) {
        this.setJson(json);
        return null;
    }

    public void setJson(String result) {
        this.str_result = result;
    }

    public String getJson() {
        return str_result;
    }
}
