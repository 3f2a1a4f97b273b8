/*
 * Describes the coupon activation request: the same couponCode goes into both the POST map and the
 * GET query string, and the raw reply text is kept for the caller.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ActiveTicketParser extends AbstractBaseParser {

	private String method = "/activeTicket";

	private String couponCode;
	private String str_result;

	public ActiveTicketParser(String couponCode) {
		this.couponCode = couponCode;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("couponCode", couponCode);
		return map;
	}

	@Override
	public String getParams() {
		return "?couponCode=" + couponCode;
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
