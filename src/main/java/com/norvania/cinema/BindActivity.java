/*
 * Binds a phone number to the current user: with the "hasaccount" extra it binds an existing
 * account by phone and password, otherwise it creates a new one with phone, password and an SMS
 * code. After a successful bind it logs in with the same phone and hashed password, saves the
 * login data to the "config" preferences and to ACache, then connects to RongIM. If RongIM rejects
 * the token, one fresh token is fetched. After connecting, the groups and then the friends are
 * loaded from the local database, or fetched and stored if the tables are empty. It then sends the
 * "action.refresh" broadcast and closes this screen together with any open LoginActivity or
 * FastLoadActivity. The LoadDialog shown before a bind request stays up across these chained
 * requests, and the step that stops the chain dismisses it.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ACache;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back area, the get-code label and the submit button, all registered in
 * onCreate after init has looked up the views.
 */
public class BindActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BindActivity.class.getSimpleName();

    /**
     * ToolBar
     **/
    protected Toolbar             bind_toolbar;
    private   TextView            main_title;
    private   RelativeLayout      rl_open_side;
    private   RelativeLayout      rl_area;
    private   FrameLayout         back_fl;
    private   ImageView           open_side;
    private   ImageView           iv_qqload;
    private   ImageView           iv_wxload;
    private   ClearEditText       et_bind_username;
    private   ClearEditText       et_bind_password;
    private   ClearEditText       et_bind_ensure;
    private   Button              bind_enter;
    private   LinearLayout        bind_ensure;
    private   TextView            bind_get;
    /**
     * Trimmed phone and password, read again on each click; phoneString is later saved as the
     * login phone in getLoginData.
     */
    private   String              phoneString;
    private   String              passwordString;
    /**
     * Body of the last get-code response that was not "0"; stays null until such a reply arrives,
     * and the new-account path refuses to submit while it is null.
     */
    private   String              verifycode;

    /**
     * Countdown of 60000 ms in 1000 ms ticks that locks the get-code label after a code request.
     */
    TimeCount time;

    /**
     * Preferences file "config" and its editor; getLoginData writes the login fields through the
     * editor and commits them.
     */
    private SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Second store for login data, written alongside the preferences.
     */
    private ACache mCache;

    /**
     * Member code, nickname and portrait from the login reply; connect uses them for the RongIM
     * user info, and getGroups and getFriendList send userCode.
     */
    private String userCode;
    private String userNick;
    private String userPortrail;
    private boolean tokenRetried;// 本次登录已重新获取过融云 token
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        init();
        // The editor is created once here and reused for every commit in getLoginData.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        mCache = ACache.get(this);
        // Created here but only started from the bind_get click, so the label counts down from 60
        // seconds only after a code request.
        time = new TimeCount(60000, 1000);
        setSupportActionBar(bind_toolbar);
        rl_open_side.setOnClickListener(this);
        bind_enter.setOnClickListener(this);
        bind_get.setOnClickListener(this);


    }

    /**
     * Looks up the views, fixes the title and back arrow, and hides the area and back frame that
     * this screen does not use.
     */
    private void init() {
        bind_toolbar = (Toolbar) findViewById(R.id.bind_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("绑定");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);

        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();

        et_bind_username = (ClearEditText) findViewById(R.id.et_bind_username);
        et_bind_password = (ClearEditText) findViewById(R.id.et_bind_password);
        et_bind_ensure = (ClearEditText) findViewById(R.id.et_bind_ensure);
        bind_enter = (Button) findViewById(R.id.bind_enter);
        bind_ensure = (LinearLayout) findViewById(R.id.bind_ensure);
        bind_get = (TextView) findViewById(R.id.bind_get);
        // An existing account needs no SMS code, so the code row is hidden; onClick reads the same
        // extra again to pick the matching bind request.
        if (getIntent().getBooleanExtra("hasaccount", false)) {
            bind_ensure.setVisibility(View.GONE);
        } else {
            bind_ensure.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_open_side://返回
                finish();
                break;

            case R.id.bind_get:
                phoneString = et_bind_username.getText().toString().trim();
                passwordString = et_bind_password.getText().toString().trim();
                // An empty phone sends no request: the field shakes and its hint turns red. The
                // password is read but not needed to get a code.
                if (phoneString.equals("")) {
                    et_bind_username.clearFocus();
                    et_bind_username.setShakeAnimation();
                    et_bind_username.setHint("手机号码不能为空");
                    et_bind_username.setHintTextColor(Color.RED);

                } else {
                    if (UtilsTool.isPhoneNum(phoneString)) {

                        // The countdown starts right after the request is sent, without waiting
                        // for the reply. From the first tick the label is disabled, so repeated
                        // taps are ignored for 60 seconds.
                        getCode(phoneString);
                        time.start();


                    } else {
                        new AlertDialog(this).builder().setTitle("系统提示").setMsg("手机号码输入格式不对，请输入正确的手机号码。").setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }

                break;


            case R.id.bind_enter:
                phoneString = et_bind_username.getText().toString().trim();
                passwordString = et_bind_password.getText().toString().trim();
                // Existing-account mode needs only phone and password; new-account mode also needs
                // the code field and a fetched code.
                if (getIntent().getBooleanExtra("hasaccount", false)) {
                    if (!phoneString.equals("") && !passwordString.equals("")) {
                        if (UtilsTool.isPhoneNum(phoneString)) {
                            LoadDialog.show(BindActivity.this);
                            // The password goes out as UtilsTool.md5 of the typed text, and the
                            // same value is passed on to getLoginData.
                            bindExistsAccount(phoneString, UtilsTool.md5(passwordString));

                        } else {
                            Toast.makeText(BindActivity.this, "手机号码输入格式不对，请输入正确的手机号码", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        new AlertDialog(BindActivity.this).builder().setMsg("有信息未被填写，请仔细查看并全部填写后，继续注册。").setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                } else {
                    if (!phoneString.equals("") && !passwordString.equals("") && !et_bind_ensure.getText().toString().trim().equals("")) {
                        // verifycode is non-null only after getCode got a reply other than "0";
                        // until then the toast reports a wrong code even though nothing was
                        // entered yet.
                        if (verifycode != null) {
                            if (UtilsTool.isPhoneNum(phoneString)) {
                                LoadDialog.show(BindActivity.this);
                                bindNewAccount(phoneString, UtilsTool.md5(passwordString));

                            } else {
                                Toast.makeText(BindActivity.this, "手机号码输入格式不对，请输入正确的手机号码", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(BindActivity.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        new AlertDialog(BindActivity.this).builder().setMsg("有信息未被填写，请仔细查看并全部填写后，继续注册。").setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }


                break;

            default:
                break;
        }
    }

    /**
     * Posts phone, hashed password and the typed code. A reply code of 0 goes straight into
     * getLoginData with the same credentials, 1 means the phone is already used and 2 means the
     * code was wrong. For example {"code":2} dismisses the dialog and shows the wrong-code toast.
     */
    private void bindNewAccount(final String username, final String password) {
        Map<String, String> params = ParserConfig.getBindNewAccountParams(username, password, et_bind_ensure.getText().toString().trim());
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getBindNewAccount(), "bind new Account", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // A code outside 0, 1 and 2 matches no branch, so no toast is shown.
                    if (jo.getInt("code") == 0) {
                        getLoginData(username, password);

                    } else if (jo.getInt("code") == 1) {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "该手机号已被使用", Toast.LENGTH_SHORT).show();

                    } else if (jo.getInt("code") == 2) {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(BindActivity.this);
                    Toast.makeText(BindActivity.this, "绑定账号失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                Toast.makeText(BindActivity.this, "绑定账号失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts phone and hashed password to bind an existing account. Code 0 continues to
     * getLoginData, and code 1 reports the phone as already used.
     */
    private void bindExistsAccount(final String username, final String password) {
        Map<String, String> params = ParserConfig.getBindExistsAccountParams(username, password);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getBindExistsAccount(), "bind exists account", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        getLoginData(username, password);

                    } else if (jo.getInt("code") == 1) {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "该手机号已被使用", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(BindActivity.this);
                    Toast.makeText(BindActivity.this, "绑定已有账号失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                Toast.makeText(BindActivity.this, "绑定已有账号失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets tokenRetried so that each login attempt gets exactly one token refresh in connect.
     * The third login parameter is the string "0".
     */
    private void getLoginData(final String name, final String password) {
        tokenRetried = false;
        Map<String, String> params = ParserConfig.getApkLoginParams(name, password, String.valueOf(0));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getApkLogin(), "apklogin", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // loginResult 0 is success; 1 and 2 both mark loginOk "false" and show
                    // different credential messages.
                    if (jo.getInt("loginResult") == 0) {
                        userCode = jo.getString("memberCode");
                        userNick = jo.getString("nick");
                        userPortrail = jo.getString("portrait");
                        // The phone saved is phoneString from the last click, not the name
                        // argument; the password key is removed so no password stays in
                        // preferences.
                        editor.putString("loginToken", jo.getString("token"));
                        editor.putString("loginphone", phoneString);//用户账号
                        editor.remove("loginpassword");//不保存密码
                        editor.putString("loginnickname", userNick);//昵称
                        editor.putString("loginPortrait", userPortrail);//存头像
                        editor.putString("loginid", userCode);
                        // commit writes synchronously, so the values are stored before the RongIM
                        // connect below starts.
                        editor.commit();

                        // Mirrors the login reply, member code, token and name into ACache and
                        // removes both cached password entries.
                        mCache.put("loginResult", jo);
                        mCache.put("memberCode", jo.getString("memberCode"));
                        mCache.put("logintoken", jo.getString("token"));
                        mCache.put("loginNAME", name);
                        mCache.remove("loginPWD");
                        mCache.remove("loginPWDMD5");

                        // Reads back the name just cached as loginNAME for the analytics sign-in.
                        MobclickAgent.onProfileSignIn(mCache.getAsString("loginNAME"));
                        connect(jo.getString("token"));
                    } else if (jo.getInt("loginResult") == 1) {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "账号或密码错误，请仔细检查后重新登录。", Toast.LENGTH_SHORT).show();
                        mCache.put("loginOk", "false");
                    } else if (jo.getInt("loginResult") == 2) {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "账号或密码不存在，请仔细检查后重新登录。", Toast.LENGTH_SHORT).show();
                        mCache.put("loginOk", "false");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(BindActivity.this);
                    Toast.makeText(BindActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                Toast.makeText(BindActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Connects to RongIM with the given token and handles three outcomes: a rejected token,
     * success, or another error.
     */
    private void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                mCache.put("loginOk", "false");
                LogUtil.d("LoginActivity", "--onTokenIncorrect");
                // Looper.prepare throws if the thread already has a Looper, so it is called only
                // when myLooper returns null.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Trace: the first rejection finds tokenRetried false, sets it to true and calls
                // getToken, which calls connect again with the new token. A second rejection
                // arrives here with the flag true, dismisses the dialog and stops.
                if (tokenRetried) {// 新取的 token 也不对，不再重取
                    LoadDialog.dismiss(BindActivity.this);
                    return;
                }
                tokenRetried = true;
                getToken();
            }

            @Override
            public void onSuccess(String userid) {
                // On success loginOk becomes "true", the RongIM user id is cached, and the same id
                // becomes the push alias of type "memberCode".
                mCache.put("loginOk", "true");
                LogUtil.d("LoginActivity", "--onSuccess" + userid);
                mCache.put("DEMO_USERID", userid);
                PushAgent.getInstance(BindActivity.this).setAlias(userid, "memberCode", null);

                // Needs userCode, userNick and userPortrail from getLoginData, so connect must
                // follow a successful login reply.
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userCode, userNick, Uri.parse(userPortrail)));
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                List<Groups> groupList = DBManager.getInstance(BindActivity.this).getDaoSession().getGroupsDao().loadAll();
                // With groups already stored, this path finishes at once without checking friends;
                // an empty table starts getGroups, which goes on to initAMData.
                if (groupList.size() != 0 && groupList != null) {
                    LoadDialog.dismiss(BindActivity.this);
                    Intent intent = new Intent();
                    intent.setAction("action.refresh");
                    sendBroadcast(intent);
                    // Closes any open login screens along with this one, after the refresh
                    // broadcast has been sent.
                    if (FastLoadActivity.instance != null) {
                        FastLoadActivity.instance.finish();
                    }
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                    finish();

                } else {
                    getGroups();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Any other connect error marks loginOk "false" and ends the chain with a toast.
                mCache.put("loginOk", "false");
                LoadDialog.dismiss(BindActivity.this);
                LogUtil.d("LoginActivity", "--onError" + errorCode);
                Toast.makeText(BindActivity.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Fetches the member's chat groups with userCode and stores each one, then continues with the
     * friends check in initAMData.
     */
    private void getGroups() {
        Map<String, String> params = ParserConfig.getChat_getMyChatGroupsParams(userCode);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMyChatGroups(), "bing get groups", params, new VolleyInterface(getApplicationContext()) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("code") == 0) {
                        JSONArray ja = jo.getJSONArray("result");
                        // The fourth Groups field is "0" when creator equals userCode and "1"
                        // otherwise. For example, a group whose creator is the logged-in member is
                        // stored with "0".
                        for (int i = 0; i < ja.length(); i++) {
                            //将获取的groups放入数据库
                            DBManager.getInstance(BindActivity.this).getDaoSession().getGroupsDao().insertOrReplace(new Groups(ja.getJSONObject(i).getString("groupCode"), ja.getJSONObject(i).getString("groupName"), ja.getJSONObject(i).getString("groupImg"), String.valueOf(ja.getJSONObject(i).getString("creator").equals(userCode) ? 0 : 1)));

                        }
                        initAMData();
                    } else {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "获取群组信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A parse or database failure only dismisses the dialog here, with no toast.
                    LoadDialog.dismiss(BindActivity.this);
                }


            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                error.printStackTrace();

            }
        });
    }

    /**
     * Fetches a new chat token for userCode and retries connect with it. tokenRetried is already
     * true at this point, so a second rejection does not loop.
     */
    private void getToken() {
        Map<String, String> params = ParserConfig.getChat_getMemberTokenParams(userCode);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberToken(), "getMemberToken", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // The new token is read from "result". Any other code, a bad reply or a
                    // network error dismisses the dialog with the same chat-login toast.
                    if (jo.getInt("code") == 0) {
                        connect(jo.getString("result"));
                    } else {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(BindActivity.this);
                    Toast.makeText(BindActivity.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                Toast.makeText(BindActivity.this, "聊天服务器登录失败，请重新登录", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The reply is taken as a raw string rather than JSON. The exact body "0" means failure, and
     * any other body is kept as verifycode. A network error is ignored, and the countdown already
     * started keeps running.
     */
    private void getCode(String mobileNum) {
        Map<String, String> params = ParserConfig.getGetVerifyCodeParams(mobileNum);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetVerifyCode(), "getVerifycode", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                // A null body leaves verifycode unchanged, with no toast.
                if (result != null) {
                    if (result.equals(String.valueOf(0))) {
                        Toast.makeText(BindActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();

                    } else {
                        verifycode = result;

                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {


            }
        });
    }

    /**
     * Same pattern as for groups: stored friends mean the user can go straight to the refresh
     * broadcast and finish, and an empty friend table triggers getFriendList.
     */
    private void initAMData() {
        List<Friend> dbList = DBManager.getInstance(BindActivity.this).getDaoSession().getFriendDao().loadAll();
        if (dbList.size() != 0 && dbList != null) {
            LoadDialog.dismiss(BindActivity.this);
            Intent intent = new Intent();
            intent.setAction("action.refresh");
            sendBroadcast(intent);
            if (FastLoadActivity.instance != null) {
                FastLoadActivity.instance.finish();
            }
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            finish();
        } else {
            getFriendList();
        }
    }

    /**
     * Fetches the member's friends and stores each with memberCode, nick, portrait and friendDesc,
     * leaving the last two Friend fields null; it then ends the chain the same way as initAMData.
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
                        // insertOrReplace keys on the stored entity, so fetching a friend again
                        // overwrites the earlier row instead of failing.
                        for (int i = 0; i < ja.length(); i++) {
                            //将获取的好友放入数据库
                            DBManager.getInstance(BindActivity.this).getDaoSession().getFriendDao().insertOrReplace(new Friend(ja.getJSONObject(i).getString("memberCode"), ja.getJSONObject(i).getString("nick"), ja.getJSONObject(i).getString("portrait"), ja.getJSONObject(i).getString("friendDesc"), null, null));

                        }
                        LoadDialog.dismiss(BindActivity.this);
                        Intent intent = new Intent();
                        intent.setAction("action.refresh");
                        sendBroadcast(intent);
                        if (FastLoadActivity.instance != null) {
                            FastLoadActivity.instance.finish();
                        }
                        if (LoginActivity.instance != null) {
                            LoginActivity.instance.finish();
                        }
                        finish();


                    } else {
                        LoadDialog.dismiss(BindActivity.this);
                        Toast.makeText(BindActivity.this, "获取好友信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(BindActivity.this);
                    Toast.makeText(BindActivity.this, "获取好友信息失败，请重新登录", Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(BindActivity.this);
                Toast.makeText(BindActivity.this, "获取好友信息失败，请重新登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inner class, so it can reach bind_get directly; the countdown only changes that label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label and enables it again. The black text colour set in onTick stays.
            bind_get.setText("获取验证码");
            bind_get.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabled on every tick and shows whole seconds left: integer division turns 59000
            // into "59" and 58999 into "58".
            bind_get.setEnabled(false);
            bind_get.setText(millisUntilFinished / 1000 + "");
            bind_get.setTextColor(Color.BLACK);

        }
    }
}
