/*
 * Settings screen that reads a login flag from an ACache store and uses it to decide what the user
 * may do. The logout button shows only when that flag is "true", and change password and feedback
 * offer a login dialog when it is not. One onClick switch handles every row, while the hidden-mode
 * switch writes its own cache key. Confirming logout clears cached credentials and the "userInfo"
 * preferences, ends the IM and push sessions, and replaces this screen with LoginActivity. Sharing
 * opens a bottom popup whose four options each send the same link and icon to one platform, with
 * results reported as toasts through umShareListener.
 */
package com.norvania.cinema;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.DataCleanManager;
import com.norvania.cinema.tool.Util;
import com.norvania.cinema.view.BadgeView;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongIM;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout back_fl;
    private TextView main_title;
    private ImageView open_side;
    private RelativeLayout rl_open_side;

    /**
     * Change-password row; onClick opens it only when the cached "loginOk" string is exactly
     * "true".
     */
    private RelativeLayout setting_changepwd;


    private RelativeLayout rl_area;
    private RelativeLayout setting_about;
    private RelativeLayout setting_clean;
    private RelativeLayout setting_share;
    private RelativeLayout setting_advice;
    /**
     * Logout button; init shows it only when the cached "loginOk" string is exactly "true", and
     * hides it otherwise.
     */
    private Button setting_quit;
    /**
     * Filled in onCreate with the text from DataCleanManager.getTotalCacheSize; a tap on the clean
     * row overwrites it with "0".
     */
    private TextView setting_cache_tv;
    /**
     * Push switch; init forces it to checked, and no listener is attached to it in this class.
     */
    private Switch switch_tuisong;
    /**
     * Hidden-mode switch; its listener writes the cache key "yinshen" on each change.
     */
    private Switch switch_hide;

    BadgeView badge;
    /**
     * Rebuilt from the icon2 drawable on every share-option tap and passed to that share; it holds
     * whichever image was built last.
     */
    UMImage image;
    /********************************
     * 分享网址
     **********************************/
    private final String url = "http://www.cinema-app.example/download.html";

    // 缓存管理类
    private ACache mCache;
    /**
     * Private "userInfo" preferences; this class reads nothing from them and only clears them,
     * through editor, during logout.
     */
    private SharedPreferences userInfo;
    /**
     * Obtained once in onCreate and kept, so the logout handler can clear every key in userInfo
     * with one clear().commit().
     */
    private SharedPreferences.Editor editor;

    /**
     * Assigned in init, which is why init must run before setSupportActionBar receives it.
     */
    protected Toolbar setting_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this);
        setContentView(R.layout.activity_setting);
        // mCache has to exist before init runs, because init reads "loginOk" from it to show or
        // hide the logout button.
        mCache = ACache.get(this);
        userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = userInfo.edit();
        // Sets the share library's static Log.LOG flag to false before any share call is made.
        Log.LOG = false;
        // Looks up every view; the listener registrations below would throw a NullPointerException
        // if they ran before this call.
        init();
        setSupportActionBar(setting_toolbar);
        try {
            // Any exception while measuring the cache is printed and the label keeps the text it
            // has from the layout.
            setting_cache_tv.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each row uses this activity as its listener, so one onClick handles them all by view id.
        rl_open_side.setOnClickListener(this);
        setting_advice.setOnClickListener(this);
        setting_about.setOnClickListener(this);
        setting_clean.setOnClickListener(this);
        setting_share.setOnClickListener(this);
        setting_quit.setOnClickListener(this);
        setting_changepwd.setOnClickListener(this);
        switch_hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle overwrites "yinshen": checked stores "0", unchecked stores "1"; the
                // switch's starting position is not taken from this key here.
                if (isChecked) {
                    mCache.put("yinshen", "0");
                } else {
                    mCache.put("yinshen", "1");
                }
            }
        });
    }

    /**
     * Binds the title-bar views and the settings rows, sets the title and back arrow, hides the
     * area picker and back frame, and sets the logout button's visibility from the cache.
     */
    private void init() {
        setting_toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("设置");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);

        setting_about = (RelativeLayout) findViewById(R.id.setting_about);
        setting_clean = (RelativeLayout) findViewById(R.id.setting_clean);
        setting_share = (RelativeLayout) findViewById(R.id.setting_share);
        setting_advice = (RelativeLayout) findViewById(R.id.setting_advice);
        setting_changepwd = (RelativeLayout) findViewById(R.id.setting_changepwd);
        setting_quit = (Button) findViewById(R.id.setting_quit);
        setting_cache_tv = (TextView) findViewById(R.id.setting_cache_tv);
        switch_tuisong = (Switch) findViewById(R.id.switch_tuisong);
        switch_hide = (Switch) findViewById(R.id.switch_hide);
        // The push switch is set to checked on every creation, whatever state it had before.
        switch_tuisong.setChecked(true);

        badge = new BadgeView(this, setting_about);
        // The isEmpty test runs first, so a missing key (null) never reaches equals; null, "" and
        // "false" all hide the button, and only "true" shows it.
        if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || !mCache.getAsString("loginOk").equals("true")) {
            setting_quit.setVisibility(View.GONE);
        } else {
            setting_quit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches every row click by view id; an id with no case is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_changepwd:
                // Anything but "true" counts as logged out and shows a confirm dialog instead of
                // opening ChangePwdActivity.
                if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || !mCache.getAsString("loginOk").equals("true")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("系统提示")
                            .setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
                            .setCancelText("取消")
                            .setConfirmText("确认")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Cancel only closes the dialog; the user stays on settings.
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirm opens LoginActivity and closes the dialog without
                                    // finishing this screen, so settings is still below login.
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    pDialog.show();
                } else {
                    Intent i = new Intent(SettingActivity.this, ChangePwdActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.setting_about:
                // Opens VandAActivity with no extras, whatever the login state.
                Intent it = new Intent(SettingActivity.this, VandAActivity.class);
                startActivity(it);
                break;
            case R.id.setting_clean:
                try {
                    // Sets the cache-size label to the text "0"; any exception in this block is
                    // only printed.
                    setting_cache_tv.setText("0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_share:
                // A new popup is built and shown on every tap of the share row.
                showPopShare();
                break;
            case R.id.setting_advice:
                // Same login gate as change password; when logged in it opens FeedBackActivity
                // instead.
                if (TextUtils.isEmpty(mCache.getAsString("loginOk")) || !mCache.getAsString("loginOk").equals("true")) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("系统提示")
                            .setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
                            .setCancelText("取消")
                            .setConfirmText("确认")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    pDialog.show();
                } else {
                    Intent i = new Intent(SettingActivity.this, FeedBackActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.setting_quit:
                // Nothing is cleared until the user confirms; cancel only dismisses the dialog.
                SweetAlertDialog pDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确认退出登录吗？")
                        .setCancelText("取消")
                        .setConfirmText("确认")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // "loginOk" is set to "false" rather than removed, so the checks
                                // that compare against "false" still match it. Stored credentials
                                // are removed next, then the IM session is ended and the member's
                                // pushes stop coming to this device.
                                mCache.put("loginOk", "false");
                                mCache.remove("loginNAME");
                                mCache.remove("loginPWDMD5");
                                RongIM.getInstance().logout();
                                // DEMO_USERID is read from the cache here and is not removed
                                // above, so the lookup still returns the stored id; the alias type
                                // is "memberCode" and the null argument means no callback reports
                                // the outcome.
                                PushAgent.getInstance(SettingActivity.this).deleteAlias(mCache.getAsString("DEMO_USERID"), "memberCode", null);
                                // Empties every key in "userInfo", not only login data, and commit
                                // writes the change before the next step runs.
                                editor.clear().commit();
                                sweetAlertDialog.dismiss();
                                // LoginActivity starts and finish() closes settings, so this
                                // screen is not left on the back stack after logout.
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                startActivity(intent);
                                sweetAlertDialog.dismiss();
                                finish();
                            }
                        });
                pDialog.show();

                break;
            // The toolbar arrow must behave like the back key in onKeyDown, so keep both in sync.
            // When logged in, it sets MainActivityTab.tab to 0 and closes. Otherwise ("false", or
            // never logged in), it broadcasts "action.refresh" and then closes.
            case R.id.rl_open_side:
                // Comparing from the "true" literal keeps a missing key (null) on the logged-out
                // branch instead of throwing.
                if ("true".equals(mCache.getAsString("loginOk"))) {
                    MainActivityTab.tab = 0;
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setAction("action.refresh");//action与接收器相同
                    sendBroadcast(i);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share library as well, so shares started from this screen
        // through another app can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The back key is always consumed and closes the screen. Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same login test and branches as the rl_open_side case in onClick.
            if ("true".equals(mCache.getAsString("loginOk"))) {
                MainActivityTab.tab = 0;
                finish();
            } else {
                Intent i = new Intent();
                i.setAction("action.refresh");//action与接收器相同
                sendBroadcast(i);
                finish();
            }
            // Returning true marks the key as handled, so the default back handling does not also
            // run after finish().
            flag = true;
        } else {
            // Every key other than back keeps the superclass behaviour and its return value.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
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
     * Inflates popup_share into a new PopupWindow shown at the bottom of the screen, then wires
     * its four options to share requests that differ only in platform.
     */
    private void showPopShare() {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the PopupWindow below supplies the size for its root view.
        View view = inflater.inflate(R.layout.popup_share, null);

        // MATCH_PARENT width and WRAP_CONTENT height: the window spans the screen and is as tall
        // as its layout needs.
        final PopupWindow window = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // 设置popWindow弹出窗体可点击
        window.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明灰色
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        window.setBackgroundDrawable(dw);

        // 设置popWindow的显示和消失动画
        window.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);

        // 在底部显示
        window.showAtLocation(findViewById(R.id.setting_quit), Gravity.BOTTOM, 0, 200);
        // The option rows are found on the inflated popup view, not on the activity, because they
        // exist only in the popup layout.
        RelativeLayout qqOption = (RelativeLayout) view.findViewById(R.id.popup_share_qq);
        RelativeLayout wechatOption = (RelativeLayout) view.findViewById(R.id.popup_share_wechat);
        RelativeLayout qzoneOption = (RelativeLayout) view.findViewById(R.id.popup_share_qzone);
        RelativeLayout momentsOption = (RelativeLayout) view.findViewById(R.id.popup_share_wechatcircle);

        qqOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UMImage is decoded from icon2 on each tap and kept in the image field.
                image = new UMImage(SettingActivity.this, BitmapFactory.decodeResource(SettingActivity.this.getResources(), R.drawable.icon2));
                // Title and text come from two separate Util.randomText calls; the target is the
                // fixed download url, and the outcome goes to umShareListener.
                new ShareAction(SettingActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(Util.randomText())
                        .withText(Util.randomText())
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();
            }
        }); // 设置按钮的点击事件

        wechatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image = new UMImage(SettingActivity.this, BitmapFactory.decodeResource(SettingActivity.this.getResources(), R.drawable.icon2));
                // Same request as the QQ option, sent to WEIXIN.
                new ShareAction(SettingActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(Util.randomText())
                        .withText(Util.randomText())
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();
            }
        }); // 设置按钮的点击事件

        qzoneOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image = new UMImage(SettingActivity.this, BitmapFactory.decodeResource(SettingActivity.this.getResources(), R.drawable.icon2));
                // Same request as the QQ option, sent to QZONE.
                new ShareAction(SettingActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(Util.randomText())
                        .withText(Util.randomText())
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();
            }
        }); // 设置按钮的点击事件

        momentsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image = new UMImage(SettingActivity.this, BitmapFactory.decodeResource(SettingActivity.this.getResources(), R.drawable.icon2));
                // Same request as the QQ option, sent to WEIXIN_CIRCLE.
                new ShareAction(SettingActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(Util.randomText())
                        .withText(Util.randomText())
                        .withTargetUrl(url)
                        .withMedia(image)
                        .share();

            }
        }); // 设置按钮的点击事件

        // popWindow消失监听方法
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * Built when the activity is created, so it exists before any share starts; each callback
     * shows a short toast with the platform name and a success, failure or cancel message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The Throwable is neither shown nor logged; only the platform name reaches the toast.
            Toast.makeText(SettingActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

}
