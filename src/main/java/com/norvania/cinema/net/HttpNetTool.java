/*
 * Entry points for network calls. Each public method reads the base URL from the http_url string
 * resource and starts either a POST task (netWork) or a GET task (getNetWork). Without a
 * connection only a toast is shown.
 */
package com.norvania.cinema.net;

import android.content.Context;
import android.widget.Toast;

import com.norvania.cinema.R;
import com.norvania.cinema.parser.AbstractBaseParser;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.MyProgressDialog;

public class HttpNetTool {

	public static void netWork(NetTaskResultInterface callback, AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Context act) {
		netWork(act.getString(R.string.http_url), callback, baseparser, myProgressDialog, act);
	}

	public static void getNetWork(NetTaskResultInterface callback, AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Context act) {
		getNetWork(act.getString(R.string.http_url), callback, baseparser, myProgressDialog, act);
	}

	private static void netWork(String url, NetTaskResultInterface callback, AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Context act) {
		// When offline no task starts, so the callback is never invoked and the dialog is not
		// shown.
		if (!UtilsTool.isConnected(act)) {
			Toast.makeText(act, "网络连接失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			if (myProgressDialog != null) {
				// The dialog is only shown here; nothing in this class hides it.
				myProgressDialog.showProgressDialog();
			}
			new HttpNetTask(callback, baseparser).execute(url);
		}
	}

	private static void getNetWork(String url, NetTaskResultInterface callback, AbstractBaseParser baseparser,
			MyProgressDialog myProgressDialog, Context act) {
		if (!UtilsTool.isConnected(act)) {
			Toast.makeText(act, "网络连接失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
		} else {
			if (myProgressDialog != null) {
				myProgressDialog.showProgressDialog();
			}
			new HttpGetNetTask(callback, baseparser).execute(url);
		}
	}
}
