/*
 * Pairs a picture URL string with an optional Android Bitmap; both fields stay null until set and
 * are stored without checks.
 */
package com.norvania.cinema.domain;

import android.graphics.Bitmap;

public class Picture {
	private String picurl;
	private Bitmap picimg;

	public Picture() {
	}

	public Picture(String picurl) {
		this.picurl = picurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public Bitmap getPicimg() {
		return picimg;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setPicimg(Bitmap picimg) {
		this.picimg = picimg;
	}

}
