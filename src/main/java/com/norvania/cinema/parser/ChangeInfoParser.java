package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class ChangeInfoParser extends AbstractBaseParser {

	private String method = "/editMember";

	private String memberId;
	private String nick;
	// [0为昵称，2为所在城市,1为个性签名]
	private int nickOrSign;
	private String str_result;

	public ChangeInfoParser(String memberId, String nick, int nickOrSign) {
		this.memberId = memberId;
		this.nick = nick;
		this.nickOrSign = nickOrSign;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		// 0 sends nick, 1 sign, 2 region, each taking the nick argument. Other values send only
		// memberId.
		if (nickOrSign == 0) {
			map.put("nick", nick);
		} else if (nickOrSign == 1) {
			map.put("sign", nick);
		} else if (nickOrSign == 2) {
			map.put("region", nick);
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
