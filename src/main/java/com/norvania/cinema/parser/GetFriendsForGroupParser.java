/*
 * Describes the "/chat/getFriendsForGroup" request from a group code and a member code, and holds
 * the reply as plain text. The request goes out as parameters with no JSON body. jsonParser only
 * stores the response, so getJson returns null until jsonParser or setJson has run.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询群成员
 */

public class GetFriendsForGroupParser extends AbstractBaseParser {
    private String method = "/chat/getFriendsForGroup";
    private String str_result;
    private String groupCode;
    private String memberCode;

    public GetFriendsForGroupParser(String groupCode, String memberCode){
        this.groupCode = groupCode;//群编号
        this.memberCode = memberCode;//会员编号

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("groupCode",groupCode);
        map.put("memberCode",memberCode);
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
