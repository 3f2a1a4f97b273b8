/*
 * Describes the "/getMemberData" request for one member code and keeps the reply text as received.
 * Parameters go out through getSendParams with no JSON body. jsonParser only saves the response,
 * leaving any parsing to whoever calls getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取会员数据
 */

public class GetMemberDataParser extends AbstractBaseParser {
    private String method = "/getMemberData";
    private String str_result;
    private String memberCode;


    public GetMemberDataParser(String memberCode) {
        this.memberCode = memberCode;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("memberCode",memberCode);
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

    /**
     * Returns null until a response has been stored.
     */
    public String getJson() {
        return str_result;
    }


}
