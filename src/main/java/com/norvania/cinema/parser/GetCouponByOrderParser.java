package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class GetCouponByOrderParser extends AbstractBaseParser {

    /**
     * Sends a request to /getCouponByOrder. The raw response is kept for getJson.
     */
    private String method = "/getCouponByOrder";
    private String memberId;
    private String str_result;

    public GetCouponByOrderParser(String memberId) {
        super();
        this.memberId = memberId;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // The constructor argument named memberId is sent as "orderCode".
        map.put("orderCode", memberId);
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        // No entity is built. Callers read the stored text with getJson.
        setJson(str);
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }

}
