/*
 * Shows another member's profile. It loads the member by code and fills in the name, age, sex,
 * sign, region, a photo carousel and that member's ticket orders, one session tab per order. The
 * bottom bar and the top-right menu run the social actions: start a RongIM private chat, send or
 * accept a friend request, delete a friend, or edit the remark. The buy button starts a
 * three-request chain (section price, then seats, then seat status) that ends in
 * SelectMovieSeatActivity. The session fields priceid, playtime, screenname, fname, cinemaid and
 * seatcode are shared state: getInfo seeds them from the first order, a tab click overwrites them,
 * and the buy chain reads them. lp_accompany_detail is set to view 0 before a load, to 2 on
 * success and to 1 on failures, and its reload click calls getInfo again.
 */
package com.norvania.cinema;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.easeui.alert.SweetAlertDialog;
import com.norvania.cinema.bean.ADInfo;
import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.ViewFactory;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.CycleViewPager;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.PicturePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.database.DBManager;
import io.rong.app.database.Friend;
import io.rong.app.message.AgreedFriendRequestMessage;
import io.rong.app.server.broadcast.BroadcastManager;
import io.rong.app.server.utils.NToast;
import io.rong.app.server.widget.LoadDialog;
import io.rong.app.ui.activity.UpdateGroupUserInfoActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that mHandler, built in init with this activity as its callback,
 * hands its messages to handleMessage on the main thread.
 */
public class AccompanyDetailActivity extends BaseActivity implements Handler.Callback {

    /**
     * Log tag used by the send callbacks in sendMessage.
     */
    private static final String TAG = AccompanyDetailActivity.class.getSimpleName();
    protected Toolbar accompany_toolbar;
    private TextView main_title;
    private ImageView open_side;
    private RelativeLayout rl_area;
    private FrameLayout back_fl;
    private RelativeLayout rl_open_side,top_right_rl3;
    private String currentUserId;
    /**
     * The "config" preferences. sendMessage reads the login id, nickname and portrait from here to
     * build the sender's UserInfo.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private ACache mCache;
    private TextView accompany_film;   //电影名称
    private TextView ad_cinema;    //影院名称
    private TextView ad_seat;
    private TextView ad_time;      //观影日期
    private TextView ad_age;    //年龄
    private ImageView ad_sex;
    private TextView ad_sign;
    private TextView ad_area;
    private TextView ad_name;
    private ImageView accompany_poster;
    private TextView accompany_buy;
    /**
     * Values for the currently selected session. getInfo seeds them from order 0 and each session
     * tab click overwrites them. The buy chain sends priceid to the server and passes the rest as
     * extras to the seat screen.
     */
    private String playtime;
    private String accompany_name;
    private String priceid;
    private String fname;
    private String seatcode;
    /**
     * Holds the member's portrait path, or null when the server sends an empty value or
     * "/default_portrait". It is stored in the Friend row by agreeFriend and passed to the remark
     * editor from the popup menu.
     */
    private String accompany_portrait;
    private String allowBuy,screenname,cinemaid;

    /**
     * Filled by getOrderData from the price response. getSeatData then receives sectionid, and
     * getPlanSeat receives planid.
     */
    private String sectionid;
    private String planid;
    private float mCurrentCheckedRadioLeft;
    /**
     * One LayoutParams object is shared by every session button built in a single getInfo pass.
     * Its width depends only on how many orders came back.
     */
    private LinearLayout.LayoutParams sessionButtonParams;
    /**
     * An integer read from the price response, passed unchanged as the "system" extra to the seat
     * screen.
     */
    private int system;

    private RelativeLayout top_right_rl,top_right_rl2,top_right_rl4;
    private ImageView top_right_iv;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private LoadingPage lp_accompany_detail;
    /**
     * The member's ticket orders from the last getInfo response. Tab index i corresponds to entry
     * i.
     */
    private JSONArray ticketOrders;
    private LinearLayout ll_peikan,ll_ticket;
    private LinearLayout startchat_ll;
    private TextView startchat_tv;
    private RadioGroup ll_activity_tabbar_content;

    /**
     * Tab labels, one per ticket order in the same order. It is cleared before each rebuild so a
     * reload does not duplicate labels.
     */
    private List<String> titleList;

    /**
     * The memberCode from the last getInfo response, forwarded to the seat screen as "membercode".
     */
    private String membercode;
    private String address;    //营业地址
    private String free;
    private String lat,lng;
    private String language;

