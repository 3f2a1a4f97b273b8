/*
 * Describes the "/chat/getGroupMembers" request for a single group code and keeps the server reply
 * as an unparsed string. jsonParser returns no entity, so callers take the result from getJson
 * after the response has been passed in.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 以群为单位获取群成员数据
 */

public class GetGroupMembersParser extends AbstractBaseParser {
    private String method = "/chat/getGroupMembers";
    private String str_result;
    private String groupCode;

    public GetGroupMembersParser(String groupCode){
        this.groupCode = groupCode;//群编号

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("groupCode",groupCode);

        return map;
    }

    @Override
    public BaseEntity jsonParser(String json) {
        this.setJson(json);
        return null;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    public void setJson(String result) {
        this.str_result = result;
    }

    public String getJson() {
        return str_result;
    }
}
