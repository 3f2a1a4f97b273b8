/*
 * Base for request parsers: it defaults to an empty method path, an empty query string and an
 * empty send map, and wraps jsonParser so that parse failures come back as null.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 基类
 */
public abstract class AbstractBaseParser implements BaseParser {

	@Override
	public abstract String getSendJson();

	@Override
	public BaseEntity parser(String Result) {
		BaseEntity baseEntity = null;
		try {
			baseEntity = jsonParser(Result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseEntity;
	}
	
	public String getMethod(){
		return "";
	}
	
	public String getParams(){
		return "";
	}

	public Map<String, String> getSendParams() {
		return new HashMap<String, String>();
	}
}
