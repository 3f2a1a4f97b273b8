/*
 * Describes the "/chat/getMyFriends" request for one member code and keeps the reply as unparsed
 * text. getSendJson yields no body, so the member code travels only in the parameter map. The
 * response is read back via getJson once jsonParser has stored it.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询我的好友列表
 */

public class GetMyFriendsParser extends AbstractBaseParser {
    private String method = "/chat/getMyFriends";
    private String str_result;
    private String memberCode;

    public GetMyFriendsParser(String memberCode){
        this.memberCode = memberCode;//会员编号

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        // The map carries the single key "memberCode", even when its value is null.
        Map<String, String> map = new HashMap<>();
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
