/*
 * Describes the "/chat/updateGroupMemberDesc" request, which sends a group code, a member code and
 * that member's remark within the group, and keeps the reply as raw text. Values are fixed at
 * construction and sent as parameters with no JSON body. The stored response is read back through
 * getJson after jsonParser runs.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改群成员备注
 */

public class UpdateGroupMemberDescParser extends AbstractBaseParser {
    private String method = "/chat/updateGroupMemberDesc";
    private String str_result;
    private String groupCode;
    private String memberCode;
    private String memberDesc;

    public UpdateGroupMemberDescParser(String groupCode, String memberCode, String memberDesc){
        this.groupCode = groupCode;
        this.memberCode = memberCode;
        this.memberDesc = memberDesc;

    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<>();
        map.put("groupCode",groupCode);//群编号
        map.put("memberCode",memberCode);//会员编号
        map.put("memberDesc",memberDesc);//群成员备注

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
