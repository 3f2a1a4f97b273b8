/*
 * Runs a password-reset screen in two steps: the user first asks for a verification code for a
 * phone number, then submits the phone, new password and a third field. getCode posts the phone
 * number with Volley. Any reply other than "0" is stored in verifycode, and a 60-second TimeCount
 * disables the get-code label while it runs. Submitting needs all three fields filled, verifycode
 * set and a valid phone format. getNewPwd then sends the data through ChangePwdInfoParser and
 * HttpNetTool and maps the numeric result to success, a wrong-code message or a connection
 * failure.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.net.HttpNetTool;
import com.norvania.cinema.net.NetTaskResultInterface;
import com.norvania.cinema.parser.ChangePwdInfoParser;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.AlertDialog;
import com.norvania.cinema.view.ClearEditText;
import com.norvania.cinema.view.MyProgressDialog;

import java.util.Map;

public class ForgetPwd extends BaseActivity {
    protected Toolbar pwd_toolbar;
    private TextView main_title;
    private FrameLayout back_fl;
    private ImageView open_side;
    private RelativeLayout rl_open_side;
    private RelativeLayout rl_area;
    private ClearEditText et_pwd_phone, et_pwd_ensure, et_pwd_new;
    private Button pwd_enter;
    private TextView pwd_get;
    /**
     * Stays null until getCode's success callback stores a reply other than "0". The submit
     * handler checks only that it is non-null; the stored string is never compared with anything
     * typed on this screen.
     */
    private String verifycode;
    /**
     * Created once in onCreate. It is started by the get-code click and cancelled by either
     * failure path in getCode.
     */
    private TimeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 60000 ms total with 1000 ms ticks, so the label counts down in whole seconds until
        // onFinish resets it.
        timer = new TimeCount(60000, 1000);
        setContentView(R.layout.activity_forget_pwd);
        pwd_toolbar = (Toolbar) findViewById(R.id.pwd_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("忘记密码");
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        // The area selector and back_fl are hidden, so rl_open_side, drawn as a left arrow, is the
        // only back control.
        rl_area.setVisibility(View.GONE);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        /***绑定toolbar到Activity上**/
        setSupportActionBar(pwd_toolbar);

        et_pwd_phone = (ClearEditText) findViewById(R.id.et_pwd_phone);
        et_pwd_ensure = (ClearEditText) findViewById(R.id.et_pwd_ensure);
        et_pwd_new = (ClearEditText) findViewById(R.id.et_pwd_new);


        pwd_enter = (Button) findViewById(R.id.pwd_enter);
        pwd_get = (TextView) findViewById(R.id.pwd_get);

        pwd_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty. These checks use the untrimmed text, so a
                // field holding only spaces passes here.
                if (!et_pwd_phone.getText().toString().equals("") && !et_pwd_new.getText().toString().equals("") && !et_pwd_ensure.getText().toString().equals("")) {
                    //已获取验证码（由服务器核对）
                    if (verifycode != null) {
                        //验证手机号码是否格式不对
                        if (!UtilsTool.isPhoneNum(et_pwd_phone.getText().toString().trim())) {
                            // Reached only after a code was obtained, because the format check is
                            // nested inside the verifycode check.
                            Toast.makeText(ForgetPwd.this, "手机号码输入格式不对，请输入正确的手机号码", Toast.LENGTH_LONG).show();

                        } else {    //更改密码
                            // The new password is trimmed before getNewPwd hashes it, so leading
                            // or trailing spaces never reach the server.
                            getNewPwd(et_pwd_new.getText().toString().trim());

                        }

                    } else {
                        Toast.makeText(ForgetPwd.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();//若果验证码输入错误

                    }


                } else {
                    // The button's listener has an empty body, and nothing is sent.
                    new AlertDialog(ForgetPwd.this).builder()
                            .setMsg("有信息未被填写，请仔细查看并全部填写后，继续注册。")

                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }

            }
        });
        pwd_get.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty phone field gives inline feedback: focus is cleared, the field shakes
                // and its hint turns red. No dialog is shown and no request is made.
                if (et_pwd_phone.getText().toString().equals("")) {
                    et_pwd_phone.clearFocus();
                    et_pwd_phone.setShakeAnimation();
                    et_pwd_phone.setHint("手机号码不能为空");
                    et_pwd_phone.setHintTextColor(Color.RED);
                } else {

                    if (!UtilsTool.isPhoneNum(et_pwd_phone.getText().toString().trim())) {
                        new AlertDialog(ForgetPwd.this).builder().setTitle("系统提示").setMsg("手机号码输入格式不对，请输入正确的手机号码。").setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();

                    } else {
                        //发送验证码
                        getCode(et_pwd_phone.getText().toString().trim());
                        // The countdown starts as soon as the request is sent, not when a reply
                        // arrives. onMySuccess (reply "0") and onMyError cancel it and re-enable
                        // the label.
                        timer.start();
                    }
                }

            }
        });
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left-arrow area closes this screen.
                finish();

            }
        });
    }

    /**
     * The parser is built before the call and read again in the callback, so it carries both the
     * request data and its result. The result string must parse as an integer: 0 means success, 2
     * means a wrong code, anything else or null means a connection failure.
     */
    private void getNewPwd(String pwd) {   //修改用户密码

        final MyProgressDialog myProgressDialog = new MyProgressDialog(ForgetPwd.this, "正在获取密码...");
        // Arguments, in order: trimmed phone, MD5 of the trimmed new password, and the trimmed
        // text of et_pwd_ensure.
        final ChangePwdInfoParser parser = new ChangePwdInfoParser(et_pwd_phone.getText().toString().trim(), UtilsTool.md5(pwd), et_pwd_ensure.getText().toString().trim());
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                // The outcome comes from the parser's getJson, not from the myBaseEntity passed to
                // the callback.
                String result = parser.getJson();
                if (result != null) {
                    int code = Integer.parseInt(result);
                    if (code == 0) {
                        Toast.makeText(ForgetPwd.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                        // The login screen opens on top; this screen is not finished, so it stays
                        // on the back stack.
                        Intent intent = new Intent(ForgetPwd.this, LoginActivity.class);
                        startActivity(intent);
                    } else if (code == 2)
                        Toast.makeText(ForgetPwd.this, "验证码错误，请仔细检查后重新输入", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(ForgetPwd.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPwd.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                // Reached after every branch of this callback, so the progress dialog closes
                // whatever the result.
                myProgressDialog.closeProgressDialog();
            }
        }, parser, myProgressDialog, ForgetPwd.this);
    }

    private void getCode(String phoneNum) {
        // ParserConfig builds the POST parameters from the phone number. The "getVerifyCode"
        // string is passed to VolleyRequest as a tag.
        final Map<String, String> map = ParserConfig.getGetVerifyCodeParams(phoneNum);

        //对异常情况的监听通过VolleyInterface的onMyError()进行监听
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetVerifyCode(), "getVerifyCode", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                if (result != null) {
                    // A reply of exactly "0" counts as failure and resets the label right away. A
                    // null reply changes nothing, and the countdown keeps running.
                    if (result.equals(String.valueOf(0))) {//若果服务器返回值异常

                        Toast.makeText(ForgetPwd.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                        timer.cancel();
                        pwd_get.setText("获取验证码");
                        pwd_get.setEnabled(true);
                    } else {

                        // Any other reply, including an empty string, becomes the stored code and
                        // unlocks the submit path.
                        verifycode = result;

                    }

                }
            }

            @Override
            public void onMyError(VolleyError error) {

                // Network errors get the same reset as a "0" reply: the countdown is cancelled and
                // the label becomes clickable again.
                Toast.makeText(ForgetPwd.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
                timer.cancel();
                pwd_get.setText("获取验证码");
                pwd_get.setEnabled(true);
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
     * Inner class, so its callbacks write straight to pwd_get on the enclosing activity.
     */
    class TimeCount extends CountDownTimerUtil {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Only the text and the enabled state are restored. The black text colour set on each
            // tick remains.
            pwd_get.setText("获取验证码");
            pwd_get.setEnabled(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Once the activity is finishing, the timer cancels itself rather than keep updating
            // views of a closing screen.
            if (isFinishing()) {
                cancel();
            } else {
                pwd_get.setEnabled(false);
                // Integer division drops the remainder. For example, 45999 ms left shows "45".
                pwd_get.setText(millisUntilFinished / 1000 + "");
                pwd_get.setTextColor(Color.BLACK);
            }
        }
    }
}
