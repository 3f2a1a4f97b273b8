/*
 * Builds the comment praise request with the comment and member ids as POST fields, and stores the
 * raw server reply.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class AddCommentParser extends AbstractBaseParser {

	private String method = "/addCommentPraise";

	private String commentid;
	private String memberid;
	private String str_result;

	public AddCommentParser(String commentid, String memberid) {
		this.commentid = commentid;
		this.memberid = memberid;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		// String.valueOf on a null id yields the text "null", so a missing id is sent as that word
		// rather than left out.
		map.put("commentId", String.valueOf(commentid));
		map.put("memberId", String.valueOf(memberid));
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
