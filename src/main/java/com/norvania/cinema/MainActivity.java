package com.norvania.cinema;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.fragment.ChatMessageFragment;
import com.norvania.cinema.fragment.CinemaFragment;
import com.norvania.cinema.fragment.ClistFragment;
import com.norvania.cinema.fragment.FilmFragment;
import com.norvania.cinema.fragment.FragmentMap;
import com.norvania.cinema.fragment.FriendsListFragment;
import com.norvania.cinema.fragment.MainFragment;
import com.norvania.cinema.fragment.MerchantFragment;
import com.norvania.cinema.fragment.MineFragment;
import com.norvania.cinema.materialshowcaseview.MaterialShowcaseView;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.PermissionsUtil;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.view.BadgeView;
import com.norvania.cinema.view.RoundImageView;
import com.norvania.cinema.widget.AddPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.rong.app.server.broadcast.BroadcastManager;
import io.rong.app.server.widget.LoadDialog;
import io.rong.app.utils.SharedPreferencesContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {
    public static final String ACTION_DEMO_AGREE_REQUEST = "action_demo_agree_request";
    public static final String ACTION_DEMO_RECEIVE_MESSAGE = "action_demo_receive_message";

    public static MainActivity instance = null;

    private MainFragment mainFragment;
    private FilmFragment filmFragment;
    private MerchantFragment merchantFragment;
    private CinemaFragment cinemaFragment;
    private ClistFragment conversationListFragment;
    private FriendsListFragment friendsListFragment;
    private FragmentMap chatMapFragment;
    private MineFragment mineFragment;
    private ChatMessageFragment chatMessageFragment;

    private LinearLayout news_ll, main_ll, film_ll, merchant_ll, me_ll;
    private TextView main_tv, film_tv, merchant_tv, news_tv, me_tv, de_ac_num,
            baby_num;
    private ImageView main_iv, film_iv, merchant_iv, news_iv, me_iv;
    private TextView mUnreadNumView;
    private ACache mCache;
    private RelativeLayout reset_place;
    private ImageView iv_reset_place;
    private TextView tv_reset_place;
    private TextView top_right_tv;
    private RelativeLayout rl_open_side;
    private ImageView open_side;
    private FrameLayout back_fl;
    private ImageView top_right_iv;
    private RelativeLayout rl_area;

    private TextView area;

    private RelativeLayout top_right_rl, top_right_rl2, top_right_rl3,
            top_right_rl4, top_right_rl6;

    private LinearLayout ll_film_title, ll_chatting_title;
    private TextView main_title;
    private TextView tv_zz, tv_jj, tv_peikan, tv_chat_record, tv_chat_list,tv_accompany;
    private int status = 1;

    private FragmentManager fragmentManager;
    private ReceiveMessageBroadcastReciver mBroadcastReciver;

    protected Toolbar toolbar;
    private long exitTime;
    BadgeView badge;
    public boolean isRemove = false;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /// 检查权限
        PermissionsUtil.checkAndRequestPermissions(this);

        RongIM.getInstance().enableNewComingMessageIcon(true);// 显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);// 显示未读消息数目
        mCache = ACache.get(MainActivity.this);
        instance = this;
        PushAgent.getInstance(this);

        // 检查更新
        BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refresh");
        intentFilter.addAction("action.refreshcity");
        intentFilter.addAction("action.refreshfriend");
        intentFilter.addAction("action.refreshmap");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);

        // 显示提示框
        LoadDialog.show(this);

        init();
        initData();
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mainFragment = new MainFragment();
            friendsListFragment = new FriendsListFragment();
            conversationListFragment = new ClistFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.id_content, mainFragment)
                    .add(R.id.id_content, conversationListFragment)
                    .add(R.id.id_content, friendsListFragment)
                    .hide(conversationListFragment).hide(friendsListFragment)
                    .show(mainFragment).commit();
        } else {
            // The restored fragments are the tabs' own, so later tab switches hide and show them.
            for (Fragment f : fragmentManager.getFragments()) {
                if (f instanceof MainFragment) mainFragment = (MainFragment) f;
                if (f instanceof FilmFragment) filmFragment = (FilmFragment) f;
                if (f instanceof MerchantFragment) merchantFragment = (MerchantFragment) f;
                if (f instanceof CinemaFragment) cinemaFragment = (CinemaFragment) f;
                if (f instanceof ClistFragment) conversationListFragment = (ClistFragment) f;
                if (f instanceof FriendsListFragment) friendsListFragment = (FriendsListFragment) f;
                if (f instanceof FragmentMap) chatMapFragment = (FragmentMap) f;
                if (f instanceof MineFragment) mineFragment = (MineFragment) f;
                if (f instanceof ChatMessageFragment) chatMessageFragment = (ChatMessageFragment) f;
            }
        }
        LoadDialog.dismiss(this);

        rl_open_side.setOnClickListener(this);
        main_ll.setOnClickListener(this);
        film_ll.setOnClickListener(this);
        merchant_ll.setOnClickListener(this);
        news_ll.setOnClickListener(this);
        me_ll.setOnClickListener(this);
        tv_zz.setOnClickListener(this);
        tv_jj.setOnClickListener(this);
        tv_peikan.setOnClickListener(this);
        tv_chat_record.setOnClickListener(this);
        tv_chat_list.setOnClickListener(this);
        tv_accompany.setOnClickListener(this);
        iv_reset_place.setOnClickListener(this);

        tv_reset_place.setText(mCache.getAsString("city"));
    }

    protected void initData() {
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE };

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
                        mCountListener, conversationTypes);
            }
        }, 500);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity.ACTION_DEMO_RECEIVE_MESSAGE);

        if (mBroadcastReciver == null) {
            mBroadcastReciver = new ReceiveMessageBroadcastReciver();
        }

        registerReceiver(mBroadcastReciver, intentFilter);

        getConversationPush();
        getPushMessage();
    }

    public void setTab(int position) {
        setTabSelection(position);
    }

    private boolean hasNewFriends = false;
    private int totalCount = 0;

    /**
     * 初始化组件
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("百看电影");
        tv_zz = (TextView) findViewById(R.id.tv_zz);
        tv_jj = (TextView) findViewById(R.id.tv_jj);
        tv_peikan = (TextView) findViewById(R.id.tv_peikan);
        tv_chat_record = (TextView) findViewById(R.id.tv_chat_record);
        tv_chat_list = (TextView) findViewById(R.id.tv_chat_list);
        tv_accompany = (TextView) findViewById(R.id.tv_accompany);
        open_side = (ImageView) findViewById(R.id.open_side);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
        top_right_tv = (TextView) findViewById(R.id.top_right_tv);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
        top_right_rl2 = (RelativeLayout) findViewById(R.id.top_right_rl2);
        top_right_rl3 = (RelativeLayout) findViewById(R.id.top_right_rl3);
        top_right_rl4 = (RelativeLayout) findViewById(R.id.top_right_rl4);
        top_right_rl6 = (RelativeLayout) findViewById(R.id.top_right_rl6);
        area = (TextView) findViewById(R.id.area);

        ll_film_title = (LinearLayout) findViewById(R.id.ll_film_title);
        ll_chatting_title = (LinearLayout) findViewById(R.id.ll_chatting_title);

        reset_place = (RelativeLayout) findViewById(R.id.reset_place);

        // 底部导航图标
        main_iv = (ImageView) findViewById(R.id.main_iv);
        film_iv = (ImageView) findViewById(R.id.film_iv);
        merchant_iv = (ImageView) findViewById(R.id.merchant_iv);
        news_iv = (ImageView) findViewById(R.id.news_iv);
        me_iv = (ImageView) findViewById(R.id.me_iv);
        iv_reset_place = (ImageView) findViewById(R.id.iv_reset_place);
        // 底部导航
        main_ll = (LinearLayout) findViewById(R.id.main_ll);
        film_ll = (LinearLayout) findViewById(R.id.film_ll);
        merchant_ll = (LinearLayout) findViewById(R.id.merchant_ll);
        news_ll = (LinearLayout) findViewById(R.id.news_ll);
        me_ll = (LinearLayout) findViewById(R.id.me_ll);

        main_tv = (TextView) findViewById(R.id.main_tv);
        film_tv = (TextView) findViewById(R.id.film_tv);
        merchant_tv = (TextView) findViewById(R.id.merchant_tv);
        news_tv = (TextView) findViewById(R.id.news_tv);
        me_tv = (TextView) findViewById(R.id.me_tv);
        tv_reset_place = (TextView) findViewById(R.id.tv_reset_place);

        findViewById(R.id.bottom).getBackground().setAlpha(200);

        // 新消息圆点
        badge = new BadgeView(this, news_iv);
        mUnreadNumView = (TextView) findViewById(R.id.de_num);
        baby_num = (TextView) findViewById(R.id.baby_num);
        de_ac_num = (TextView) findViewById(R.id.de_ac_num);

        if (TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
            if (TextUtils.isEmpty(mCache.getAsString("city"))) {
                mCache.put("lat", "0.0", 60 * 60 * 24);
                mCache.put("lng", "0.0", 60 * 60 * 24);
                Intent cityIntent = new Intent(MainActivity.this,
                        CityActivity.class);
                cityIntent.putExtra("city", area.getText());
                startActivity(cityIntent);
            } else {
                area.setText(mCache.getAsString("city"));
            }
        } else {
            area.setText(mCache.getAsString("choosecity"));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = this
                    .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    requestPermissions(
                            new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
                            "您需要在设置里打开位置权限。").setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    requestPermissions(
                                            new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)){

                }
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_reset_place:

                locationClient = new AMapLocationClient(
                        getApplicationContext());

                locationOption = new AMapLocationClientOption();

                locationOption
                        .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

                locationClient.setLocationListener(this);
                locationOption.setNeedAddress(true);
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();

                mHandler.sendEmptyMessage(0);
                break;
            case R.id.main_ll:
                setTabSelection(3); // 第一个按钮
                break;
            case R.id.film_ll:
                isRemove = false;
                setTabSelection(1); // 第二个按钮
                break;
            case R.id.merchant_ll:
                setTabSelection(2); // 第三个按钮
                break;
            case R.id.news_ll:
                try {
                    if (!TextUtils.isEmpty(mCache.getAsString("loginOk"))
                            && mCache.getAsString("loginOk").equals("true")) {
                        setTabSelection(7); // 第四个按钮
                    }else{
                        Intent intent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Intent intent = new Intent(MainActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.me_ll:
                setTabSelection(0); // 第五个按钮
                baby_num.setVisibility(View.GONE);
                break;
            case R.id.rl_open_side:
                Intent cityIntent2 = new Intent(MainActivity.this,
                        CityActivity.class);
                cityIntent2.putExtra("city", area.getText());
                startActivity(cityIntent2);
                break;
            case R.id.tv_chat_record:
                status = 5;
                tv_chat_record.setTextColor(getResources().getColor(
                        R.color.white));
                tv_chat_record.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_list.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_list.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                setTabSelection(7);
                break;
            case R.id.tv_chat_list:
                status = 4;
                tv_chat_list.setTextColor(getResources()
                        .getColor(R.color.white));
                tv_chat_list
                        .setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_record.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_record.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);
                setTabSelection(6);
                break;
            case R.id.tv_accompany:
                status = 3;
                tv_accompany.setTextColor(getResources()
                        .getColor(R.color.white));
                tv_accompany.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_list.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_list.setBackgroundDrawable(null);
                tv_chat_record.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_record.setBackgroundDrawable(null);
                setTabSelection(5);
                break;
            case R.id.tv_zz:
                status = 1;
                tv_zz.setTextColor(getResources().getColor(R.color.white));
                tv_zz.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_jj.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                tv_peikan.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_peikan.setBackgroundDrawable(null);
                setTabSelection(1);
                break;
            case R.id.tv_jj:
                status = 2;
                tv_jj.setTextColor(getResources().getColor(R.color.white));
                tv_jj.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_peikan.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_peikan.setBackgroundDrawable(null);
                setTabSelection(4);
                break;
            case R.id.tv_peikan:
                status = 8;
                tv_peikan.setTextColor(getResources()
                        .getColor(R.color.white));
                tv_peikan
                        .setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_jj.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                setTabSelection(8);
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
            area.setText(mCache.getAsString("city"));
        } else {
            area.setText(mCache.getAsString("choosecity"));
        }
        if (MainActivityTab.tab != -1) {
            setTabSelection(MainActivityTab.tab);
        } else {
            setTabSelection(3);
        }

    }

    @SuppressLint("NewApi")
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        cleanAllView();
        FragmentTransaction trx = getSupportFragmentManager()
                .beginTransaction();
        // 隐藏所有Fragment
        if (mainFragment != null) {
            trx.hide(mainFragment);
        }
        if (filmFragment != null) {
            trx.hide(filmFragment);
        }
        if (merchantFragment != null) {
            trx.hide(merchantFragment);
        }
        if(cinemaFragment!=null){
            trx.hide(cinemaFragment);
        }

        if (conversationListFragment != null) {
            trx.hide(conversationListFragment);
        }
        if (friendsListFragment != null) {
            trx.hide(friendsListFragment);
        }
        if(chatMapFragment!=null){
            trx.hide(chatMapFragment);
        }
        if (mineFragment != null) {
            trx.hide(mineFragment);
        }
        if(chatMessageFragment!=null){
            trx.hide(chatMessageFragment);
        }
        switch (index) {
            case 0: // 我的

                toolbar.setVisibility(View.GONE);
                MainActivityTab.tab = 0;

                me_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                me_iv.setImageResource(R.drawable.btn_me_pre);
                reset_place.setVisibility(View.GONE);

                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    trx.add(R.id.id_content, mineFragment);
                } else {
                    mineFragment.refresh();
                    trx.show(mineFragment);
                }
                break;
            case 1: // 电影

                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 1;
                rl_open_side.setVisibility(View.INVISIBLE);
                film_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                film_iv.setImageResource(R.drawable.btn_film_pre); // 选中状态图标
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.VISIBLE);
                ll_chatting_title.setVisibility(View.INVISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                top_right_iv.setVisibility(View.INVISIBLE);
                ((View) top_right_iv.getParent()).setVisibility(View.INVISIBLE);

                tv_zz.setTextColor(getResources().getColor(R.color.white));
                tv_zz.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_jj.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);
                tv_peikan.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_peikan.setBackgroundDrawable(null);

                reset_place.setVisibility(View.GONE);
                if (filmFragment == null) {
                    filmFragment = new FilmFragment();
                    trx.add(R.id.id_content, filmFragment);
                } else {
                    trx.show(filmFragment);
                }
                break;
            case 2: // 影院
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 2;

                merchant_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                merchant_iv.setImageResource(R.drawable.btn_cinema_pre);
                main_title.setText("抢票");

                main_title.setTextColor(getResources().getColor(
                        R.color.textColorPrimary));
                main_title.setVisibility(View.VISIBLE);
                ll_film_title.setVisibility(View.INVISIBLE);
                ll_chatting_title.setVisibility(View.INVISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                rl_open_side.setVisibility(View.INVISIBLE);
                top_right_iv.setVisibility(View.VISIBLE);
                ((View) top_right_iv.getParent()).setVisibility(View.VISIBLE);
                top_right_tv.setVisibility(View.INVISIBLE);
                top_right_iv.setImageResource(R.drawable.search);

                reset_place.setVisibility(View.VISIBLE);

                top_right_rl.setVisibility(View.VISIBLE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);

                if (merchantFragment == null) {
                    merchantFragment = new MerchantFragment();
                    trx.add(R.id.id_content, merchantFragment);
                } else {
                    trx.show(merchantFragment);
                }
                break;
            case 3: // 百看电影
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 3;
                rl_open_side.setVisibility(View.VISIBLE);
                rl_area.setVisibility(View.VISIBLE);
                open_side.setVisibility(View.GONE);

                main_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                main_iv.setImageResource(R.drawable.btn_main_pre);
                main_title.setText("百看电影");

                main_title.setTextColor(getResources().getColor(
                        R.color.textColorPrimary));
                main_title.setVisibility(View.VISIBLE);
                ll_film_title.setVisibility(View.INVISIBLE);
                ll_chatting_title.setVisibility(View.INVISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                top_right_iv.setVisibility(View.INVISIBLE);
                ((View) top_right_iv.getParent()).setVisibility(View.INVISIBLE);
                reset_place.setVisibility(View.GONE);

                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    trx.add(R.id.id_content, mainFragment);
                } else {
                    trx.show(mainFragment);
                }
                break;
            case 4: // 选影院
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 4;
                rl_open_side.setVisibility(View.INVISIBLE);
                film_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                film_iv.setImageResource(R.drawable.btn_film_pre); // 选中状态图标
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.VISIBLE);
                ll_chatting_title.setVisibility(View.INVISIBLE);

                top_right_rl2.setVisibility(View.VISIBLE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                tv_jj.setTextColor(getResources().getColor(R.color.white));
                tv_jj.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_peikan.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_peikan.setBackgroundDrawable(null);

                reset_place.setVisibility(View.GONE);
                if (cinemaFragment == null) {
                    cinemaFragment = new CinemaFragment();
                    trx.addToBackStack(null);
                    trx.add(R.id.id_content, cinemaFragment);
                } else {
                    trx.show(cinemaFragment);
                }
                break;
            case 5: // 会话列表
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 5;
                rl_open_side.setVisibility(View.INVISIBLE);
                news_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                news_iv.setImageResource(R.drawable.btn_news_pre);
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.INVISIBLE);
                ll_chatting_title.setVisibility(View.VISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                top_right_rl3.setVisibility(View.VISIBLE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                tv_accompany.setTextColor(getResources().getColor(R.color.white));
                tv_accompany.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_list.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_list.setBackgroundDrawable(null);
                tv_chat_record.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_record.setBackgroundDrawable(null);
                reset_place.setVisibility(View.GONE);
                if (conversationListFragment == null) {
                    conversationListFragment = new ClistFragment();
                    trx.add(R.id.id_content, conversationListFragment);
                } else {
                    trx.show(conversationListFragment);
                }
                break;
            case 6: // 好友列表
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 6;
                rl_open_side.setVisibility(View.INVISIBLE);
                news_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                news_iv.setImageResource(R.drawable.btn_news_pre);
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.INVISIBLE);
                ll_chatting_title.setVisibility(View.VISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                top_right_rl3.setVisibility(View.VISIBLE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                tv_chat_list.setTextColor(getResources().getColor(R.color.white));
                tv_chat_list.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_record.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_record.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);

                reset_place.setVisibility(View.GONE);
                if (friendsListFragment == null) {
                    friendsListFragment = new FriendsListFragment();
                    trx.add(R.id.id_content, friendsListFragment);
                } else {
                    trx.show(friendsListFragment);
                }
                break;
            case 7: // 地图
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 7;
                rl_open_side.setVisibility(View.INVISIBLE);
                news_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                news_iv.setImageResource(R.drawable.btn_news_pre);
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.INVISIBLE);
                ll_chatting_title.setVisibility(View.VISIBLE);
                back_fl.setVisibility(View.VISIBLE);
                top_right_tv.setVisibility(View.INVISIBLE);
                top_right_tv.setText("取消订单");
                top_right_iv.setVisibility(View.INVISIBLE);
                ((View) top_right_iv.getParent()).setVisibility(View.INVISIBLE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl.setVisibility(View.VISIBLE);
                top_right_rl2.setVisibility(View.GONE);
                top_right_rl4.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                tv_chat_record.setTextColor(getResources().getColor(R.color.white));
                tv_chat_record.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_chat_list.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_chat_list.setBackgroundDrawable(null);
                tv_accompany.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_accompany.setBackgroundDrawable(null);

                reset_place.setVisibility(View.GONE);

                top_right_rl3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(mCache.getAsString("loginOk"))
                                && mCache.getAsString("loginOk")
                                .equals("true")) {
                            AddPopWindow addPopWindow = new AddPopWindow(
                                    MainActivity.this);
                            addPopWindow.showPopupWindow(top_right_rl3);

                        } else {
                            new SweetAlertDialog(MainActivity.this,
                                    SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("系统提示")
                                    .setContentText("您暂未登陆，请登录继续操作，是否立即登录？")
                                    .setCancelText("取消")
                                    .setConfirmText("确认")
                                    .showCancelButton(true)
                                    .setCancelClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(
                                                        SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                }
                                            })
                                    .setConfirmClickListener(
                                            new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(
                                                        SweetAlertDialog sweetAlertDialog) {
                                                    Intent intent = new Intent(
                                                            MainActivity.this,
                                                            LoginActivity.class);
                                                    startActivity(intent);
                                                    sweetAlertDialog.dismiss();
                                                }
                                            }).show();
                        }
                    }
                });

                if (chatMapFragment == null) {
                    chatMapFragment = new FragmentMap();
                    trx.add(R.id.id_content, chatMapFragment);
                } else {
                    trx.show(chatMapFragment);
                }
                break;
            case 8: // 陪看
                toolbar.setVisibility(View.VISIBLE);
                MainActivityTab.tab = 8;
                rl_open_side.setVisibility(View.INVISIBLE);
                film_tv.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                film_iv.setImageResource(R.drawable.btn_film_pre); // 选中状态图标
                main_title.setVisibility(View.GONE);
                ll_film_title.setVisibility(View.VISIBLE);
                ll_chatting_title.setVisibility(View.INVISIBLE);

                top_right_rl2.setVisibility(View.VISIBLE);
                top_right_rl.setVisibility(View.GONE);
                top_right_rl3.setVisibility(View.GONE);
                top_right_rl6.setVisibility(View.GONE);
                tv_peikan.setTextColor(getResources().getColor(R.color.white));
                tv_peikan.setBackgroundResource(R.drawable.unfocus_will_bg);
                tv_zz.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_zz.setBackgroundDrawable(null);
                tv_jj.setTextColor(getResources().getColor(
                        R.color.textColorYellow));
                tv_jj.setBackgroundDrawable(null);

                reset_place.setVisibility(View.GONE);
                if (chatMessageFragment == null) {
                    chatMessageFragment = new ChatMessageFragment();
                    trx.addToBackStack(null);
                    trx.add(R.id.id_content, chatMessageFragment);
                } else {
                    trx.show(chatMessageFragment);
                }
                break;
        }
        trx.commit();
    }

    private void cleanAllView() {
        main_tv.setTextColor(getResources().getColor(R.color.textColorNormal));
        film_tv.setTextColor(getResources().getColor(R.color.textColorNormal));
        merchant_tv.setTextColor(getResources().getColor(
                R.color.textColorNormal));
        news_tv.setTextColor(getResources().getColor(R.color.textColorNormal));
        me_tv.setTextColor(getResources().getColor(R.color.textColorNormal));

        main_iv.setImageResource(R.drawable.btn_main_nor);
        film_iv.setImageResource(R.drawable.btn_film_nor);
        merchant_iv.setImageResource(R.drawable.btn_cinema_nor);
        news_iv.setImageResource(R.drawable.btn_news_nor);
        me_iv.setImageResource(R.drawable.btn_me_nor);
    }


    /**
     * 双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();

                exitTime = System.currentTimeMillis();
            } else {
                MobclickAgent.onKillProcess(this);
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().disconnect(true);

                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BroadcastManager.getInstance(this).addAction("sendorder",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            baby_num.setVisibility(View.VISIBLE);
                            baby_num.setText(R.string.no_read_message);
                            mCache.put("SENDORDER", "true");
                            if (mineFragment != null) {
                                mineFragment.showred();
                            }
                        }
                    }
                });

        BroadcastManager.getInstance(this).addAction("takeorder",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {

                        }
                    }
                });
        BroadcastManager.getInstance(this).addAction("submitorder",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            baby_num.setVisibility(View.VISIBLE);
                            baby_num.setText(R.string.no_read_message);
                            mCache.put("SUBMITORDER", "true");
                            if (mineFragment != null) {
                                mineFragment.showred();
                            }
                        }
                    }
                });

        BroadcastManager.getInstance(this).addAction("mathorder",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            baby_num.setVisibility(View.VISIBLE);
                            baby_num.setText(R.string.no_read_message);
                            mCache.put("UPDATEBABY", "true");
                            if (mineFragment != null) {
                                mineFragment.showred();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BroadcastManager.getInstance(this).destroy("sendorder");
        BroadcastManager.getInstance(this).destroy("takeorder");
        BroadcastManager.getInstance(this).destroy("mathorder");
        BroadcastManager.getInstance(this).destroy("submitorder");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance(this).destroy("updatereddot");
        instance = null;

        unregisterReceiver(mRefreshBroadcastReceiver);
        if (mBroadcastReciver != null) {
            unregisterReceiver(mBroadcastReciver);
        }
        mCache.remove("choosecity");
        System.gc();
    }

    /**
     * 刷新广播
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("action.refresh")) {
                JSONObject jo = mCache.getAsJSONObject("loginResult");
                if (mineFragment != null) {
                    RoundImageView user_head = (RoundImageView) mineFragment.getView()
                            .findViewById(R.id.user_head);
                    TextView mine_username = (TextView) mineFragment.getView()
                            .findViewById(R.id.mine_username);
                    TextView mine_code = (TextView) mineFragment.getView()
                            .findViewById(R.id.mine_code);
                    if (mCache.getAsString("loginOk").equals("true")) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        DisplayImageOptions options = Options.getListOptions();
                        try {
                            mine_username.setText(jo.getString("nick"));

                            mine_code.setText("用户ID:"
                                    + jo.getString("memberCode"));
                            mine_code.setVisibility(View.VISIBLE);
                            if (UtilsTool.isImageUrl(jo.getString("portrait"))) {
                                imageLoader.displayImage(jo.getString("portrait"),
                                        user_head, options);
                            } else {
                                if (jo.getInt("sex") == 0) {
                                    user_head
                                            .setImageResource(R.drawable.chatnan);
                                } else if (jo.getInt("sex") == 1) {
                                    user_head
                                            .setImageResource(R.drawable.chatnv);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (mCache.getAsString("loginOk").equals("false")) {
                        user_head.setImageResource(R.drawable.default_portrait);
                        mine_username.setText("未登录");
                        mine_code.setVisibility(View.GONE);
                    }
                }

                if(mCache.getAsString("loginOk").equals("true")){
                    if(friendsListFragment!=null){
                        friendsListFragment.updateUI();
                    }

                    if (conversationListFragment != null) {
                        conversationListFragment.refresh();
                    }
                }
            } else if (action.equals("action.refreshcity")) {
                if (TextUtils.isEmpty(mCache.getAsString("choosecity"))) {
                    area.setText(mCache.getAsString("city"));
                } else {
                    area.setText(mCache.getAsString("choosecity"));
                }

                if(mainFragment!=null){
                    mainFragment.refresh();
                }

                if (merchantFragment != null) {
                    merchantFragment.refresh();
                }

                if(cinemaFragment!=null){
                    cinemaFragment.refresh();
                }
            } else if (action.equals("action.refreshfriend")) {
                if(friendsListFragment!=null){
                    friendsListFragment.updateUI();
                }

                if (conversationListFragment != null) {
                    conversationListFragment.refresh();
                }
            } else if (action.equals("action.refreshmap")) {
                if (chatMapFragment != null) {
                    chatMapFragment.refresh();
                }
            }
        }
    };

    /**
     * 未读消息数量
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                mUnreadNumView.setVisibility(View.GONE);
                de_ac_num.setVisibility(View.GONE);
            } else if (count > 0 && count < 100) {
                mUnreadNumView.setVisibility(View.VISIBLE);
                mUnreadNumView.setText(count + "");
                de_ac_num.setVisibility(View.VISIBLE);
                de_ac_num.setText(count + "");
            } else {
                mUnreadNumView.setVisibility(View.VISIBLE);
                mUnreadNumView.setText(R.string.no_read_message);
                de_ac_num.setVisibility(View.VISIBLE);
                de_ac_num.setText(R.string.no_read_message);
            }
        }
    };

    /**
     * 接收消息的监听器
     */
    private class ReceiveMessageBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    MainActivity.ACTION_DEMO_RECEIVE_MESSAGE)) {
                MainActivity.this.supportInvalidateOptionsMenu();
            }
        }
    }


    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                //开始定位
                case 0:
                    tv_reset_place.setText("正在定位...");
                    break;
                case 1:
                    AMapLocation loc = (AMapLocation) msg.obj;

                    if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // 定位成功
                        mCache.put("lat", loc.getLatitude() + "",
                                60 * 60 * 24);
                        mCache.put("lng", loc.getLongitude() + "",
                                60 * 60 * 24);
                        if (loc.getCity().length() == 0) {
                            mCache.put("lat", "0.0", 60 * 60 * 24);
                            mCache.put("lng", "0.0", 60 * 60 * 24);
                            mCache.put("city", "东莞", 60 * 60 * 24);
                        } else if (loc
                                .getCity()
                                .substring(loc.getCity().length() - 1,
                                        loc.getCity().length()).equals("市")) {
                            mCache.put(
                                    "city",
                                    loc.getCity().substring(0,
                                            loc.getCity().length() - 1),
                                    60 * 60 * 24);
                        } else {

                            mCache.put("city", loc.getCity(), 60 * 60 * 24);
                        }
                        tv_reset_place.setText(loc.getAddress());
                    } else {
                        mCache.put("lat", "0.0", 60 * 60 * 24);
                        mCache.put("lng", "0.0", 60 * 60 * 24);
                        mCache.put("city", "东莞", 60 * 60 * 24);
                    }
                    locationClient.stopLocation();
                    break;
            }
        }
    };

    public static final int REQUEST_CODE_ASK_PERMISSIONS = 101;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 发送给handler
        if (aMapLocation != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = aMapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {

        }
    }


    /**
     * 从推送通知进入时，打开对应的会话界面
     */
    private void getConversationPush() {
        if (getIntent() != null && getIntent().hasExtra("PUSH_CONVERSATIONTYPE") && getIntent().hasExtra("PUSH_TARGETID")) {

            final String conversationType = getIntent().getStringExtra("PUSH_CONVERSATIONTYPE");
            final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
            LogUtil.e("context", conversationType + "...................." + targetId);
            RongIM.getInstance().getConversation(Conversation.ConversationType.valueOf(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {

                @Override
                public void onSuccess(Conversation conversation) {

                    if (conversation != null) {
                        if (conversation.getLatestMessage() instanceof ContactNotificationMessage) {
                            return;
                        }

                        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(conversationType)
                                .appendQueryParameter("targetId", targetId).build();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(uri);
                        startActivity(intent);

                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });


        }
    }

    /**
     * 处理通过 rong 链接打开的推送消息，未连接时跳转登录
     */
    private void getPushMessage() {
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null || !intent.getData().getScheme().equals("rong"))
            return;


        intent.getData().getQueryParameter("pushContent");
        intent.getData().getQueryParameter("pushData");
        intent.getData().getQueryParameter("pushId");

        if (SharedPreferencesContext.getInstance() != null) {
            if (SharedPreferencesContext.getInstance().getSharedPreferences().getString("loginToken", "default")
                    .equals("default")) {

                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);

            } else {
                RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
                if (RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(status) || RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING.equals(status)) {

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("PUSH_MESSAGE", true);
                    startActivity(loginIntent);
                    finish();
                }
            }
        }
    }

    private static final String SHOWCASE_ID = "sequence example";

    private void presentShowcaseSequence() {

        new MaterialShowcaseView.Builder(this).setTarget(news_iv).setContentText("").setContentImage(R.drawable.img_peikan)
                .setDelay(1000).singleUse(SHOWCASE_ID).show();

    }
}
