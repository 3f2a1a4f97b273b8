/*
 * Builds the order cancellation request with the order code as its only POST field, and keeps the
 * raw reply for the caller.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class CancleOrderParser extends AbstractBaseParser {

	private String method = "/cancelOrder";

	private String ordercode;
	private String str_result;

	public CancleOrderParser(String ordercode) {
		this.ordercode = ordercode;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		// A null order code is sent as the text "null".
		map.put("orderCode", String.valueOf(ordercode));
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
