/*
 * Describes the "/chat/getRequestForFriend" call, which sends a member code, a friend code and a
 * message text, and stores the server reply as a string. All three values are fixed at
 * construction. jsonParser saves the response without parsing, and getJson returns it.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求好友
 */

public class GetRequestForFriendParser extends AbstractBaseParser {
    private String method = "/chat/getRequestForFriend";
    private String str_result;
    private String memberCode;
    private String friendCode;
    private String content;

    public GetRequestForFriendParser(String memberCode, String friendCode, String content){
        this.memberCode = memberCode;
        this.friendCode = friendCode;
        this.content = content;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams(){
        Map<String, String> map = new HashMap<>();
        map.put("memberCode",memberCode);//memberCode(自己)
        map.put("friendCode",friendCode);//friendCode(朋友)
        map.put("content",content);//验证信息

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
