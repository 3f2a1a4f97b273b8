/*
 * Builds a member edit request that replaces one of five album images. Only the bitmap selected by
 * imageIndex is JPEG-compressed, Base64-encoded and posted with memberId to /editMember. The other
 * bitmaps are held but never sent, and the raw reply is kept for getJson.
 */
package com.norvania.cinema.parser;

import android.graphics.Bitmap;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.tool.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChangeImgParser extends AbstractBaseParser {

	private String method = "/editMember";
	private String memberId;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	/**
	 * Selects the slot to upload, from 1 to 5.
	 */
	private int imageIndex;
	private String str_result;

	public ChangeImgParser(String memberId, Bitmap bitmap1, Bitmap bitmap2,
			Bitmap bitmap3, Bitmap bitmap4, Bitmap bitmap5, int imageIndex) {
		this.memberId = memberId;
		this.bitmap1 = bitmap1;
		this.bitmap2 = bitmap2;
		this.bitmap3 = bitmap3;
		this.bitmap4 = bitmap4;
		this.bitmap5 = bitmap5;
		this.imageIndex = imageIndex;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);

		// At most one branch can match: imageIndex 3 sends img3 from bitmap3, and any value
		// outside 1 to 5 sends only memberId. A null chosen bitmap is sent with a null value.
		if (imageIndex == 1) {
			map.put("img1", bitmapToBase64(bitmap1));
		}
		if (imageIndex == 2) {
			map.put("img2", bitmapToBase64(bitmap2));
		}
		if (imageIndex == 3) {
			map.put("img3", bitmapToBase64(bitmap3));
		}
		if (imageIndex == 4) {
			map.put("img4", bitmapToBase64(bitmap4));
		}
		if (imageIndex == 5) {
			map.put("img5", bitmapToBase64(bitmap5));
		}
		return map;
	}

	@Override
	public String getSendJson() {
		return null;
	}

	@Override
	public BaseEntity jsonParser(String json) {
		setJson(json);
		return null;
	}

	public void setJson(String str) {
		str_result = str;
	}

	public String getJson() {
		return str_result;
	}

	// 由Bitmap到String
	private String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {

				baos = new ByteArrayOutputStream();
				// Compressed at quality 40 before encoding, in the same steps as
				// ChangeImageInfoParser.bitmapToBase64.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encode(bitmapBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null for a null bitmap or a write failure.
		return result;
	}
}
