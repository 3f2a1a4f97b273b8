/*
 * Describes the "/chat/getMemberByCode" lookup and keeps the reply as raw text. The two
 * constructors differ only in whether a member code is set, and getSendParams adds that code only
 * when it is present. The response is stored by jsonParser and read back through getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据编号获取会员信息
 */

public class GetMemberByCodeParser extends AbstractBaseParser {
    private String method = "/chat/getMemberByCode";
    private String str_result;
    private String friendCode;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String memberCode;
    public GetMemberByCodeParser(String friendCode){
        this.friendCode = friendCode;

    }
    public GetMemberByCodeParser(String friendCode, String memberCode){
        this.memberCode = memberCode;
        this.friendCode = friendCode;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("friendCode",friendCode);
        // With new GetMemberByCodeParser("f1") the map holds just friendCode=f1; with ("f1", "m1")
        // it also holds memberCode=m1.
        if(memberCode!=null){
            map.put("memberCode",memberCode);
        }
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
