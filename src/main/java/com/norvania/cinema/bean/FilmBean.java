package com.norvania.cinema.bean;

import org.json.JSONArray;

/**
 * Static fields hold the seats of the chosen show and the home page's films, shared process-wide.
 */
public class FilmBean {

    public static JSONArray seat_array;

    public static JSONArray sold_seat_array;

    public static JSONArray hot_array;

    public static int iszz;
}
