/*
 * Runs the login screen: phone-and-password login, phone-and-SMS-code login, and QQ or WeChat
 * login through the share SDK. Each successful login stores the account details in
 * SharedPreferences "config" and the ACache, then connects to the RongIM chat server with the
 * returned token. On connect success, groups are loaded from the server only if the local group
 * table is empty, then friends only if the local friend table is empty, and finally an
 * "action.refresh" broadcast is sent and the screen closes. The cached "loginOk" flag records
 * whether the chat connection succeeded, and the back paths read it to choose how to leave.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.bean.ThirdLoadBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.AlertDialog;
import com.norvania.cinema.view.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.app.database.DBManager;
import io.rong.app.database.Friend;
import io.rong.app.database.Groups;
import io.rong.app.server.widget.LoadDialog;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout login_toolbar;// 标题
	private ClearEditText et_login_username, et_login_password, et_login_ensure;
	private TextView login_get;// 获取验证码
	private TextView login_easy_regist;// 快速注册
	private TextView login_forget_pwd;// 忘记密码
	private ImageView iv_wxload, iv_qqload;// 微信、QQ登陆


	private Button login_enter;// 登陆
	private RelativeLayout login_back;// 返回

	/**
	 * Filled from the input fields when the login button is pressed; in code mode passwordString
	 * holds the entered SMS code, which getLoginData hashes and sends like a password.
	 */
	private String phoneString, passwordString, verifyString;// 手机号、密码、验证码
	SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private TimeCount timer;
	/**
	 * Server reply stored by getCode; it stays null until a code request succeeds, and code login
	 * is refused while it is null.
	 */
	private String verifycode;
	private ACache mCache;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Points at the most recently created screen; assigned in onCreate.
	 */
	public static LoginActivity instance = null;
	private LinearLayout login_ensure, login_password;
	private TextView type_pwd, type_verify;
	/**
	 * 0 for password login and 1 for SMS-code login; sent to the server and used to pick the
	 * wrong-credential message.
	 */
	private int logintype;
	/**
	 * Allows exactly one token refetch per login attempt when RongIM reports an incorrect token;
	 * cleared at the start of each login.
	 */
	private boolean tokenRetried;// 本次登录已重新获取过融云 token
	/**
	 * Set from the login reply; used for the RongIM user info, the group creator check and the
	 * token and friend requests.
	 */
	private String userCode, userNick, userPortrail;// 会员编号、昵称、头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		// Sixty-second countdown ticking once per second, which locks the get-code button between
		// requests.
		timer = new TimeCount(60 * 1000, 1000);
		mShareAPI = UMShareAPI.get(this);// 分享

		sp = getSharedPreferences("config",
				android.content.Context.MODE_PRIVATE);
		editor = sp.edit();

		login_toolbar = (LinearLayout) findViewById(R.id.login_toolbar);

		login_back = (RelativeLayout) findViewById(R.id.login_back);

		imageLoader = ImageLoader.getInstance();
		options = Options.getListOptions();
		login_ensure = (LinearLayout) findViewById(R.id.login_ensure);
		login_password = (LinearLayout) findViewById(R.id.login_password);
		type_pwd = (TextView) findViewById(R.id.type_pwd);
		type_verify = (TextView) findViewById(R.id.type_verify);
		mCache = ACache.get(this);
		et_login_username = (ClearEditText) findViewById(R.id.et_login_username);
		et_login_password = (ClearEditText) findViewById(R.id.et_login_password);
		et_login_ensure = (ClearEditText) findViewById(R.id.et_login_ensure);
		login_get = (TextView) findViewById(R.id.login_get);
		// Both default to an empty string when nothing was saved; password login removes
		// "loginpassword", so that field is usually filled empty.
		String oldPhone = sp.getString("loginphone", "");
		String oldPassword = sp.getString("loginpassword", "");
		// Runs before the saved phone is written into the field, so it compares against the
		// field's initial text; when they differ, the local friend and group tables are cleared
		// and the chat connect step later refetches both.
		if (!oldPhone.equals(et_login_username.getText().toString().trim())) {
			DBManager.getInstance(getApplicationContext()).getDaoSession()
					.getFriendDao().deleteAll();
			DBManager.getInstance(getApplicationContext()).getDaoSession()
					.getGroupsDao().deleteAll();
		}
		if (!TextUtils.isEmpty(oldPhone)) {
			et_login_username.setText(oldPhone);
			et_login_password.setText(oldPassword);
		}

		login_easy_regist = (TextView) findViewById(R.id.login_easy_regist);
		login_forget_pwd = (TextView) findViewById(R.id.login_forget_pwd);
		login_enter = (Button) findViewById(R.id.login_enter);
		


		iv_wxload = (ImageView) findViewById(R.id.iv_wxload);
		iv_qqload = (ImageView) findViewById(R.id.iv_qqload);


		login_easy_regist.setOnClickListener(this);
		login_forget_pwd.setOnClickListener(this);
		login_enter.setOnClickListener(this);
		login_back.setOnClickListener(this);
		
		iv_qqload.setOnClickListener(this);
		iv_wxload.setOnClickListener(this);
		
		login_get.setOnClickListener(this);
		type_pwd.setOnClickListener(this);
		type_verify.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {

		case R.id.login_back:// 返回
			// A missing or empty flag closes the screen directly; "true" closes it with main tab 0
			// selected, and "false" first broadcasts "action.refresh". Any other value does
			// nothing.
			if (!TextUtils.isEmpty(mCache.getAsString("loginOk"))) {
				if (mCache.getAsString("loginOk").equals("true")) {
					MainActivityTab.tab = 0;
					finish();
				} else if (mCache.getAsString("loginOk").equals("false")) {
					intent = new Intent();
					intent.setAction("action.refresh");
					sendBroadcast(intent);// 发送广播
					finish();
				}
			} else {
				finish();
			}

			break;
		// Switches to password mode; login_enter checks which input row is shown to decide the
		// login type.
		case R.id.type_pwd:
			type_pwd.setBackgroundResource(R.drawable.unfocus_will_bg);
			type_pwd.setTextColor(Color.parseColor("#ffffff"));
			type_verify.setBackgroundDrawable(null);
			type_verify.setTextColor(getResources().getColor(
					R.color.textColorYellow));
			login_ensure.setVisibility(View.GONE);
			login_password.setVisibility(View.VISIBLE);
			break;
		case R.id.type_verify:
			type_verify.setBackgroundResource(R.drawable.unfocus_will_bg);
			type_verify.setTextColor(Color.parseColor("#ffffff"));
			type_pwd.setBackgroundDrawable(null);
			type_pwd.setTextColor(getResources()
					.getColor(R.color.textColorYellow));
			login_password.setVisibility(View.GONE);
			login_ensure.setVisibility(View.VISIBLE);
			break;
		// Requests an SMS code only for a non-empty, well-formed number; an empty field shakes and
		// shows a red hint instead of a toast.
		case R.id.login_get:
			if (et_login_username.getText().toString().trim().equals("")) {
				et_login_username.clearFocus();
				et_login_username.setShakeAnimation();
				et_login_username.setHint("手机号码不能为空");
				et_login_username.setHintTextColor(Color.RED);
				break;
			}
			if (!UtilsTool.isPhoneNum(et_login_username.getText().toString()
					.trim())) {
				new AlertDialog(this).builder().setTitle("系统提示")
						.setMsg("手机号码输入格式不对，请输入正确的手机号码。")
						.setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
				break;
			}

			// 获取验证码
			getCode(et_login_username.getText().toString().trim());
			// The countdown starts right away without waiting for the reply; getCode cancels it
			// and re-enables the button if the request fails.
			timer.start();

			break;
		case R.id.login_enter:
			// The visible row chooses the mode. The password row gives type 0, and the code row
			// gives type 1. If neither row is shown, the click does nothing.
			if (login_password.isShown()) {
				logintype = 0;
				phoneString = et_login_username.getText().toString().trim();
				passwordString = et_login_password.getText().toString().trim();

				if (phoneString.equals("")) {
					et_login_username.clearFocus();
					et_login_username.setShakeAnimation();
					et_login_username.setHint("用户名不能为空");
					et_login_username.setHintTextColor(Color.RED);
					break;
				}
				if (passwordString.equals("")) {
					et_login_password.clearFocus();
					et_login_password.setShakeAnimation();
					et_login_password.setHint("密码不能为空");
					et_login_password.setHintTextColor(Color.RED);
					break;
				}
				if (UtilsTool.isPhoneNum(phoneString)) {

					LoadDialog.show(this);

					getLoginData();// 登陆
				} else {
					new AlertDialog(this).builder().setTitle("系统提示")
							.setMsg("手机号码输入格式不对，请输入正确的手机号码。")
							.setPositiveButton("确认", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				}

			} else if (login_ensure.isShown()) {
				logintype = 1;
				phoneString = et_login_username.getText().toString().trim();
				passwordString = et_login_ensure.getText().toString().trim();
				verifyString = et_login_ensure.getText().toString().trim();

				if (phoneString.equals("")) {
					et_login_username.clearFocus();
					et_login_username.setShakeAnimation();
					et_login_username.setHint("用户名不能为空");
					et_login_username.setHintTextColor(Color.RED);
					break;
				}
				if (verifyString.equals("")) {
					et_login_ensure.clearFocus();
					et_login_ensure.setShakeAnimation();
					et_login_ensure.setHint("验证码不能为空");
					et_login_ensure.setHintTextColor(Color.RED);
					break;
				}
				// This only requires that getCode stored a server reply. The entered code is then
				// sent to the server by getLoginData for checking.
				if (verifycode == null) {
					Toast.makeText(this, "验证码错误，请仔细检查后重新输入",
							Toast.LENGTH_LONG).show();
					break;
				}

				if (UtilsTool.isPhoneNum(phoneString)) {

					LoadDialog.show(this);// 展示加载动画

					getLoginData();// 登陆
				} else {
					new AlertDialog(this).builder().setTitle("系统提示")
							.setMsg("手机号码输入格式不对，请输入正确的手机号码。")
							.setPositiveButton("确认", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				}

			}

			break;

		case R.id.login_easy_regist:// 快速注册

			Intent intent_regist = new Intent(LoginActivity.this, Regist.class);
			startActivity(intent_regist);

			break;
		case R.id.login_forget_pwd:// 忘记密码

			Intent intent_pwd = new Intent(LoginActivity.this, ForgetPwd.class);
			startActivity(intent_pwd);

			break;
		
		case R.id.iv_qqload:// qq第三方登陆
			LoadDialog.show(this);
			platform = SHARE_MEDIA.QQ;
			
			// Starts OAuth for the chosen platform; its result comes through onActivityResult into
			// umAuthListener. The loading dialog is dismissed by the listeners.
			mShareAPI.doOauthVerify(this, platform, umAuthListener);

			break;
		
		case R.id.iv_wxload:// 微信第三方登陆

			LoadDialog.show(this);// 展示加载动画
			platform = SHARE_MEDIA.WEIXIN;
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the phone number to the verify-code endpoint. A reply of "0" counts as failure, and
	 * any other non-null reply is kept as verifycode.
	 */
	private void getCode(String mobileNum) {

		Map<String, String> params = ParserConfig.getGetVerifyCodeParams(mobileNum);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetVerifyCode(), "getVerifyCode", params,
				new VolleyInterface(getApplicationContext()) {

					@Override
					public void onMySuccess(String result) {//获取验证码网络请求成功回调
						if (result != null) {
							// On failure the countdown is stopped and the button is restored so
							// the user can ask again at once.
							if (result.equals(String.valueOf(0))) {
								Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
								timer.cancel();
								login_get.setText("获取验证码");
								login_get.setEnabled(true);
							} else {
								verifycode = result;
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {//获取验证码网络请求失败回调
							// A transport error resets the button to "再次获取" rather than the
							// initial label.
							Toast.makeText(LoginActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
							timer.cancel();
							login_get.setText("再次获取");
							login_get.setEnabled(true);
					
					}
				});

	}

	/**
	 * Drives the get-code button label. Each tick shows the whole seconds left, and finishing
	 * restores the label and re-enables the button.
	 */
	class TimeCount extends CountDownTimerUtil {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			login_get.setText("获取验证码");
			login_get.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Stops the countdown once the screen is finishing, so later ticks do not update views
			// of a closing activity.
			if (LoginActivity.this.isFinishing()) {
				cancel();
			} else {
				login_get.setEnabled(false);
				// Integer division drops the fraction: 45300 ms left shows "45", and 999 ms shows
				// "0".
				login_get.setText("" + millisUntilFinished / 1000);
				login_get.setTextColor(Color.BLACK);
			}
			
		}
	}

	private UMShareAPI mShareAPI = null;//new一个分享对象
	private SHARE_MEDIA platform = null;
	/**
	 * First OAuth stage. Completion only triggers the profile request; error and cancel end the
	 * flow with a toast and close the dialog.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			mShareAPI.getPlatformInfo(LoginActivity.this, platform, umInfoListener);//获取数据，用于登陆参数
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT)
					.show();
			LoadDialog.dismiss(LoginActivity.this);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT)
					.show();
			LoadDialog.dismiss(LoginActivity.this);
		}

	};
	
	/**
	 * Second OAuth stage. It copies the profile into the static ThirdLoadBean fields, posts the
	 * openid with a platform number to the third-party login endpoint, and on success follows the
	 * same store-then-connect path as password login.
	 */
	private UMAuthListener umInfoListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// 1 for QQ and 2 for WeChat, mirrored into ThirdLoadBean.platform; QQ and WeChat use
			// different profile keys for the avatar and nickname.
			int loadway = 0;
			String openid = null;
			if (data != null) {
				if (platform == SHARE_MEDIA.QQ) {//qq登陆
					loadway = 1;
					openid = data.get("openid");
					ThirdLoadBean.platform = 1;
					ThirdLoadBean.openid = openid;
					ThirdLoadBean.profile_image_url = data.get("profile_image_url");
					ThirdLoadBean.nick = data.get("screen_name");
					ThirdLoadBean.city = data.get("city");
					ThirdLoadBean.gender = data.get("gender");
				} else if (platform == SHARE_MEDIA.WEIXIN){//微信登陆
					loadway = 2;
					openid = data.get("openid");
					ThirdLoadBean.platform = 2;
					ThirdLoadBean.openid = openid;
					ThirdLoadBean.profile_image_url = data.get("headimgurl");
					ThirdLoadBean.nick = data.get("nickname");
					ThirdLoadBean.city = data.get("city");
					// WeChat sex "1" maps to 男; any other value, including an unset one, maps to
					// 女.
					if (data.get("sex").equals(String.valueOf(1))) {
						ThirdLoadBean.gender = "男";
					} else {
						ThirdLoadBean.gender = "女";
					}
				} 
				
				// The request is posted only when profile data arrived.
				Map<String, String> params = ParserConfig.getThirdLoginParams(loadway, openid);//拼接参数
				
				//网络请求
				VolleyRequest.RequestPost(LoginActivity.this, MyApplication.getThirdLogin(), "third login", params, new VolleyInterface(LoginActivity.this) {

					@Override
					public void onMySuccess(String result) {
						LoadDialog.dismiss(LoginActivity.this);
						try {
							JSONObject jo = new JSONObject(result);
							
							// Code 1 means no bound phone number yet; the user is sent to
							// FastLoadActivity, and ThirdLoadBean carries the profile there. Codes
							// other than 0 and 1 only close the dialog.
							if (jo.getInt("code")==1) {//第一次登陆，去绑定手机号码
								Intent it = new Intent(LoginActivity.this,FastLoadActivity.class);
								startActivity(it);
							} else if (jo.getInt("code")==0) {//登陆成功
								JSONObject jobject = jo.getJSONObject("result");
								
								userCode = jobject.getString("memberCode");
								userNick = jobject.getString("nick");
								userPortrail = jobject.getString("portrait");
								
								editor.putString("loginToken",
										jobject.getString("token"));//保存loginToken
								editor.putString("loginnickname", userNick);//昵称
								editor.putString("loginPortrait", userPortrail);//头像
								editor.putString("loginid", userCode);//会员编号
								editor.commit();
								
								mCache.put("loginResult", jobject);//登陆成功返回
								
								mCache.put("memberCode", jobject.getString("memberCode"));//会员编号
								mCache.put("loginNAME", 
										jobject.getString("userName"));//账号
								// Third-party login has no password, so both password entries are
								// cached as empty strings. Unlike password login, "loginphone" is
								// not written.
								mCache.put("loginPWD",
										"");//登陆密码
								mCache.put("loginPWDMD5",
										"");//登录密码
								mCache.put("logintoken",
										jobject.getString("token"));//token
								
								MobclickAgent.onProfileSignIn(mCache
										.getAsString("loginNAME"));
								
								
								// 链接融云服务器
								tokenRetried = false;
								// The dialog stays open across connect and the group and friend
								// loading; each end of that chain dismisses it.
								connect(jobject
										.getString("token"));
								
							}
						
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "登陆失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						error.printStackTrace();
						LoadDialog.dismiss(LoginActivity.this);
						Toast.makeText(LoginActivity.this, "登陆失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				
			}
			
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			LoadDialog.dismiss(LoginActivity.this);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			LoadDialog.dismiss(LoginActivity.this);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("auth", "on activity re 2");
		// Forwards the activity result to the share API so the OAuth flow started by doOauthVerify
		// can reach umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("auth", "on activity re 3");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Posts phone, MD5 of the password or code, and the login type. loginResult 0 stores the
	 * session and connects to chat; 1 and 2 set loginOk to "false" and show an error. Other values
	 * leave the dialog open with no message.
	 */
	private void getLoginData() {
		tokenRetried = false;

			Log.e("phoneString",phoneString +"//"+logintype);
		
		// The same MD5 path serves both modes, so in code mode the server receives the hash of the
		// SMS code.
		Map<String, String> params = ParserConfig.getApkLoginParams(phoneString, UtilsTool.md5(passwordString), String.valueOf(logintype));

		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getApkLogin(), "apklogin", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				
					try {
						JSONObject jo = new JSONObject(result);

						if (jo.getInt("loginResult") == 0) {
							userCode = jo.getString("memberCode");
							userNick = jo.getString("nick");
							userPortrail = jo.getString("portrait");
							
							editor.putString("loginToken",
									jo.getString("token"));//保存loginToken
							// The phone is saved for pre-filling next time. The plain password is
							// removed from preferences and both password entries are removed from
							// the cache.
							editor.putString("loginphone", phoneString);//账号
							editor.remove("loginpassword");//不保存密码
							editor.putString("loginnickname", userNick);//昵称
							editor.putString("loginPortrait", userPortrail);//头像
							editor.putString("loginid", userCode);//会员编号
							editor.commit();// 提交
							
							mCache.put("loginResult", jo);//登陆成功返回
							
							mCache.put("memberCode", jo.getString("memberCode"));//会员编号
							mCache.put("loginNAME", et_login_username
									.getText().toString().trim());//账号
							mCache.remove("loginPWD");//不保存登陆密码
							mCache.remove("loginPWDMD5");
							mCache.put("logintoken",
									jo.getString("token"));//token
							
							MobclickAgent.onProfileSignIn(mCache
									.getAsString("loginNAME"));
							
							
							// 链接融云服务器
							connect(jo.getString("token"));

						} else if (jo.getInt("loginResult") == 1) {//账号或密码错误
							// The message depends on the mode, because type 1 means the SMS code,
							// not the password, was rejected.
							LoadDialog.dismiss(LoginActivity.this);
							Toast.makeText(LoginActivity.this, logintype == 1 ? "验证码错误，请仔细检查后重新输入" : "账号或密码错误，请仔细检查后重新登录。",
									Toast.LENGTH_SHORT).show();
							mCache.put("loginOk", "false");
						} else if (jo.getInt("loginResult") == 2) {//账号或密码不存在
							LoadDialog.dismiss(LoginActivity.this);
							Toast.makeText(LoginActivity.this, "账号或密码不存在，请仔细检查后重新登录。",
									Toast.LENGTH_SHORT).show();
							mCache.put("loginOk", "false");
						}

					} catch (Exception e) {
						e.printStackTrace();
						LoadDialog.dismiss(LoginActivity.this);
						Toast.makeText(LoginActivity.this, "连接服务器失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
				

			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(LoginActivity.this);
				Toast.makeText(LoginActivity.this, "连接服务器失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Back key: "true" selects main tab 3 and closes; "false" broadcasts "action.refresh" and
	 * closes. If reading the flag throws, the catch selects tab 3 and closes. The key is always
	 * consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (mCache.getAsString("loginOk").equals("true")) {
					MainActivityTab.tab = 3;
					finish();
				} else if (mCache.getAsString("loginOk").equals("false")) {
					intent = new Intent();
					intent.setAction("action.refresh");
					sendBroadcast(intent);// 发送广播
					finish();
				}
			} catch (Exception e) {

				// Reached when reading or comparing the cached flag fails, for example before any
				// login has set it.
				MainActivityTab.tab = 3;
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Connects to RongIM and sets "loginOk" from the outcome. Success sets the current user and
	 * continues to group and friend loading; an incorrect token triggers one refetch through
	 * getToken; any other error ends the attempt.
	 */
	private void connect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				mCache.put("loginOk", "false");
				LogUtil.d("LoginActivity", "--onTokenIncorrect");
				// The callback may run on a thread without a Looper, and Android needs one there
				// to create the Toast.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				Toast.makeText(LoginActivity.this, "连接聊天服务器失败，请重试",Toast.LENGTH_SHORT).show();
				// Trace: the first incorrect token sets the flag and calls getToken, which calls
				// connect again with the new token. A second incorrect token reaches this branch
				// and only closes the dialog.
				if (tokenRetried) {// 新取的 token 也不对，不再重取
					LoadDialog.dismiss(LoginActivity.this);
					return;
				}
				tokenRetried = true;
				getToken();

			}

			@Override
			public void onSuccess(String userid) {
				mCache.put("loginOk", "true");
				LogUtil.d("LoginActivity", "--onSuccess" + userid);
				mCache.put("DEMO_USERID", userid);
				// The chat user id is cached for the group request and registered as the push
				// alias under the "memberCode" type.
				PushAgent.getInstance(LoginActivity.this).setAlias(userid, "memberCode", null);

				

				// Uses the code, nickname and portrait saved from the login reply;
				// setMessageAttachedUserInfo(true) then attaches this info to outgoing messages.
				RongIM.getInstance().setCurrentUserInfo(
						new UserInfo(userCode,
								userNick, Uri
										.parse(userPortrail)));


				RongIM.getInstance().setMessageAttachedUserInfo(true);

				// A non-empty group table ends the login here without contacting the server.
				// Tables cleared in onCreate force a refetch.
				List<Groups> groupList = DBManager.getInstance(LoginActivity.this).getDaoSession().getGroupsDao().loadAll();
				
				if (groupList.size() != 0 && groupList != null) {
					LoadDialog.dismiss(LoginActivity.this);
					Intent intent = new Intent();  
			        intent.setAction("action.refresh");  
			        sendBroadcast(intent);//发送广播  
			        finish();
					
				} else {
					
					getGroups();//获取群组
				}

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				mCache.put("loginOk", "false");
				LoadDialog.dismiss(LoginActivity.this);
				LogUtil.d("LoginActivity", "--onError" + errorCode);
				Toast.makeText(LoginActivity.this, "聊天服务器登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fetches the chat user's groups. Each one is upserted by groupCode, with "0" when userCode is
	 * the creator and "1" otherwise. On success it continues to initAMData; failures only show a
	 * toast.
	 */
	private void getGroups() {

		Map<String, String> params = ParserConfig.getChat_getMyChatGroupsParams(mCache.getAsString("DEMO_USERID"));
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMyChatGroups(), "get chat groups", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				LoadDialog.dismiss(LoginActivity.this);
				try {
					JSONObject jo = new JSONObject(result);

					if (jo.getInt("code") == 0) {
						JSONArray ja = jo.getJSONArray("result");
						// insertOrReplace keeps duplicates in the reply from adding rows; a later
						// entry with the same groupCode overwrites the earlier one.
						for (int i = 0; i < ja.length(); i++) {
							DBManager.getInstance(LoginActivity.this)
									.getDaoSession()
									.getGroupsDao()
									.insertOrReplace(
											new Groups(ja.getJSONObject(i)
													.getString("groupCode"), ja
													.getJSONObject(i).getString(
															"groupName"), ja
													.getJSONObject(i).getString(
															"groupImg"), String
													.valueOf(
															ja.getJSONObject(i)
																	.getString(
																			"creator")
																	.equals(
																			userCode) ? "0"
																	: "1")));
						}

						// The dialog was dismissed at the top of onMySuccess, so a friend fetch
						// triggered from here runs with no dialog shown.
						initAMData();// 初始化关系数据

					} else {
						Toast.makeText(LoginActivity.this, "获取群组信息失败，请重新登录",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "获取群组信息失败，请重新登录",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				error.printStackTrace();
				LoadDialog.dismiss(LoginActivity.this);
				Toast.makeText(LoginActivity.this, "获取群组信息失败，请重新登录",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks the server for a fresh RongIM token for userCode and reconnects with it. Code 0 carries
	 * the token in "result"; any other reply ends the attempt with a toast.
	 */
	private void getToken() {

		Map<String, String> params = ParserConfig.getChat_getMemberTokenParams(userCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberToken(), "getMemberToken", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("code") == 0) {
						connect(jo.getString("result"));
					} else {
						LoadDialog.dismiss(LoginActivity.this);
						Toast.makeText(LoginActivity.this, "聊天服务器登录失败，请重新登录",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss(LoginActivity.this);
					Toast.makeText(LoginActivity.this, "聊天服务器登录失败，请重新登录",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(LoginActivity.this);
				Toast.makeText(LoginActivity.this, "聊天服务器登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Finishes the login at once when friends are already stored locally; otherwise it loads them
	 * from the server first.
	 */
	private void initAMData() {
		List<Friend> dbList = DBManager.getInstance(this).getDaoSession()
				.getFriendDao().loadAll();

		if (dbList.size() != 0 && dbList != null) {
			LoadDialog.dismiss(LoginActivity.this);
			Intent intent = new Intent();  
	        intent.setAction("action.refresh");  
	        sendBroadcast(intent);//发送广播  
			finish();
		} else {
			getFriendList();// 获取好友列表
		}
	}

	/**
	 * Fetches the friend list, upserts each friend by memberCode with the last two fields left
	 * null, then closes the dialog, broadcasts "action.refresh" and finishes.
	 */
	private void getFriendList() {

		Map<String, String> params = ParserConfig.getChat_getMyFriendsParams(userCode);
		VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMyFriends(), "getMyFriendlist", params, new VolleyInterface(getApplicationContext()) {

			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getInt("code") == 0) {
						JSONArray ja = jo.getJSONArray("result");
						// A parse error part-way leaves the friends inserted so far in the table
						// and goes to the catch, which does not finish the screen.
						for (int i = 0; i < ja.length(); i++) {

							DBManager.getInstance(LoginActivity.this)
									.getDaoSession().getFriendDao()
									.insertOrReplace(
											new Friend(ja.getJSONObject(i)
													.getString("memberCode"), ja
													.getJSONObject(i).getString(
															"nick"), ja
													.getJSONObject(i).getString(
															"portrait"), ja
													.getJSONObject(i)
													.getString("friendDesc"),
													null, null));
						}

						LoadDialog.dismiss(LoginActivity.this);
						Intent intent = new Intent();  
				        intent.setAction("action.refresh");  
				        sendBroadcast(intent);//发送广播  
						finish();

					} else {
						LoadDialog.dismiss(LoginActivity.this);
						Toast.makeText(LoginActivity.this, "获取好友信息失败，请重新登录",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss(LoginActivity.this);
					Toast.makeText(LoginActivity.this, "获取好友信息失败，请重新登录",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onMyError(VolleyError error) {
				LoadDialog.dismiss(LoginActivity.this);
				Toast.makeText(LoginActivity.this, "获取好友信息失败，请重新登录",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
