/*
 * Holds one third-party login profile in static fields, shared process-wide and overwritten by
 * each new assignment.
 */
package com.norvania.cinema.bean;

public class ThirdLoadBean {
	
	public static String openid;
    
    public static String gender;
    
    public static String profile_image_url;
    
    public static String nick;
    
    public static int platform;
    
    public static String city;
}
