/*
 * Holds a city name and its pinyin, and derives the letter that SortAdapter uses for grouping.
 */
package com.norvania.cinema.bean;

/**
 * 城市：n 为城市名，p 为其拼音。
 */
public class Cityinfo {
    private String n;
    private String p;

    public Cityinfo(String n, String p) {
        this.n = n;
        this.p = p;
    }

    public String getN() {
        return n;
    }

    public String getP() {
        return p;
    }

    /**
     * 拼音首字母（大写），不是字母的为 "#"
     */
    public String getSortLetters() {
        // For example, "beijing" gives "B", while "" or "3d" both give "#", because only a single
        // A–Z letter passes the match.
        String letter = p.length() > 0 ? p.substring(0, 1).toUpperCase() : "#";
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
