/*
 * Builds a request for the accompany members of a plan. It sends a path without the /chat prefix,
 * memberCode and priceId as form parameters, and no JSON body. The reply is not parsed: jsonParser
 * stores the raw text, and getJson returns it, or null before any reply.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 取得陪护查询列表
 *
 */
public class GetAccompanyMembersByPlanParser extends AbstractBaseParser {

    private String method = "/getAccompanyMembersByPlan";
    private String memberCode;
    private String priceId;
    private String str_result;

    public GetAccompanyMembersByPlanParser(String memberCode,String priceId) {
        super();
        this.memberCode = memberCode;
        this.priceId = priceId;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberCode", memberCode);
        // Both values go in unconverted, so a null value stays null in the map.
        map.put("priceId", priceId);

        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; the reply is read through getJson.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }

}
