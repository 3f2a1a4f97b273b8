/*
 * Builds the request that links two member codes as friends. It sends a fixed path, three form
 * parameters and no JSON body. The raw reply stays unparsed in str_result, and getJson reads it
 * back after jsonParser runs.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class AddFriendRelationshipParser extends AbstractBaseParser {

    private String method = "/chat/addFriendRelationship";
    private String memberCode;
    private String friendCode;
    private String str_result;

    public AddFriendRelationshipParser(String memberCode,String friendCode) {
        super();
        this.memberCode = memberCode;
        this.friendCode = friendCode;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // Codes go in as given, so a null code stays null in the map and is not turned into the
        // text "null".
        map.put("memberCode", memberCode);
        map.put("friendCode", friendCode);
        // state is sent as "1" on every request.
        map.put("state", String.valueOf(1));
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; callers take the reply text from getJson.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }
}
