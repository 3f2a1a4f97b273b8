/*
 * Builds a complaint request from four constructor values passed straight into form parameters,
 * with no JSON body. jsonParser stores the raw reply for getJson and returns no entity.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ComplaintParser extends AbstractBaseParser {

    private String method = "/chat/complaint";
    private String memberCode;
    private String informant;
    private String complaintType;
    private String objectType;
    private String str_result;

    public ComplaintParser(String memberCode, String informant, String complaintType, String objectType) {
        super();
        this.memberCode = memberCode;
        this.informant = informant;
        this.complaintType = complaintType;
        this.objectType = objectType;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Map<String, String> getSendParams() {
        Map<String, String> map = new HashMap<String, String>();
        // The value held in memberCode is sent under the key complaintCode, not memberCode.
        map.put("complaintCode", memberCode);
        // Null values go into the map as null and are not turned into text.
        map.put("informant", informant);
        map.put("complaintType", complaintType);
        map.put("objectType", objectType);
        return map;
    }

    @Override
    public String getSendJson() {
        return null;
    }

    @Override
    public BaseEntity jsonParser(String str) {
        setJson(str);
        // This always returns null; callers read the reply from getJson.
        return null;
    }

    public void setJson(String str){
        this.str_result = str;
    }

    public String getJson(){
        return str_result;
    }
}
