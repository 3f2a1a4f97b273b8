/*
 * Builds a member edit request that changes one text field (nickname, signature or region), chosen
 * by infoType. It posts that field with memberId to /editMember and keeps the raw reply for
 * getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ChangeInfoParser extends AbstractBaseParser {

	private String method = "/editMember";

	private String memberId;
	/**
	 * The new text for whichever field infoType selects.
	 */
	private String value;
	// [0为昵称，2为所在城市,1为个性签名]
	private int infoType;
	private String str_result;

	public ChangeInfoParser(String memberId, String value, int infoType) {
		this.memberId = memberId;
		this.value = value;
		this.infoType = infoType;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// 0 sends nick, 1 sign, 2 region, each taking value. Other values send only
		// memberId.
		if (infoType == 0) {
			map.put("nick", value);
		} else if (infoType == 1) {
			map.put("sign", value);
		} else if (infoType == 2) {
			map.put("region", value);
		}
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