    /**
     * Created fresh on each friend-request send, then dismissed from the background thread through
     * runOnUiThread.
     */
    private ProgressDialog progressDialog;
    /**
     * The "total" value from the price response, passed to the seat screen as "standardPrice".
     */
    private String standprice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view. init must run
        // before setSupportActionBar, because it assigns accompany_toolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accompany_detail);
        mCache = ACache.get(this);
        init();
        setSupportActionBar(accompany_toolbar);
        // Without a "memberid" extra no request is made and currentUserId stays null, so the chat,
        // delete and reload actions all work with a null id.
        if (getIntent().getStringExtra("memberid") != null) {
            currentUserId = getIntent().getStringExtra("memberid");
            getInfo(currentUserId);
        }
        // The "hidefilm" extra hides both ticket sections up front. getInfo also hides them when
        // the member has no orders, but it never shows them again.
        if (getIntent().getBooleanExtra("hidefilm",false)){
            ll_peikan.setVisibility(View.GONE);
            ll_ticket.setVisibility(View.GONE);
        }
        rl_open_side.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        accompany_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Login is detected only by the cached "loginOk" string being exactly "true".
                    // Any other value, including a missing one, takes the login prompt branch.
                    if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")){//查验是否登陆
                        JSONObject jobj = mCache.getAsJSONObject("loginResult");
                        // An empty portrait, the literal "/default_portrait" and the string "null"
                        // all count as no photo. In those cases the user is sent to
                        // EditPersonalActivity instead of buying.
                        if (!TextUtils.isEmpty(jobj.getString("portrait")) && !jobj.getString("portrait").equals("/default_portrait") && !jobj.getString("portrait").equals("null")) {
                            // Shows the loading view before the request chain. getOrderData uses
                            // the priceid of whichever session tab was last clicked.
                            lp_accompany_detail.showPageView(0);
                            getOrderData();
                        } else {
                            new SweetAlertDialog(AccompanyDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("系统提示")
                                    .setContentText("请完善您的照片信息")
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
                                        public void onClick(SweetAlertDialog sDialog) {
                                            Intent intent = new Intent(AccompanyDetailActivity.this, EditPersonalActivity.class);
                                            startActivity(intent);
                                            sDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(AccompanyDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(AccompanyDetailActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A new popup is built on every tap, and its item clicks go to itemsOnClick. It is
        // anchored at the bottom centre over startchat_ll.
        top_right_rl4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实例化PicturePopupWindow
                menuWindow = new PicturePopupWindow(AccompanyDetailActivity.this, itemsOnClick,"删除好友","修改好友备注");
                // 显示窗口
                menuWindow.showAtLocation(findViewById(R.id.startchat_ll),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置弹出的窗口跟父窗口的位置
            }
        });
        startchat_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mCache.getAsString("loginOk")) && mCache.getAsString("loginOk").equals("true")){//查验是否登陆
                    // The action is chosen by the label text that getInfo set from the
                    // relationship value. So the label and this comparison must change together.
                    if (startchat_tv.getText().equals("发起聊天")){
                        if (currentUserId != null) {
                            // The chat opens only when a member id is known. The screen finishes
                            // either way.
                            RongIM.getInstance().startPrivateChat(AccompanyDetailActivity.this, currentUserId, accompany_name);
                        }
                        finish();
                    } else if (startchat_tv.getText().equals("加为好友")) {
                        JSONObject jo = mCache.getAsJSONObject("loginResult");
                        try {
                            // Sending a request needs the same portrait check as buying. A missing
                            // photo leads to the edit-profile prompt instead.
                            if (!TextUtils.isEmpty(jo.getString("portrait")) && !jo.getString("portrait").equals("null") && !jo.getString("portrait").equals("/default_portrait")) {//判断是否完善照片信息
                                final EditText confirmMessage = new EditText(AccompanyDetailActivity.this);
                                confirmMessage.setHint(getResources().getString(R.string.Add_a_friend));
                                new AlertDialog.Builder(AccompanyDetailActivity.this)
                                        .setTitle("请输入验证信息")
                                        .setView(confirmMessage)
                                        .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The progress dialog is created and shown on the UI
                                                // thread before the worker thread starts, so the
                                                // worker can dismiss it later through runOnUiThread.
                                                progressDialog = new ProgressDialog(AccompanyDetailActivity.this);
                                                String stri = getResources().getString(R.string.Is_sending_a_request);
                                                progressDialog.setMessage(stri);
                                                progressDialog.setCanceledOnTouchOutside(false);
                                                progressDialog.show();
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // If the input is empty, the default text is the
                                                        // same string resource used as the field's hint.
                                                        // Input of only spaces passes the empty check and is
                                                        // trimmed to an empty message.
                                                        String s = getResources().getString(R.string.Add_a_friend);
                                                        try {
                                                            if (!TextUtils.isEmpty(confirmMessage.getText())) {
                                                                s = confirmMessage.getText().toString().trim();
                                                            }
                                                            // addFriend only builds and posts the request.
                                                            // Success or failure of the server call is reported
                                                            // by its own callbacks, not by this try block.
                                                            addFriend(s);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressDialog.dismiss();
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressDialog.dismiss();
                                                                    Toast.makeText(getApplicationContext(), "发送好友申请失败", Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                new SweetAlertDialog(AccompanyDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("系统提示")
                                        .setContentText("您的个人信息尚不完整，请填写完整后再继续操作，是否前往编辑？")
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
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent intent = new Intent(AccompanyDetailActivity.this, EditPersonalActivity.class);
                                                startActivity(intent);
                                                sDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (startchat_tv.getText().equals("同意好友申请")){
                        // The loading dialog shown here is dismissed by every callback path in
                        // agreeFriend.
                        LoadDialog.show(AccompanyDetailActivity.this);
                        agreeFriend(currentUserId);
                    }
                } else {
                    // Not logged in. Confirming opens LoginActivity and also finishes this screen,
                    // unlike the buy button's login prompt, which keeps it open.
                    new SweetAlertDialog(AccompanyDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent intent = new Intent(AccompanyDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        // The reload listener shows the loading view and refetches the same member. It relies on
        // currentUserId being set from the intent.
        lp_accompany_detail.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                lp_accompany_detail.showPageView(0);
                getInfo(currentUserId);
            }
        });
    }
    /**
     * Accepts a pending friend request from userId. The own id comes from the "config" preferences
     * and is "" when missing. Only a response with code 0 counts as success, and every path
     * dismisses the LoadDialog that the caller showed.
     */
    private void agreeFriend(final String userId) {
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String loginid = sharedPreferences.getString("loginid", "");
        Map<String, String> map = ParserConfig.addFriendRelationshipParams(loginid, userId);
        VolleyRequest.RequestPost(this, MyApplication.getChat_addFriendRelationship(), "agree friend", map, new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Saves the friend locally using the name and portrait captured by the
                        // last getInfo. The remaining fields are left null.
                        Friend friend = new Friend(userId, accompany_name, accompany_portrait, null, null, null);
                        // insertOrReplace means an existing row with the same user id is
                        // overwritten instead of duplicated.
                        DBManager.getInstance(AccompanyDetailActivity.this).getDaoSession().getFriendDao().insertOrReplace(friend);
                        // Tells the other member over RongIM that the request was accepted. See
                        // sendMessage.
                        sendMessage(userId);
                        NToast.shortToast(AccompanyDetailActivity.this, "同意好友请求成功");
                        LoadDialog.dismiss(AccompanyDetailActivity.this);
                        // Drops the system conversation that carried the request, then broadcasts
                        // "updatefriend" before closing the screen.
                        RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, userId);
                        BroadcastManager.getInstance(AccompanyDetailActivity.this).sendBroadcast("updatefriend");
                        finish();
                    } else{
                        NToast.shortToast(AccompanyDetailActivity.this, "同意好友请求失败");
                        LoadDialog.dismiss(AccompanyDetailActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NToast.shortToast(AccompanyDetailActivity.this, "同意好友请求失败");
                    LoadDialog.dismiss(AccompanyDetailActivity.this);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                NToast.shortToast(AccompanyDetailActivity.this, "同意好友请求失败");
                LoadDialog.dismiss(AccompanyDetailActivity.this);
            }
        });
    }
    /**
     * Deletes the friendship on the server. On code 0 it broadcasts "updatefriend", clears local
     * chat state and the local Friend row, and closes the screen. Any other code, a parse error or
     * a network error only dismisses the dialog and shows the delete-failed toast.
     */
    private void deleteFriend(final String userid){
        SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        String loginid = sharedPreferences.getString("loginid", "");
        Map<String, String> map = ParserConfig.getChat_deleteFriendParams(loginid, userid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_deleteFriend(), "delete friend", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 0){
                        BroadcastManager.getInstance(AccompanyDetailActivity.this).sendBroadcast("updatefriend");
                        // Private and system conversations and their messages are removed only
                        // when a private conversation with this user exists. Without one, none of
                        // the four calls run.
                        if (RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, userid) != null){
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userid);
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.SYSTEM, userid);
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userid);
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.SYSTEM, userid);
                        }
                        // The local row is deleted whether or not a conversation was found.
                        DBManager.getInstance(AccompanyDetailActivity.this).getDaoSession().getFriendDao().deleteByKey(userid);
                        NToast.shortToast(AccompanyDetailActivity.this, "删除好友成功");
                        LoadDialog.dismiss(AccompanyDetailActivity.this);
                        finish();
                    } else {
                        LoadDialog.dismiss(AccompanyDetailActivity.this);
                        NToast.shortToast(AccompanyDetailActivity.this, "删除好友失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(AccompanyDetailActivity.this);
                    NToast.shortToast(AccompanyDetailActivity.this, "删除好友失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                LoadDialog.dismiss(AccompanyDetailActivity.this);
                NToast.shortToast(AccompanyDetailActivity.this, "删除好友失败");
            }
        });
    }
    /**
     * Rebuilt on each tap of top_right_rl4. itemsOnClick dismisses whichever instance was created
     * last.
     */
    private PicturePopupWindow menuWindow;
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                // btn_take_photo starts friend deletion and shows the loading dialog that
                // deleteFriend dismisses.
                case R.id.btn_take_photo:
                    LoadDialog.show(AccompanyDetailActivity.this);
                    deleteFriend(currentUserId);
                    break;
                // btn_pick_photo opens UpdateGroupUserInfoActivity with the member code and
                // current portrait.
                case R.id.btn_pick_photo:
                    Intent it = new Intent(AccompanyDetailActivity.this, UpdateGroupUserInfoActivity.class);
                    it.putExtra("memberCode",currentUserId);
                    it.putExtra("accompany_portrait",accompany_portrait);
                    startActivity(it);
                default:
                    break;
            }
        }
    };
    /**
     * Fetches a member's profile and the viewer's relationship to them, then fills the whole
     * screen. The request carries the target id and the cached "DEMO_USERID". Any exception during
     * parsing, including a missing key or a bad birthday, switches to view 1, so one bad field
     * hides the whole page.
     */
    private void getInfo(String memberid) {
        Map<String, String> map = ParserConfig.getChat_getMemberByCodeParams(memberid, mCache.getAsString("DEMO_USERID"));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberByCode(), "chat_getMemberbyCode", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                try {
                    if (result != null) {
                        // The content view is shown before parsing. A later exception still
                        // switches it to view 1.
                        lp_accompany_detail.showPageView(2);
                        JSONObject jo = new JSONObject(result).getJSONObject("result");
                        membercode = jo.getString("memberCode");
                        ticketOrders = jo.getJSONArray("ticketOrders");
                        // The empty or default portrait becomes null here. The raw value is still
                        // added to the carousel below.
                        if (!TextUtils.isEmpty(jo.getString("portrait")) && !jo.getString("portrait").equals("/default_portrait")) {
                            accompany_portrait = jo.getString("portrait");
                        } else {
                            accompany_portrait = null;
                        }
                        // org.json's getJSONArray throws for a missing key instead of returning
                        // null, so a missing "ticketOrders" ends in the catch. An empty array
                        // hides both ticket sections.
                        if (jo.getJSONArray("ticketOrders") == null || jo.getJSONArray("ticketOrders").length()<1){
                            ll_peikan.setVisibility(View.GONE);
                            ll_ticket.setVisibility(View.GONE);
                        } else {
                            titleList.clear();
                            // 重新加载时移除上次生成的场次按钮
                            ll_activity_tabbar_content.removeAllViews();
                            // Order 0 seeds the visible details and the session fields, so buying
                            // without clicking a tab uses the first session.
                            ad_cinema.setText(ticketOrders.getJSONObject(0).getString("cinemaName"));
                            ad_seat.setText(ticketOrders.getJSONObject(0).getString("seatName"));
                            ad_time.setText(ticketOrders.getJSONObject(0).getString("startTime"));
                            imageLoader.displayImage(ticketOrders.getJSONObject(0).getString("poster"), accompany_poster, options);
                            accompany_film.setText(ticketOrders.getJSONObject(0).getString("filmName"));
                            priceid = ticketOrders.getJSONObject(0).getString("priceId");
                            playtime = ticketOrders.getJSONObject(0).getString("startTime");
                            screenname = ticketOrders.getJSONObject(0).getString("screenName");
                            fname = ticketOrders.getJSONObject(0).getString("filmName");
                            cinemaid = ticketOrders.getJSONObject(0).getString("cinemaId");
                            seatcode = ticketOrders.getJSONObject(0).getString("seatCode");

                            for (int i = 0;i < ticketOrders.length(); i++) {
                                // Assumes startTime is at least 16 characters long in "yyyy-MM-dd
                                // HH:mm..." form. Characters 5 to 15 are "MM-dd HH:mm", and the
                                // replacements turn that into "MM月dd日HH:mm". A shorter string
                                // throws and ends in the catch.
                                titleList.add(ticketOrders.getJSONObject(i).getString("startTime").substring(5,16).replace("-","月").replace(" ","日"));
                            }
                            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            // Button width is the screen width divided by the session count,
                            // capped at three. On a 1080 px wide screen: one session gives 1080,
                            // two give 540, and three or more give 360 each, so extra sessions
                            // need room to scroll.
                            if (titleList.size() == 1) {
                                sessionButtonParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 17);
                            } else if (titleList.size() == 2) {
                                sessionButtonParams = new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT, 17);
                            } else if (titleList.size() >= 3) {
                                sessionButtonParams = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT, 17);
                            }
                            for (int i = 0; i < titleList.size(); i++) {
                                // Each listener captures its own order object and button through
                                // these finals, so a click restores exactly that session's fields.
                                final JSONObject jobj = ticketOrders.getJSONObject(i);
                                final RadioButton view = new RadioButton(AccompanyDetailActivity.this);
                                view.setText(titleList.get(i));
                                view.setLayoutParams(sessionButtonParams);
                                view.setGravity(Gravity.CENTER);
                                // Removing the button drawable leaves only the text and
                                // background, so the tabs look like plain labels.
                                view.setButtonDrawable(null);
                                // Only the first button starts with the red background. A click on
                                // it changes its own background to the selector drawable.
                                if (i == 0) {
                                    view.setBackgroundResource(R.drawable.accompany_redbg);
                                    view.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                ad_cinema.setText(jobj.getString("cinemaName"));
                                                ad_seat.setText(jobj.getString("seatName"));
                                                ad_time.setText(jobj.getString("startTime"));
                                                imageLoader.displayImage(jobj.getString("poster"), accompany_poster, options);
                                                accompany_film.setText(jobj.getString("filmName"));
                                                priceid = jobj.getString("priceId");
                                                playtime = jobj.getString("startTime");
                                                screenname = jobj.getString("screenName");
                                                fname = jobj.getString("filmName");
                                                cinemaid = jobj.getString("cinemaId");
                                                seatcode = jobj.getString("seatCode");
                                                view.setBackgroundResource(R.drawable.accompany_selector);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    view.setBackgroundResource(R.drawable.accompany_selector);
                                    view.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                ad_cinema.setText(jobj.getString("cinemaName"));
                                                ad_seat.setText(jobj.getString("seatName"));
                                                ad_time.setText(jobj.getString("startTime"));
                                                imageLoader.displayImage(jobj.getString("poster"), accompany_poster, options);
                                                accompany_film.setText(jobj.getString("filmName"));
                                                priceid = jobj.getString("priceId");
                                                playtime = jobj.getString("startTime");
                                                screenname = jobj.getString("screenName");
                                                fname = jobj.getString("filmName");
                                                cinemaid = jobj.getString("cinemaId");
                                                seatcode = jobj.getString("seatCode");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                ll_activity_tabbar_content.addView(view);
                            }
                            ll_activity_tabbar_content.check(0);
                        }
                        // The display name is chosen in this order: the viewer's remark
                        // (friendDesc), then the nickname, then "用户" plus the member code. Empty
                        // and "null" are both treated as missing, so a member with neither remark
                        // nor nick shows "用户" followed by their code.
                        if (TextUtils.isEmpty(jo.getString("friendDesc")) || jo.getString("friendDesc").equals("null")){
                            if (TextUtils.isEmpty(jo.getString("nick")) || jo.getString("nick").equals("null")){
                                ad_name.setText("用户" + jo.getString("memberCode"));
                                accompany_name = "用户" + jo.getString("memberCode");
                            } else {
                                ad_name.setText(jo.getString("nick"));
                                accompany_name=jo.getString("nick");
                            }
                        } else {
                            ad_name.setText(jo.getString("friendDesc"));
                            accompany_name=jo.getString("friendDesc");
                        }
                        // The birthday must be in yyyy-MM-dd form. A parse failure throws and ends
                        // in the catch, showing view 1.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Long birthday = sdf.parse(jo.getString("birthday")).getTime();
                        Date date = new Date(birthday);
                        ad_age.setText(UtilsTool.getAge(date)+"");
                        // A "null" sex shows the female icon. Otherwise 0 selects the male icon
                        // and any other number the female one.
                        if (jo.getString("sex").equals("null")){
                            ad_sex.setImageResource(R.drawable.edit_female);
                        }else {
                            ad_sex.setImageResource(jo.getInt("sex") == 0 ? R.drawable.edit_male : R.drawable.edit_female);
                        }
                        // The string "null" for sign or region is shown as "无".
                        ad_sign.setText(jo.getString("sign").equals("null") ? "无" : jo.getString("sign"));
                        ad_area.setText(jo.getString("region").equals("null") ? "无" : jo.getString("region"));

                        // The relationship value sets the bottom bar. 0 shows "发起聊天" and the
                        // friend menu. 1 shows "同意好友申请" when the "issender" extra is true,
                        // otherwise "加为好友". 2 hides the bar. 3 shows "点击登陆". Any other value
                        // leaves the previous label and menu state as they were.
                        if (jo.getInt("relationship") == 0) {
                            startchat_tv.setText("发起聊天");
                            top_right_rl4.setVisibility(View.VISIBLE);
                        } else if (jo.getInt("relationship") == 1) {
                            if (getIntent().getBooleanExtra("issender", false)) {
                                startchat_tv.setText("同意好友申请");
                                top_right_rl4.setVisibility(View.GONE);
                            } else {
                                startchat_tv.setText("加为好友");
                                top_right_rl4.setVisibility(View.GONE);
                            }
                        } else if (jo.getInt("relationship") == 2) {
                            startchat_ll.setVisibility(View.GONE);
                            top_right_rl4.setVisibility(View.GONE);
                        } else if (jo.getInt("relationship") == 3) {
                            startchat_tv.setText("点击登陆");
                            top_right_rl4.setVisibility(View.GONE);
                        }
                        // The carousel always starts with the raw portrait value. Each of img1 to
                        // img5 is added only when longer than four characters, so an empty value
                        // or the string "null" (exactly 4) is skipped. A member with portrait and
                        // img2 set gets two slides.
                        images.clear();
                        images.add( jo.getString("portrait"));
                        if (jo.getString("img1").length()>4){
                            images.add(jo.getString("img1"));
                        }
                        if (jo.getString("img2").length()>4){
                            images.add(jo.getString("img2"));
                        }
                        if (jo.getString("img3").length()>4){
                            images.add(jo.getString("img3"));
                        }
                        if (jo.getString("img4").length()>4){
                            images.add(jo.getString("img4"));
                        }
                        if (jo.getString("img5").length()>4){
                            images.add(jo.getString("img5"));
                        }
                        // Rebuilds the carousel from the images list filled just above.
                        initialize();
                    } else {
                        lp_accompany_detail.showPageView(1);
                    }
                } catch (Exception e) {
                    lp_accompany_detail.showPageView(1);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_accompany_detail.showPageView(1);
            }
        });
    }
    /**
     * First step of the buy chain. It fetches the selected session's price record by priceid,
     * stores location, language and price fields, then calls getSeatData. A null result or a parse
     * failure shows view 1 and a toast, while a network error shows only view 1.
     */
    private void getOrderData() {
        Map<String, String> map = ParserConfig.getSectionPriceByIdParams(priceid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSectionPriceById(), "ad_getOrderData", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        lat = jo.getString("lat");
                        lng = jo.getString("lng");
                        system = jo.getInt("system");
                        address = jo.getString("address");
                        free = jo.getString("free");
                        language = jo.getString("language");
                        sectionid = jo.getString("sectionId");
                        planid = jo.getString("planId");
                        standprice = jo.getString("total");
                        // The next request needs the sectionId from this response, so the calls
                        // run one after another instead of in parallel.
                        getSeatData(sectionid,priceid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lp_accompany_detail.showPageView(1);
                        Toast.makeText(AccompanyDetailActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    lp_accompany_detail.showPageView(1);
                    Toast.makeText(getApplicationContext(), "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_accompany_detail.showPageView(1);
            }
        });
    }
    /**
     * Second step. It fetches the seat map for the section and price and keeps the allowBuy flag,
     * then calls getPlanSeat with the planid that getOrderData stored.
     */
    private void getSeatData(String sectionid,final String pid) {
        Map<String, String> map = ParserConfig.getSeatsParams(sectionid,pid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeats(), "ad_getseats", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        allowBuy = jo.getString("allowBuy");
                        JSONArray ja = jo.getJSONArray("seats");
                        // The seat array is put in the static FilmBean.seat_array instead of an
                        // intent extra.
                        FilmBean.seat_array = ja;
                        getPlanSeat(planid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AccompanyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    lp_accompany_detail.showPageView(1);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_accompany_detail.showPageView(1);
            }
        });
    }
    /**
     * Last step. It fetches the seat status for the plan, stores it in the static
     * FilmBean.sold_seat_array, and opens SelectMovieSeatActivity with the session fields gathered
     * by the earlier steps.
     */
    private void getPlanSeat(String planid) {
        Map<String, String> map = ParserConfig.getSeatStatusParams(planid);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetSeatStatus(), "ad_getSeatstatus", map, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                // The content view is restored as soon as a response arrives. Only a null result
                // switches it to view 1 afterwards.
                lp_accompany_detail.showPageView(2);
                if (result != null) {
                    try {
                        JSONArray ja = new JSONArray(result);
                        FilmBean.sold_seat_array = ja;
                        Intent it = new Intent(AccompanyDetailActivity.this, SelectMovieSeatActivity.class);
                        // The cinema name is taken from the on-screen text, which the selected tab
                        // last set, not from a stored field.
                        it.putExtra("cinemaname",ad_cinema.getText());
                        it.putExtra("standardPrice",standprice);
                        it.putExtra("playtime", playtime);
                        it.putExtra("priceid", priceid);
                        it.putExtra("filmname",fname);
                        it.putExtra("screenname",screenname);
                        it.putExtra("address",address);
                        // "free" is always sent as the string "1". The free value read in
                        // getOrderData is not used here.
                        it.putExtra("free",String.valueOf(1));
                        it.putExtra("lat",lat);
                        it.putExtra("lng",lng);
                        it.putExtra("language",language);
                        it.putExtra("allowbuy",allowBuy);
                        it.putExtra("cinemaId",cinemaid);
                        it.putExtra("seatcode",seatcode);
                        it.putExtra("membercode",membercode);
                        // putExtra with an int, so the receiver must read "system" as an int
                        // extra.
                        it.putExtra("system",system);
                        startActivity(it);
                    } catch (Exception e) {
                        Toast.makeText(AccompanyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccompanyDetailActivity.this, "连接服务器出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    lp_accompany_detail.showPageView(1);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                lp_accompany_detail.showPageView(1);
            }
        });
    }

    /**
     * Looks up the views and sets the toolbar's initial state. Among the top-right slots only
     * top_right_rl4 (the friend menu) is visible until getInfo adjusts it. It also creates
     * titleList and mHandler, which later methods rely on not being null.
     */
    private void init() {
        sp = getSharedPreferences("config", MODE_PRIVATE);
        editor = sp.edit();
        accompany_toolbar = (Toolbar) findViewById(R.id.accompany_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("详细资料");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);//显示back箭头
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.VISIBLE);
        top_right_rl = (RelativeLayout) findViewById(R.id.top_right_rl);
        top_right_rl2 = (RelativeLayout) findViewById(R.id.top_right_rl2);
        top_right_rl3 = (RelativeLayout) findViewById(R.id.top_right_rl3);
        top_right_rl4 = (RelativeLayout) findViewById(R.id.top_right_rl4);
        top_right_rl3.setVisibility(View.GONE);
        top_right_rl.setVisibility(View.GONE);
        top_right_rl2.setVisibility(View.GONE);
        top_right_rl4.setVisibility(View.VISIBLE);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        // rl_area is hidden here and is never shown again in this activity.
        rl_area.setVisibility(View.GONE);
        ad_name = (TextView) findViewById(R.id.ad_name);
        ad_age = (TextView) findViewById(R.id.ad_age);
        ad_cinema = (TextView) findViewById(R.id.ad_cinema);
        ad_seat = (TextView) findViewById(R.id.ad_seat);
        ad_time = (TextView) findViewById(R.id.ad_time);
        ad_sex = (ImageView) findViewById(R.id.ad_sex);
        ad_sign = (TextView) findViewById(R.id.ad_sign);
        ad_area = (TextView) findViewById(R.id.ad_area);
        accompany_film = (TextView) findViewById(R.id.accompany_film);
        accompany_poster = (ImageView) findViewById(R.id.accompany_poster);
        accompany_buy = (TextView) findViewById(R.id.accompany_buy);
        imageLoader=ImageLoader.getInstance();
        options=Options.getListOptions();
        lp_accompany_detail= (LoadingPage) findViewById(R.id.lp_accompany_detail);
        ll_peikan = (LinearLayout) findViewById(R.id.ll_peikan);
        ll_ticket = (LinearLayout) findViewById(R.id.ll_ticket);
        startchat_ll = (LinearLayout) findViewById(R.id.startchat_ll);
        startchat_tv = (TextView) findViewById(R.id.startchat_tv);
        titleList = new ArrayList<>();
        ll_activity_tabbar_content = (RadioGroup)findViewById(R.id.ll_activity_tabbar_content);
        // Built with this activity as its Handler.Callback, on the main thread's looper.
        mHandler = new Handler(this);
    }
    /**
     * Posts a friend request from the cached "DEMO_USERID" to currentUserId with the given
     * message. It is called from a worker thread. A success code closes the screen, while other
     * codes leave it open without a toast.
     */
    private void addFriend(final String content){
        try {
            Map<String, String> map = ParserConfig.getChat_getRequestForFriendParams(mCache.getAsString("DEMO_USERID"),currentUserId,content);
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getRequestForFriend(), "getRequestForFriend", map, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // Comparing against "0" through getString matches whether the server sends
                        // the code as the number 0 or the string "0", since org.json turns the
                        // number into text.
                        if (new JSONObject(result).getString("code").equals(String.valueOf(0))){
                            Toast.makeText(AccompanyDetailActivity.this, "发送好友申请成功", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AccompanyDetailActivity.this, "发送好友申请失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    Toast.makeText(AccompanyDetailActivity.this, "发送好友申请失败", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "发送好友申请失败", Toast.LENGTH_SHORT).show();
        }
    }
    /** 顶部图片轮播 */
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private CycleViewPager cycleViewPager;
    /**
     * Photo URLs filled by getInfo: the portrait first, then img1 to img5 when present. onDestroy
     * sets it to null.
     */
    private List<String> images=new ArrayList<String>();
    @SuppressLint("NewApi")
    private void initialize() {
        infos.clear();
        views.clear();
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        // 设置广告信息
        for (int i = 0; i < images.size(); i++) {
            ADInfo info = new ADInfo();
            info.setUrl(images.get(i));
            info.setContent("图片-->" + i);//内容
            infos.add(info);
        }
        // One image: a single view, with cycling and auto-scroll turned off.
        if (infos.size() == 1) {
            // 将第一个ImageView添加进入
            views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
            cycleViewPager.setCycle(false);
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(false);
            cycleViewPager.setTime(2000);
            cycleViewPager.setIndicatorCenter();
        } else if (infos.size() > 1) {
            // 将最后一个ImageView添加进来
            views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
            }
            // 将第一个ImageView添加进来
            views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
            cycleViewPager.setCycle(true);
            cycleViewPager.setData(views, infos, mAdCycleViewListener);
            cycleViewPager.setWheel(true);
            cycleViewPager.setTime(3000);
            cycleViewPager.setIndicatorCenter();
        }
    }
    /**
     * Image clicks only show a toast with the item's content, and only while the pager cycles. So
     * with a single photo a click does nothing.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                Toast.makeText(AccompanyDetailActivity.this, "position-->" + info.getContent(), Toast.LENGTH_SHORT).show();
            }

        }

    };
    private Handler mHandler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                currentUserId = (String) msg.obj;
                startchat_tv.setText("发起聊天");
                Intent intent = new Intent();
                intent.setAction("action.refreshfriend");
                sendBroadcast(intent);
                break;
            case 2:
                currentUserId = (String) msg.obj;
                Intent intent2 = new Intent();
                intent2.setAction("action.refreshfriend");
                sendBroadcast(intent2);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this.
        return false;
    }
    /**
     * Sends an AgreedFriendRequestMessage to the accepted user as a private message. The sender's
     * UserInfo is built from the "config" preferences, with "" when a key is missing. The outcome
     * is only logged.
     */
    private void sendMessage(String id){
        AgreedFriendRequestMessage message = new AgreedFriendRequestMessage(id,"agree");
        String userid = sp.getString("loginid","");
        String username = sp.getString("loginnickname","");
        String userportrait = sp.getString("loginPortrait","");
        UserInfo userInfo = new UserInfo(userid, username, Uri.parse(userportrait));
        message.setUserInfo(userInfo);
        // Both push fields are null, so no custom push text is given for this message.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, id, message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                Log.e(TAG, "--alex---------DeAgreedFriendRequestMessage----onError--");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.e(TAG, "--alex---------DeAgreedFriendRequestMessage----onSuccess--"+message.getMessage());
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume, so returning to this screen adds another
        // registration.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshAD");
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // An "action.refreshAD" broadcast reloads the same member, which rebuilds the tabs,
            // the labels and the carousel.
            if (intentAction.equals("action.refreshAD")){
                getInfo(currentUserId);
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, not in onPause. Images is then set to null, so a
        // getInfo response that arrives after this would fail at images.clear() and be caught.
        unregisterReceiver(mRefreshBroadcastReceiver);
        images=null;
        System.gc();
    }
}
