/*
 * Runs a POST request off the main thread and hands the parsed reply to a callback. The parser's
 * method path is appended to the base URL, its send-parameter map is posted as the request data,
 * and the reply is parsed by the same parser. HttpNetTool creates and executes the task, and the
 * callback gets the result on the UI thread.
 */
package com.norvania.cinema.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.parser.AbstractBaseParser;

import java.util.Map;

public class HttpNetTask extends AsyncTask<String, String, BaseEntity> {

	private NetTaskResultInterface callback = null;
	private AbstractBaseParser mBaseParse = null;
	private Bitmap bit = null;
	private String subURL = "";

	public HttpNetTask(NetTaskResultInterface callback,
			AbstractBaseParser baseParse) {
		this.callback = callback;
		this.mBaseParse = baseParse;
	}

	public HttpNetTask(NetTaskResultInterface callback,
			AbstractBaseParser baseParse, Bitmap bit) {
		this.callback = callback;
		this.mBaseParse = baseParse;
		this.bit = bit;
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		super.onPostExecute(result);
		// Null results also reach the callback.
		if (result != null) {
			callback.netTaskResultInterface(result);
		} else {
			callback.netTaskResultInterface(result);
		}
	}

	@Override
	protected BaseEntity doInBackground(String... urls) {
		// The map is built once before the attempts, so every retry posts the same map; image
		// parsers encode their bitmaps here.
		Map<String, String> params = mBaseParse.getSendParams();
		String backString = null;
		try {
			String path = urls[0] + mBaseParse.getMethod();
			Log.i("地址", path);
			backString = HttpClientUtils.postRequest(path, params);
			Log.e(mBaseParse.getMethod()+".backString", backString+"..null");
			// At most three attempts: a null or empty reply triggers a retry. The last reply is
			// parsed whatever it holds.
			if (backString == null || "".equals(backString)) {
				backString = HttpClientUtils.postRequest(path, params);
				if (backString == null || "".equals(backString)) {
					backString = HttpClientUtils.postRequest(path, params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// backString is null when all attempts fail or a request throws, and parser turns any
		// parse exception into null.
		return mBaseParse.parser(backString);
	}
}
