/*
 * Builds the /editMember request that changes a member's sex, sending memberId and sex as
 * parameters with no JSON body. jsonParser builds no entity and returns null; it keeps the raw
 * reply text, which getJson returns afterwards.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ChangeSexInfoParser extends AbstractBaseParser {

	private String method = "/editMember";

	private String memberId;
	private String sex;
	private String str_result;

	public ChangeSexInfoParser(String memberId, String sex) {
		this.memberId = memberId;
		this.sex = sex;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("sex", sex);
		return map;
	}

	@Override
	public String getSendJson() {
		return null;
	}

	@Override
	public BaseEntity jsonParser(String json) {
		setJson(json);
		return null;
	}

	public void setJson(String str) {
		str_result = str;
	}

	public String getJson() {
		return str_result;
	}
}
