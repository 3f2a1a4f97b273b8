/*
 * Runs a GET request off the main thread and hands the parsed reply to a callback. HttpNetTool
 * creates the task with a parser and executes it with the base URL. The parser supplies the method
 * path and query string, the reply is fetched in up to three attempts, and the parser's result is
 * delivered on the UI thread.
 */
package com.norvania.cinema.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.parser.AbstractBaseParser;

public class HttpGetNetTask extends AsyncTask<String, String, BaseEntity> {
	private NetTaskResultInterface callback = null;
	private AbstractBaseParser mBaseParse = null;
	private Bitmap bit = null;
	private String subURL = "";

	public HttpGetNetTask(NetTaskResultInterface callback, AbstractBaseParser baseParse) {
		this.callback = callback;
		this.mBaseParse = baseParse;
	}

	public HttpGetNetTask(NetTaskResultInterface callback, AbstractBaseParser baseParse, Bitmap bit) {
		this.callback = callback;
		this.mBaseParse = baseParse;
		this.bit = bit;
	}

	@Override
	protected void onPostExecute(BaseEntity result) {
		super.onPostExecute(result);
		// The callback receives the result in both branches, null included, so callers must handle
		// a null entity.
		if (result != null) {
			callback.netTaskResultInterface(result);
		} else {
			callback.netTaskResultInterface(result);
		}
	}

	@Override
	protected BaseEntity doInBackground(String... urls) {
		mBaseParse.getSendParams();
		String backString = null;
		try {
			// For example, the base URL with ActiveTicketParser gives base + "/activeTicket" +
			// "?couponCode=" + code.
			String path = urls[0] + mBaseParse.getMethod() + mBaseParse.getParams();
			Log.i("地址", path);
			backString = HttpClientUtils.getRequest(path);
			Log.e(mBaseParse.getMethod() + ".backString", backString + "..null");
			// At most three attempts: a null or empty reply triggers a retry. The last reply is
			// parsed whatever it holds.
			if (backString == null || "".equals(backString)) {
				backString = HttpClientUtils.getRequest(path);
				if (backString == null || "".equals(backString)) {
					backString = HttpClientUtils.getRequest(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// backString is null here when every attempt fails or a request throws;
		// AbstractBaseParser.parser turns parse exceptions into null.
		return mBaseParse.parser(backString);
	}
}
