/*
 * Builds a coupon lookup for one order, with orderCode as the only form parameter and no JSON
 * body. jsonParser returns null and keeps the raw reply for getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class GetCouponByOrderParser extends AbstractBaseParser {

    private String method = "/getCouponByOrder";
    private String orderCode;
    private String str_result;

    public GetCouponByOrderParser(String orderCode) {
        super();
        this.orderCode = orderCode;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // A null orderCode goes into the map as null, not as the text "null".
        map.put("orderCode", orderCode);
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // The reply is stored, not parsed, so callers must read getJson after this call.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }

}
