/*
 * Registers a new account by phone number, then logs in with the same credentials and connects to
 * the RongIM chat server. Tapping the get-code view validates the phone, requests a verification
 * code and starts a 60-second countdown; tapping register checks the inputs and posts the
 * registration. A successful registration calls getLoginData, which saves the profile and token in
 * the "config" preferences and in ACache and then calls connect. A rejected chat token is replaced
 * once through getToken, and a successful connection opens MainActivity. The loading dialog opened
 * before registration stays up through this chain until a final branch dismisses it.
 */
package com.norvania.cinema;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.AlertDialog;
import com.norvania.cinema.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.rong.app.server.widget.LoadDialog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public class Regist extends BaseActivity {
	private RelativeLayout rl_open_side,rl_area;
	private ImageView open_side;
	protected Toolbar regist_toolbar;
	private TextView main_title;
	private FrameLayout back_fl;
	private ClearEditText et_regist_phone, et_regist_ensure, et_regist_pwd;
	private Button regist_enter;
	private TextView regist_get;
	private ACache mCache;
	private TimeCount timer;
	/**
	 * verifycode is set only when getCode gets a result other than "0"; the register button
	 * refuses to proceed while it is null. The other strings are filled during registration and
	 * login and reused by later callbacks.
	 */
	private String verifycode, phoneString, passwordString, userNick, userCode, userPortrail;
	private SharedPreferences sp;
	private boolean tokenRetried;// 已重新获取过融云 token
	/**
	 * Shared editor for the "config" preferences; getLoginData writes and commits through it.
	 */
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A 60-second countdown that ticks once per second, driving the get-code view's label.
		timer = new TimeCount(60000, 1000);
		setContentView(R.layout.activity_regist);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		regist_toolbar = (Toolbar) findViewById(R.id.regist_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("注册");
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area=(RelativeLayout)findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side = (ImageView) findViewById(R.id.open_side);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		setSupportActionBar(regist_toolbar);
		mCache = ACache.get(Regist.this);
		et_regist_phone = (ClearEditText) findViewById(R.id.et_regist_phone);
		et_regist_ensure = (ClearEditText) findViewById(R.id.et_regist_ensure);
		et_regist_pwd = (ClearEditText) findViewById(R.id.et_regist_pwd);
		regist_enter = (Button) findViewById(R.id.regist_enter);
		regist_get = (TextView) findViewById(R.id.regist_get);
		regist_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three trimmed fields must be non-empty; the dialog's button has an empty
				// handler, so it only closes the dialog.
				if (et_regist_phone.getText().toString().trim().equals("") || et_regist_pwd.getText().toString().trim().equals("") || et_regist_ensure.getText().toString().trim().equals("")) {
					new AlertDialog(Regist.this).builder().setMsg("有信息未被填写，请仔细查看并全部填写后，继续注册。").setNegativeButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
				} else {
					// This gate only requires that a code request succeeded. The typed code is not
					// compared with verifycode here; it goes to the server, which answers 2 when
					// it is wrong.
					if (verifycode != null) {
						if (!UtilsTool.isPhoneNum(et_regist_phone.getText().toString().trim())) {
							Toast.makeText(Regist.this, "手机号码输入格式不对，请输入正确的手机号码", Toast.LENGTH_LONG).show();
							return;
						} else {
							phoneString = et_regist_phone.getText().toString().trim();
							passwordString = et_regist_pwd.getText().toString().trim();
							// The loading dialog is dismissed by whichever later callback ends the
							// flow, or by MainActivity launch after a chat connection.
							LoadDialog.show(Regist.this);
							getRegistData();

						}
					} else {
						Toast.makeText(Regist.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();
					}
				}

			}

		});
		rl_open_side.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		regist_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty phone number shakes the field and turns its hint red instead of sending
				// a request.
				if (et_regist_phone.getText().toString().trim().equals("")) {
					et_regist_phone.clearFocus();
					et_regist_phone.setShakeAnimation();
					et_regist_phone.setHint("手机号码不能为空");
					et_regist_phone.setHintTextColor(Color.RED);
				} else if (!UtilsTool.isPhoneNum(et_regist_phone.getText().toString().trim())) {
					new AlertDialog(Regist.this).builder().setTitle("系统提示").setMsg("手机号码输入格式不对，请输入正确的手机号码。").setPositiveButton("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				} else {
					getCode(et_regist_phone.getText().toString().trim());
					// The countdown starts before the server answers; getCode's failure paths
					// cancel it and restore the label and enabled state.
					timer.start();
				}
			}
		});

	}

	private void getCode(String mobileNum) {
		Map<String, String> params = ParserConfig.getGetVerifyCodeParams(mobileNum);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetVerifyCode(), "getVerifyCode", params, new VolleyInterface(getApplicationContext()) {
			@Override
			public void onMySuccess(String result) {
				// A null result changes nothing, so verifycode stays as before and the countdown
				// keeps running.
				if (result != null) {
					if (result.equals(String.valueOf(0))) {
						Toast.makeText(Regist.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
						timer.cancel();
						regist_get.setText("获取验证码");
						regist_get.setEnabled(true);
					} else {
						verifycode = result;
					}
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				Toast.makeText(Regist.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
				timer.cancel();
				regist_get.setText("获取验证码");
				regist_get.setEnabled(true);
			}
		});
	}

	private void getRegistData() {
		// The password is sent as its MD5 hash; the third value is the verification code the user
		// typed.
		Map<String, String> params = ParserConfig.getRegeditParams(phoneString, UtilsTool.md5(passwordString), et_regist_ensure.getText().toString().trim());
		VolleyRequest.RequestPost(Regist.this, MyApplication.getRegedit(), "regist", params, new VolleyInterface(Regist.this) {
			@Override
			public void onMySuccess(String result) {
				try {
					// The result is parsed as an integer for each comparison: 0 registered, 1 user
					// exists, 2 wrong code. A non-numeric result throws NumberFormatException,
					// which the catch turns into a dismissed dialog.
					if (Integer.parseInt(result) == 0) {
						Toast.makeText(Regist.this, "注册成功", Toast.LENGTH_SHORT).show();
						mCache.put("loginNAME", et_regist_phone.getText().toString().trim());
						// Cached passwords from an earlier login are dropped so only the new phone
						// number remains as the stored login name.
						mCache.remove("loginPWD");
						mCache.remove("loginPWDMD5");
						getLoginData();
					} else if (Integer.parseInt(result) == 1) {
						LoadDialog.dismiss(Regist.this);
						Toast.makeText(Regist.this, "用户已存在", Toast.LENGTH_SHORT).show();
					} else if (Integer.parseInt(result) == 2) {
						LoadDialog.dismiss(Regist.this);
						Toast.makeText(Regist.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					LoadDialog.dismiss(Regist.this);
					e.printStackTrace();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(Regist.this);
				Toast.makeText(Regist.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Countdown for the get-code view: each tick disables it and shows the remaining seconds, and
	 * finishing re-enables it with its original label.
	 */
	class TimeCount extends CountDownTimerUtil {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			regist_get.setText("获取验证码");
			regist_get.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stops ticking once the activity is finishing, so no further updates reach its views.
			if (isFinishing()) {
				this.cancel();
			} else {
				regist_get.setEnabled(false);
				// Integer division truncates, e.g. 59000 ms left shows "59".
				regist_get.setText(millisUntilFinished / 1000 + "");
				regist_get.setTextColor(Color.BLACK);
			}
		}
	}

	private void getLoginData() {
		// Logs in with the same phone and MD5 password that were just registered.
		Map<String, String> params = ParserConfig.getApkLoginParams(phoneString, UtilsTool.md5(passwordString), String.valueOf(0));

		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getApkLogin(), "apklogin", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);

					// On loginResult 0 the member code, nickname and portrait are kept in fields
					// because connect's success callback and getToken read them later.
					if (jo.getInt("loginResult") == 0) {
						userCode = jo.getString("memberCode");
						userNick = jo.getString("nick");
						userPortrail = jo.getString("portrait");
						editor.putString("loginToken", jo.getString("token"));
						editor.putString("loginphone", phoneString);
						// The plain password entry is removed; commit writes synchronously before
						// the chat connection starts.
						editor.remove("loginpassword");
						editor.putString("loginnickname", userNick);
						editor.putString("loginPortrait", userPortrail);
						editor.putString("loginid", userCode);
						editor.commit();
						mCache.put("loginResult", jo);
						mCache.put("memberCode", jo.getString("memberCode"));
						mCache.put("logintoken", jo.getString("token"));
						// The cached login name is the phone stored at registration success.
						MobclickAgent.onProfileSignIn(mCache.getAsString("loginNAME")); // 友盟统计
						// The loading dialog stays open here; connect's callbacks or getToken
						// close it.
						connect(jo.getString("token"));
					} else if (jo.getInt("loginResult") == 1) {
						LoadDialog.dismiss(Regist.this);
						Toast.makeText(Regist.this, "账号或密码错误，请仔细检查后重新登录。", Toast.LENGTH_SHORT).show();
						mCache.put("loginOk", "false");
					} else if (jo.getInt("loginResult") == 2) {
						LoadDialog.dismiss(Regist.this);
						Toast.makeText(Regist.this, "账号或密码不存在，请仔细检查后重新登录。", Toast.LENGTH_SHORT).show();
						mCache.put("loginOk", "false");
					}

				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss(Regist.this);
					Toast.makeText(Regist.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(Regist.this);
				Toast.makeText(Regist.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 用登录返回的 token 连接融云聊天服务器。
	 *
	 * @param token 融云 token
	 */
	private void connect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			/**
			 * Token 错误，重新向服务器请求 Token
			 */

			@Override
			public void onTokenIncorrect() {
				// loginOk is marked false before any retry, so it stays false unless a later
				// connection succeeds.
				mCache.put("loginOk", "false");
				LogUtil.d("Regist", "--onTokenIncorrect");
				if (tokenRetried) {// 新取的 token 也不对，不再重取
					LoadDialog.dismiss(Regist.this);
					return;
				}
				tokenRetried = true;
				// getToken fetches a fresh token by member code and calls connect again.
				// tokenRetried is never reset, so this happens at most once per activity instance.
				getToken();
			}

			/**
			 * 连接融云成功
			 * @param userid 当前用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				Toast.makeText(Regist.this, "登录成功", Toast.LENGTH_SHORT).show();
				mCache.put("loginOk", "true");
				// The chat user id is cached and also used as the push alias under the
				// "memberCode" type.
				mCache.put("DEMO_USERID", userid);
				PushAgent.getInstance(Regist.this).setAlias(userid, "memberCode", null);
				// The current chat user is built from the values saved in getLoginData, with the
				// portrait string parsed as a Uri.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(userCode, userNick, Uri.parse(userPortrail)));
				RongIM.getInstance().setMessageAttachedUserInfo(true);
				LoadDialog.dismiss(Regist.this);
				Intent intent = new Intent(Regist.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the registration screen so Back does not return to it.
				finish();
			}

			/**
			 * 连接融云失败
			 * @param errorCode 错误码
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				mCache.put("loginOk", "false");
				LoadDialog.dismiss(Regist.this);
				LogUtil.d("Regist", "--onError" + errorCode);
				Toast.makeText(Regist.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getToken() {
		// userCode was set by a successful getLoginData before connect could reject the token.
		Map<String, String> params = ParserConfig.getChat_getMemberTokenParams(userCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberToken(), "getMemberToken", params, new VolleyInterface(getApplicationContext()) {
			@Override
			public void onMySuccess(String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// A code of 0 means the "result" field holds the new token, which is passed
					// straight to connect; any other code ends the flow.
					if (jo.getInt("code") == 0) {
						connect(jo.getString("result"));
					} else {
						LoadDialog.dismiss(Regist.this);
						Toast.makeText(Regist.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss(Regist.this);
					Toast.makeText(Regist.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(Regist.this);
				Toast.makeText(Regist.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
