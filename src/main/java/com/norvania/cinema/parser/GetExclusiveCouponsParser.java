/*
 * Builds the request for the "/getExclusiveCoupons" call from one member id and keeps the raw
 * response text. getMethod and getSendParams describe the request, and getSendJson supplies no
 * body. jsonParser stores the response string unparsed, so callers read it back through getJson
 * afterwards.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取专属优惠券
 */

public class GetExclusiveCouponsParser extends AbstractBaseParser {
    private String method = "/getExclusiveCoupons";
    private String str_result;
    private String memberId;


    /**
     * The id passed here is sent unchanged under the key "id".
     */
    public GetExclusiveCouponsParser(String memberId) {
        this.memberId = memberId;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("id",memberId);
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
