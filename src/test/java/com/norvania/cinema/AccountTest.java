/*
 * Exercises sign-in, registration, password reset and change, QQ and WeChat sign-in with binding,
 * and log-out under Robolectric against a local CinemaServer. Each test types into the real
 * screens and clicks their buttons. It then checks the toasts or dialogs shown, the activities
 * started or finished, and what the server store, the ACache, the "config" preferences and the IM
 * client hold afterwards. SMS codes are read from the server's verifyCodes table once the screen
 * has its reply. next follows screen-to-screen navigation by building the activity from the
 * started intent.
 */
package com.norvania.cinema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import cinemaserver.CinemaServer;
import io.rong.app.database.DBManager;
import io.rong.imkit.RongIM;

import static com.norvania.cinema.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register, reset and change the password, QQ/WeChat sign-in and binding, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The seeded member 10001, whose password is 123456.
     */
    private static final String PHONE = "13800000001";
    private CinemaServer server;
    /**
     * The app's cache holding loginOk, loginResult, loginNAME and the password keys checked below.
     */
    private ACache cache;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server, so store edits from one test do not reach the
        // next.
        server = TestSupport.startServer();
        cache = ACache.get(RuntimeEnvironment.getApplication());
        // DBManager is a process-wide singleton: empty the friends and groups an earlier test left
        DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getFriendDao().deleteAll();
        DBManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getGroupsDao().deleteAll();
    }

    @Test
    public void logsInWithPasswordAndRefusesWrongOnes() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_login_username, PHONE);
        type(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.login_enter).performClick();
        // A wrong password and an unknown phone give two different toasts, and a failed login
        // leaves loginOk as the string "false".
        TestSupport.waitFor(() -> "账号或密码错误，请仔细检查后重新登录。".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_login_username, "13900000000");
        login.findViewById(R.id.login_enter).performClick();
        TestSupport.waitFor(() -> "账号或密码不存在，请仔细检查后重新登录。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", cache.getAsString("loginOk"));

        // the IM token the server hands out is stale: the screen asks for a new one
        server.store.find("members", "memberCode", "10001").put("token", "expired");
        type(login, R.id.et_login_username, PHONE);
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.login_enter).performClick();
        // Success finishes the login screen. The member's one friend and one group are then saved
        // locally, and the first broadcast sent is action.refresh.
        TestSupport.waitFor(login::isFinishing);
        assertSignedIn("10001");
        assertEquals("小明", cache.getAsJSONObject("loginResult").getString("nick"));
        assertEquals(1, DBManager.getInstance(login).getDaoSession().getFriendDao().loadAll().size());
        assertEquals(1, DBManager.getInstance(login).getDaoSession().getGroupsDao().loadAll().size());
        assertEquals("action.refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void logsInWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // type_verify switches the screen to SMS-code login. A wrong code is tried first, and the
        // screen must stay open.
        login.findViewById(R.id.type_verify).performClick();
        type(login, R.id.et_login_username, PHONE);
        login.findViewById(R.id.login_get).performClick();
        String code = codeFor(PHONE);
        type(login, R.id.et_login_ensure, "000000");
        login.findViewById(R.id.login_enter).performClick();
        TestSupport.waitFor(() -> "验证码错误，请仔细检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_ensure, code);
        login.findViewById(R.id.login_enter).performClick();
        TestSupport.waitFor(login::isFinishing);
        assertSignedIn("10001");
    }

    @Test
    public void keepsNoPasswordButFillsInThePhoneAgain() throws Exception {
        TestSupport.signIn(PHONE, "123456");
        assertKeepsNoPassword();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // After a sign-in, the login screen fills in the phone again but leaves the password
        // empty.
        assertEquals(PHONE, text(again, R.id.et_login_username));
        assertEquals("", text(again, R.id.et_login_password));

        // The SMS-code path must keep no password either.
        again.findViewById(R.id.type_verify).performClick();
        again.findViewById(R.id.login_get).performClick();
        type(again, R.id.et_login_ensure, codeFor(PHONE));
        again.findViewById(R.id.login_enter).performClick();
        TestSupport.waitFor(again::isFinishing);
        assertKeepsNoPassword();
        assertEquals("", text(Robolectric.setupActivity(LoginActivity.class), R.id.et_login_password));
    }

    @Test
    public void theServerKeepsTheSmsCodeAndAcceptsItOnlyForItsNumber() throws Exception {
        // The reply to a code request must be neither "0" nor the stored code itself, so the code
        // is not handed to the client.
        String reply = post("/getVerifyCode", "mobile=13900000055");
        assertFalse(reply.equals("0") || reply.equals(server.store.find("verifyCodes", "mobile", "13900000055").getString("code")));

        Regist regist = Robolectric.setupActivity(Regist.class);
        // The code was sent to 13900000055 but registration is for 13900000066, so it is refused
        // and no member is created.
        fillRegist(regist, "13900000055", "13900000066");
        TestSupport.waitFor(() -> "验证码错误，请仔细检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("members", "userName", "13900000066"));

        // Toasts are reset so the following wait cannot be satisfied by the previous test step's
        // identical message.
        ShadowToast.reset();
        ForgetPwd forget = Robolectric.setupActivity(ForgetPwd.class);
        type(forget, R.id.et_pwd_phone, PHONE);
        forget.findViewById(R.id.pwd_get).performClick();
        type(forget, R.id.et_pwd_ensure, codeFor(PHONE));
        // The code was issued for PHONE but the reset is for 13800000002, so that member keeps the
        // MD5 hash of 123456.
        type(forget, R.id.et_pwd_phone, "13800000002");
        type(forget, R.id.et_pwd_new, "654321");
        forget.findViewById(R.id.pwd_enter).performClick();
        TestSupport.waitFor(() -> "验证码错误，请仔细检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UtilsTool.md5("123456"), server.store.find("members", "userName", "13800000002").getString("password"));

        ShadowToast.reset();
        BindActivity bind = Robolectric.setupActivity(BindActivity.class);
        type(bind, R.id.et_bind_username, "13900000011");
        bind.findViewById(R.id.bind_get).performClick();
        type(bind, R.id.et_bind_ensure, codeFor("13900000011"));
        // Binding uses the code of 13900000011 for 13900000012 and must be refused, creating no
        // member.
        type(bind, R.id.et_bind_username, "13900000012");
        type(bind, R.id.et_bind_password, "abc123");
        bind.findViewById(R.id.bind_enter).performClick();
        TestSupport.waitFor(() -> "验证码错误，请仔细检查后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.find("members", "userName", "13900000012"));
    }

    @Test
    public void theToolbarArrowLeavesLoginBeforeAnySignIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void signsInAKnownQqAccountAndBindsAFirstWechatOneToAnExistingAccount() throws Exception {
        // The test expects the QQ sign-in here to present the openid "qq_" followed by the package
        // name. This makes 10002 the known account, so login finishes with no further screen.
        server.store.find("members", "memberCode", "10002").put("openid", "qq_" + RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity qq = Robolectric.setupActivity(LoginActivity.class);
        qq.findViewById(R.id.iv_qqload).performClick();
        TestSupport.waitFor(qq::isFinishing);
        assertNull(shadowOf(qq).getNextStartedActivity());
        assertSignedIn("10002");
        assertEquals("10002", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("loginid", ""));

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // No member has a WeChat openid yet, so the app opens FastLoadActivity; btn_bind then
        // leads to BindActivity for an existing phone and password.
        login.findViewById(R.id.iv_wxload).performClick();
        FastLoadActivity fast = next(login, FastLoadActivity.class);
        assertEquals("亲爱的微信用户", text(fast, R.id.tload_way));
        fast.findViewById(R.id.btn_bind).performClick();
        BindActivity bind = next(fast, BindActivity.class);
        type(bind, R.id.et_bind_username, PHONE);
        type(bind, R.id.et_bind_password, "123456");
        bind.findViewById(R.id.bind_enter).performClick();
        TestSupport.waitFor(bind::isFinishing);
        // Finishing the bind screen must also finish the two screens before it. It stores an
        // openid beginning with "weixin_" on 10001.
        assertTrue(fast.isFinishing() && login.isFinishing());
        assertTrue(server.store.find("members", "memberCode", "10001").getString("openid").startsWith("weixin_"));
        assertSignedIn("10001");
    }

    @Test
    public void firstQqSignInBindsANewPhoneAccount() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.iv_qqload).performClick();
        FastLoadActivity fast = next(login, FastLoadActivity.class);
        assertEquals("亲爱的QQ用户", text(fast, R.id.tload_way));
        // btn_load goes to BindActivity to create a new account. It is created with the MD5 hash
        // of the typed password, a "qq_" openid and the nick QQ用户.
        fast.findViewById(R.id.btn_load).performClick();
        BindActivity bind = next(fast, BindActivity.class);
        type(bind, R.id.et_bind_username, "13900000011");
        type(bind, R.id.et_bind_password, "abc123");
        bind.findViewById(R.id.bind_get).performClick();
        type(bind, R.id.et_bind_ensure, codeFor("13900000011"));
        bind.findViewById(R.id.bind_enter).performClick();
        TestSupport.waitFor(bind::isFinishing);
        assertTrue(fast.isFinishing() && login.isFinishing());

        JSONObject member = server.store.find("members", "userName", "13900000011");
        assertEquals(UtilsTool.md5("abc123"), member.getString("password"));
        assertTrue(member.getString("openid").startsWith("qq_"));
        assertEquals("QQ用户", member.getString("nick"));
        assertSignedIn(member.getString("memberCode"));
        assertKeepsNoPassword();
    }

    @Test
    public void registersAndSignsInButRefusesATakenPhone() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_easy_regist).performClick();
        Regist taken = next(login, Regist.class);
        // 13800000002 is already a member, so registering it shows 用户已存在 and the screen stays
        // open.
        fillRegist(taken, "13800000002");
        TestSupport.waitFor(() -> "用户已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        Regist regist = Robolectric.setupActivity(Regist.class);
        fillRegist(regist, "13900000022");
        TestSupport.waitFor(regist::isFinishing);
        // A new phone registers and signs in at once, shows both toasts, and starts MainActivity.
        assertTrue(ShadowToast.showedToast("注册成功") && ShadowToast.showedToast("登录成功"));
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        JSONObject member = server.store.find("members", "userName", "13900000022");
        assertEquals(UtilsTool.md5("pass99"), member.getString("password"));
        assertSignedIn(member.getString("memberCode"));
        assertKeepsNoPassword();
        // the mine tab's header names the new member by their phone number
        assertEquals("13900000022", text(TestSupport.mineTab(), R.id.mine_username));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPwd forget = next(login, ForgetPwd.class);
        type(forget, R.id.et_pwd_phone, PHONE);
        forget.findViewById(R.id.pwd_get).performClick();
        type(forget, R.id.et_pwd_ensure, codeFor(PHONE));
        type(forget, R.id.et_pwd_new, "654321");
        forget.findViewById(R.id.pwd_enter).performClick();
        // Resetting succeeds with a toast and a return to the login screen. From then on the old
        // password 123456 is refused and 654321 works.
        TestSupport.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());

        LoginActivity old = Robolectric.setupActivity(LoginActivity.class);
        type(old, R.id.et_login_username, PHONE);
        type(old, R.id.et_login_password, "123456");
        old.findViewById(R.id.login_enter).performClick();
        TestSupport.waitFor(() -> "账号或密码错误，请仔细检查后重新登录。".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.signIn(PHONE, "654321");
        assertSignedIn("10001");
    }

    @Test
    public void changesThePasswordFromSettings() throws Exception {
        TestSupport.signIn(PHONE, "123456");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.setting_changepwd).performClick();
        ChangePwdActivity change = next(setting, ChangePwdActivity.class);
        // A wrong current password must fail and leave the stored hash unchanged. Retyping the
        // right one then succeeds and returns to MainActivity.
        type(change, R.id.et_cp_pwd_before, "111111");
        type(change, R.id.et_cp_pwd_now, "654321");
        type(change, R.id.et_cp_repwd_now, "654321");
        change.findViewById(R.id.cp_enter).performClick();
        TestSupport.waitFor(() -> "密码修改失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UtilsTool.md5("123456"), server.store.find("members", "memberCode", "10001").getString("password"));

        type(change, R.id.et_cp_pwd_before, "123456");
        change.findViewById(R.id.cp_enter).performClick();
        TestSupport.waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        TestSupport.signIn(PHONE, "654321");
    }

    @Test
    public void logsOutFromSettings() throws Exception {
        TestSupport.signIn(PHONE, "123456");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.setting_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sign-out confirmation is the latest dialog. Confirming it clears the cached login,
        // disconnects the IM user and returns to login.
        dialog.findViewById(R.id.sweet_confirm).performClick();
        assertEquals("false", cache.getAsString("loginOk"));
        assertNull(cache.getAsString("loginNAME"));
        assertNull(RongIM.getInstance().getRongIMClient().getCurrentUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void loginChecksPhoneAndPasswordBeforeAsking() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty fields are reported through the hints. 12800000001 fails the phone format check,
        // so no request is made: no verify code is stored and loginOk is never set.
        login.findViewById(R.id.login_enter).performClick();
        assertEquals("用户名不能为空", ((EditText) login.findViewById(R.id.et_login_username)).getHint().toString());
        type(login, R.id.et_login_username, "12800000001");
        login.findViewById(R.id.login_enter).performClick();
        assertEquals("密码不能为空", ((EditText) login.findViewById(R.id.et_login_password)).getHint().toString());
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.login_enter).performClick();
        assertEquals("手机号码输入格式不对，请输入正确的手机号码。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowAlertDialog.reset();
        login.findViewById(R.id.type_verify).performClick();
        login.findViewById(R.id.login_get).performClick();
        assertEquals("手机号码输入格式不对，请输入正确的手机号码。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("获取验证码", text(login, R.id.login_get));
        assertEquals(0, server.store.table("verifyCodes").length());
        // null, not "false", since no login reply ever arrived.
        assertNull(cache.getAsString("loginOk"));
    }

    @Test
    public void passwordScreensRefuseMismatchedOrMissingInput() throws Exception {
        Regist regist = Robolectric.setupActivity(Regist.class);
        type(regist, R.id.et_regist_phone, "13900000033");
        type(regist, R.id.et_regist_pwd, "pass99");
        regist.findViewById(R.id.regist_enter).performClick();
        // A missing code is caught on the device with an alert. The code 123456 was never issued,
        // so the server refuses it.
        assertEquals("有信息未被填写，请仔细查看并全部填写后，继续注册。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(regist, R.id.et_regist_ensure, "123456");
        regist.findViewById(R.id.regist_enter).performClick();
        assertEquals("验证码错误，请仔细检查后重新输入", ShadowToast.getTextOfLatestToast());

        TestSupport.signIn(PHONE, "123456");
        ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
        type(change, R.id.et_cp_pwd_before, "123456");
        type(change, R.id.et_cp_pwd_now, "654321");
        // An empty repeat field and then a mismatched repeat are both refused before any request,
        // so the stored hash stays that of 123456.
        change.findViewById(R.id.cp_enter).performClick();
        assertEquals("信息不能为空，须全部填写，请仔细检查后继续操作！", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_cp_repwd_now, "654322");
        change.findViewById(R.id.cp_enter).performClick();
        assertEquals("俩次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals(UtilsTool.md5("123456"), server.store.find("members", "memberCode", "10001").getString("password"));
        assertNull(server.store.find("members", "userName", "13900000033"));
    }

    @Test
    public void codeButtonCountsDownThenComesBack() throws Exception {
        Regist regist = Robolectric.setupActivity(Regist.class);
        TextView get = (TextView) regist.findViewById(R.id.regist_get);
        type(regist, R.id.et_regist_phone, "13900000044");
        get.performClick();
        // Idling runs the posted countdown: 60 right after the click, 30 after 30 seconds, and
        // after 31 more seconds, 61 in all, the button is enabled again with its label back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60", get.getText().toString());
        assertFalse(get.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30", get.getText().toString());
        assertFalse(get.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled());
    }

    /**
     * Asks for and registers the same phone.
     */
    private void fillRegist(Regist regist, String phone) throws Exception {
        fillRegist(regist, phone, phone);
    }

    /** Registers the phone registered, with the code sent to the phone asked for. */
    private void fillRegist(Regist regist, String asked, String registered) throws Exception {
        type(regist, R.id.et_regist_phone, asked);
        regist.findViewById(R.id.regist_get).performClick();
        type(regist, R.id.et_regist_ensure, codeFor(asked));
        // The code is requested for asked, then the phone field is changed to registered before
        // submitting.
        type(regist, R.id.et_regist_phone, registered);
        type(regist, R.id.et_regist_pwd, "pass99");
        regist.findViewById(R.id.regist_enter).performClick();
    }

    /** The SMS code the server issued to the phone, once the screen holds its reply. */
    private String codeFor(String phone) throws Exception {
        // The code row is read only after VolleyRequest.request has had a response delivered. The
        // short sleep and looper idle let the screen handle that reply first.
        TestSupport.waitFor(() -> VolleyRequest.request.hasHadResponseDelivered());
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return server.store.find("verifyCodes", "mobile", phone).getString("code");
    }

    /** The stand-in's plain-text reply to a form POST. */
    private static String post(String path, String form) throws Exception {
        // setDoOutput turns the request into a POST. Scanner.next returns the reply's first
        // whitespace-separated token.
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + CinemaServer.PORT + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new Scanner(http.getInputStream(), "UTF-8").next();
    }

    /** Neither the password nor its hash is kept on the device after a sign-in. */
    private void assertKeepsNoPassword() {
        // Checks the "config" preference and both ACache password keys.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("loginpassword", null));
        assertNull(cache.getAsString("loginPWD"));
        assertNull(cache.getAsString("loginPWDMD5"));
    }

    /**
     * Signed in means all three agree: loginOk is "true", the cached loginResult names the member,
     * and the IM client's current user is that member.
     */
    private void assertSignedIn(String memberCode) throws Exception {
        assertEquals("true", cache.getAsString("loginOk"));
        assertEquals(memberCode, cache.getAsJSONObject("loginResult").getString("memberCode"));
        assertEquals(memberCode, RongIM.getInstance().getRongIMClient().getCurrentUserId());
    }

    /** The screen the activity opened, created from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Waits for the start, removes the started intent from the queue, checks its target class,
        // and builds that activity from the same intent.
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
