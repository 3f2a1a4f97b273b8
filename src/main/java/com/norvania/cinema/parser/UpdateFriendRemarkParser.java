/*
 * Describes the "/chat/updateFriendRemark" request, which sends a member code, a friend code and a
 * remark, and holds the reply as raw text. The constructor takes the friend code first, while
 * getSendParams puts the member code first; a HashMap keeps no order, so only the keys matter.
 * jsonParser stores the response for getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改好友备注
 */

public class UpdateFriendRemarkParser extends AbstractBaseParser {
    private String method = "/chat/updateFriendRemark";
    private String str_result;
    private String friendCode;
    private String memberCode;
    private String friendDesc;

    /**
     * Argument order is friend code, member code, remark; swapping the first two sends each code
     * under the other key.
     */
    public UpdateFriendRemarkParser(String friendCode, String memberCode, String friendDesc){
        this.friendCode = friendCode;
        this.memberCode = memberCode;
        this.friendDesc = friendDesc;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("memberCode",memberCode);//会员编号
        map.put("friendCode",friendCode);//好友编号
        map.put("friendDesc",friendDesc);//好友备注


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
