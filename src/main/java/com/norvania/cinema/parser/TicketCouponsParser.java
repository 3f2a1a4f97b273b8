/*
 * Describes the "/getTicketCoupons" query for a member's coupons in a given state and keeps the
 * reply as raw text. The short constructor sets only member id and state, while the long one adds
 * a cinema id and an order id, which change the parameter map. The response is stored by
 * jsonParser and read back via getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取电影抵用券
 */

public class TicketCouponsParser extends AbstractBaseParser {
    private String method = "/getTicketCoupons";
    private String str_result;
    private String memberId;
    private String state;
    private String cinemaId;
    private String orderid;

    public TicketCouponsParser(String memberId, String state) {
        this.memberId = memberId;
        this.state = state;
    }

    public TicketCouponsParser(String memberId, String state, String cinemaId, String orderid) {
        this.memberId = memberId;
        this.state = state;
        this.cinemaId = cinemaId;
        this.orderid = orderid;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo","1");
        map.put("pageSize","1000");
        map.put("memberId",memberId);
        map.put("state",state);
        map.put("orderCode",orderid);
        if(cinemaId!=null){
            map.put("cinemaId",cinemaId);
        }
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
