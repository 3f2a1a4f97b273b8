/*
 * Builds the password reset request: user name, new password and verification code are posted to
 * /forgetPassword, and the raw reply is kept for getJson.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdInfoParser extends AbstractBaseParser {

	private String method = "/forgetPassword";

	private String userName;
	private String password;
	private String verifyCode;
	private String str_result;

	public ChangePwdInfoParser(String userName, String password, String verifyCode) {
		this.userName = userName;
		this.password = password;
		this.verifyCode = verifyCode;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		// getParams is not overridden, so a GET through HttpGetNetTask would append nothing and
		// send none of these values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("password", password);
		map.put("verifyCode", verifyCode);
		return map;
	}

	@Override
	public String getSendJson() {
		return null;
	}

	@Override
	public BaseEntity jsonParser(String json) {
		// Returns null; the reply text stays on this instance.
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
