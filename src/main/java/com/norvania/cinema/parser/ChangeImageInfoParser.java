/*
 * Builds a member edit request that uploads a new portrait. The bitmap is compressed to JPEG and
 * Base64-encoded when the send parameters are built, then posted with memberId to /editMember. The
 * raw reply is kept for getJson.
 */
package com.norvania.cinema.parser;

import android.graphics.Bitmap;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.tool.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChangeImageInfoParser extends AbstractBaseParser {

	private String method = "/editMember";
	private String str_head;// 头像
	private String memberId;
	private Bitmap bitmap;
	private String str_result;

	public ChangeImageInfoParser(String memberId, Bitmap bitmap) {
		this.memberId = memberId;
		this.bitmap = bitmap;
	}

	@Override
	public String getMethod() {
		return method;
	}

	@Override
	public Map<String, String> getSendParams() {
		// Encoding runs on each call, on the task's background thread. With a null bitmap,
		// str_head keeps its earlier value (null at first), and portrait is sent as that value.
		if (bitmap != null) {
			str_head = bitmapToBase64(bitmap);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("portrait", str_head);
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
	public String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {

				baos = new ByteArrayOutputStream();
				// Quality 40 of 100 keeps the upload small; the encoded string holds the
				// compressed JPEG bytes, not raw pixels.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// written bytes afterwards.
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
		// Null when the bitmap is null or writing fails.
		return result;
	}
}
