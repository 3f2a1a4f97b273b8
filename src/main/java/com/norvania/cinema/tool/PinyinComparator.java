/*
 * Orders cities so that any whose sort letter is "#" come after all the others. Within each group
 * it compares the getP() strings with String.compareTo, which is case-sensitive and goes by UTF-16
 * code unit.
 */
package com.norvania.cinema.tool;

import com.norvania.cinema.bean.Cityinfo;

import java.util.Comparator;

/**
 * 按拼音排序，首字母不是字母的（"#"）排在最后。
 */
public class PinyinComparator implements Comparator<Cityinfo> {

    @Override
    public int compare(Cityinfo o1, Cityinfo o2) {
        boolean other1 = o1.getSortLetters().equals("#");
        boolean other2 = o2.getSortLetters().equals("#");
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.getP().compareTo(o2.getP());
    }
}
