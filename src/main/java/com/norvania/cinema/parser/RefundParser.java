/*
 * Describes the "/refund" request for one order code and keeps the reply as raw text. The order
 * code is the only parameter and there is no JSON body. jsonParser stores the response for getJson
 * rather than returning an entity.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class RefundParser extends AbstractBaseParser {

    private String method = "/refund";
    private String str_result;
    private String orderCode;

    /**
     * The code is sent under the key "orderCode".
     */
    public RefundParser(String orderCode) {
        this.orderCode = orderCode;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("orderCode",orderCode);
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
