/*
 * Lets a logged-in member change their password and sends the request to the server. onCreate
 * reads memberCode from the ACache "loginResult" entry, but only when "loginOk" is "true". It then
 * wires the back area to close the screen and the confirm button to check the three fields.
 * getData hashes the old and new passwords with UtilsTool.md5, posts them with memberId through
 * VolleyRequest, and keeps a LoadDialog open until either callback runs. memberId is the only
 * state that onCreate and getData share; if no login is cached, it stays null when the request is
 * sent.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ClearEditText;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
    protected Toolbar changepwd_toolbar;
    private TextView main_title;
    private RelativeLayout rl_open_side, rl_area;
    private ImageView open_side;
    private FrameLayout back_fl;
    private ClearEditText et_cp_pwd_before, et_cp_pwd_now, et_cp_repwd_now;
    private Button cp_enter;
    private SharedPreferences userInfo;
    private SharedPreferences.Editor editor;
    private ACache mCache;
    /**
     * Set only in onCreate from the cached login result; stays null if the member is not logged in
     * or memberCode is absent.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = userInfo.edit();
        mCache = ACache.get(this);
        // init assigns changepwd_toolbar, rl_open_side and cp_enter, so it must run before
        // setSupportActionBar and before the listeners below are attached.
        init();
        setSupportActionBar(changepwd_toolbar);
        // getAsString can return null, so the isEmpty check comes before the equals call; only the
        // exact string "true" counts as logged in.
        if (!TextUtils.isEmpty(mCache.getAsString("loginOk"))) {
            if (mCache.getAsString("loginOk").equals("true")) {
                try {
                    // A JSONException here is only logged, so the screen still opens with memberId
                    // left null.
                    memberId = mCache.getAsJSONObject("loginResult").getString("memberCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cp_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is trimmed first, so a field of only spaces counts as empty; for
                // example, "   " becomes "" and shows the "fill in everything" toast.
                if (!et_cp_pwd_before.getText().toString().trim().equals("") && !et_cp_pwd_now.getText().toString().trim().equals("") && !et_cp_repwd_now.getText().toString().trim().equals("")) {
                    // Both new-password fields are compared after trimming, so "abc " and "abc"
                    // count as a match.
                    if (et_cp_pwd_now.getText().toString().trim().equals(et_cp_repwd_now.getText().toString().trim())) {
                        getData(et_cp_pwd_before.getText().toString().trim(), et_cp_pwd_now.getText().toString().trim());
                    } else {
                        Toast.makeText(ChangePwdActivity.this, "俩次密码输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePwdActivity.this, "信息不能为空，须全部填写，请仔细检查后继续操作！", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Both passwords are sent only as md5 hashes, never as typed; the LoadDialog shown first is
     * dismissed in both the success and the error callback.
     */
    private void getData(String oldpwd, String pwd) {
        LoadDialog.show(this);
        Map<String, String> params = ParserConfig.getChangePassParams(memberId, UtilsTool.md5(oldpwd), UtilsTool.md5(pwd));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChangePass(), "change pwd",
                params, new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        LoadDialog.dismiss(ChangePwdActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code 0 counts as success. Any other code shows the failure
                            // toast. A body that is not JSON, or has no "code", throws and falls
                            // into the catch, which shows the connection-failure toast instead.
                            if (jsonObject.getInt("code") == 0) {
                                Toast.makeText(ChangePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                // MainActivity is started without finishing this activity, so this
                                // screen stays on the back stack.
                                Intent intent = new Intent(ChangePwdActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ChangePwdActivity.this, "密码修改失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ChangePwdActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        error.printStackTrace();
                        LoadDialog.dismiss(ChangePwdActivity.this);
                        Toast.makeText(ChangePwdActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Binds the views and adapts the shared title bar to this screen: it sets the title, hides
     * rl_area and back_fl, and swaps the side icon for a left arrow.
     */
    private void init() {
        changepwd_toolbar = (Toolbar) findViewById(R.id.changepwd_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("更改密码");
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        et_cp_pwd_before = (ClearEditText) findViewById(R.id.et_cp_pwd_before);
        et_cp_pwd_now = (ClearEditText) findViewById(R.id.et_cp_pwd_now);
        et_cp_repwd_now = (ClearEditText) findViewById(R.id.et_cp_repwd_now);
        cp_enter = (Button) findViewById(R.id.cp_enter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
