/*
 * Requests one page of accompany members near a location, sending page number, page size,
 * longitude and latitude as POST fields and keeping the raw reply.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class AllAccompanyParser extends AbstractBaseParser {

	private String method = "/getAllAccompanyMembers";

	private int pageNo;
	private int pageSize;
	private String lng;
	private String lat;
	private String str_result;

	/**
	 * Takes longitude before latitude; the fields are assigned by name, so the order matters only
	 * to callers.
	 */
	public AllAccompanyParser(int pageNo, int pageSize, String lng, String lat) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		// Numbers become text: for example, pageNo 1 and pageSize 10 are sent as "1" and "10". A
		// null lng or lat becomes "null".
		map.put("pageNo", String.valueOf(pageNo));
		map.put("pageSize", String.valueOf(pageSize));
		map.put("lng", String.valueOf(lng));
		map.put("lat", String.valueOf(lat));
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
