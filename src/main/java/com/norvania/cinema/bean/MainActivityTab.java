/*
 * A single process-wide static slot; -1 means no tab switch is pending.
 */
package com.norvania.cinema.bean;

/**
 * 主页要切换到的tab，-1为不切换
 */
public class MainActivityTab {

    public static int tab = -1;
}
