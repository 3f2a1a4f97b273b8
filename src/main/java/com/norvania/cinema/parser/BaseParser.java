/*
 * The contract every parser fulfils: build the outgoing data and turn a server reply into an
 * entity.
 */
package com.norvania.cinema.parser;

import com.norvania.cinema.bean.BaseEntity;

interface BaseParser {
	/**
	 * 解析服务器返回数据
	 */
	BaseEntity parser(String Result);

	/**
	 * 获取向服务器发送的数据
	 */
	String getSendJson();

	/**
	 * 数据层操作
	 */
	BaseEntity jsonParser(String json);
}
