package com.norvania.cinema.tool;

/**
 * 数据记录的基类。
 */
public class BaseMo {
}
