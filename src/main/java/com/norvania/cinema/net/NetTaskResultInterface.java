/*
 * Receives the entity produced by a parser once a network task finishes; that value may be null.
 */
package com.norvania.cinema.net;

import com.norvania.cinema.bean.BaseEntity;

public interface NetTaskResultInterface {
	/**
	 * 网络回调方法
	 */
	void netTaskResultInterface(BaseEntity baseEntity);
}
