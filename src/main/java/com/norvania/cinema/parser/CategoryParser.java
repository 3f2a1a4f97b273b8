/*
 * Builds the category list request, which posts no fields, and keeps the raw reply text for the
 * caller to read with getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class CategoryParser extends AbstractBaseParser {

	private String method = "/getCategories";

	private String str_result;

	public CategoryParser() {
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		// The empty map means the request carries only the method path.
		return new HashMap<String, String>();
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
