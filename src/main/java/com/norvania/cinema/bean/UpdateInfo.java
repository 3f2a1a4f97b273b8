package com.norvania.cinema.bean;

/**
 * 版本更新信息（更新检查由百度自动更新 SDK 完成，这里没有用到的字段）。
 */
public class UpdateInfo {
}
