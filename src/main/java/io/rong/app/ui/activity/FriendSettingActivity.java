/*
 * Shows a friend's profile and the settings of the private chat with that friend. onCreate calls
 * init to build the views, reads the "TargetId" extra and posts it to the server. A successful
 * reply fills the avatar, name, age and sex icon and stores membercode. getState then asks RongIM
 * for the pin and do-not-disturb state of that conversation and sets the two switches. Clearing
 * messages, filing a complaint and flipping either switch all key on membercode, so they do
 * nothing until the member info has loaded.
 */
package io.rong.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.ComplaintActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.server.utils.NToast;
import io.rong.app.server.utils.OperationRong;
import io.rong.app.server.widget.DialogWithYesOrNoUtils;
import io.rong.app.server.widget.LoadDialog;
import io.rong.app.server.widget.SelectableRoundedImageView;
import io.rong.app.ui.widget.switchbutton.SwitchButton;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance handles clicks for the back, clear and complaint rows and checked changes for both
 * switches, dispatching on the view id.
 */
public class FriendSettingActivity extends com.norvania.cinema.BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout rl_fs_back;
    /**
     * Target id taken from the intent. It is only sent to the server, while every RongIM call uses
     * membercode from the reply.
     */
    private String fromConversationId;
    private SelectableRoundedImageView friend_header;
    private TextView friend_name;
    private TextView friend_age;
    private ImageView friend_sex;
    private SwitchButton messageTop;
    private SwitchButton messageNotif;
    private LinearLayout cleanMessage;
    private LinearLayout complaint_friend;
    private ACache mCache;
    /**
     * Null until getFriendInfo succeeds, and each action handler checks it first, so taps made
     * before loading finishes are ignored.
     */
    private String membercode;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_setting);
        // init must run before the request, or the response callback would find mCache,
        // imageLoader, options and the views still null.
        init();
        fromConversationId = getIntent().getStringExtra("TargetId");
        // This dialog is dismissed on every path the request can take: success, non-zero code,
        // exception and network error.
        LoadDialog.show(FriendSettingActivity.this);
        getFriendInfo(fromConversationId);

    }

    private void getFriendInfo(String targetId) {
        // Sends the target id together with the current user's id, which is read from the cache
        // key "DEMO_USERID".
        Map<String, String> params = ParserConfig.getChat_getMemberByCodeParams(targetId,
                mCache.getAsString("DEMO_USERID"));
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_getMemberByCode(),
                "friend setting", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                LoadDialog.dismiss(FriendSettingActivity.this);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Only code 0 counts as success. Any other code, a missing key or a parse
                    // exception all end in the same failure toast.
                    if (jo.getInt("code") == 0) {
                        JSONObject jobject = jo.getJSONObject("result");
                        // Stored before the views are filled, so a later parse failure still
                        // leaves membercode set while getState is never called.
                        membercode = jobject.getString("memberCode");
                        imageLoader.displayImage(jobject.getString("portrait"), friend_header,
                                options);
                        friend_name.setText(jobject.getString("nick"));

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The birthday must match yyyy-MM-dd, e.g. "1990-05-20". Any other text
                        // throws ParseException, which is caught below after the avatar and name
                        // are already shown.
                        Long birthday = sdf.parse(jobject.getString("birthday")).getTime();
                        Date date = new Date(birthday);
                        // UtilsTool.getAge turns the date into an age, and concatenating it with
                        // an empty string makes it text for setText.
                        friend_age.setText(UtilsTool.getAge(date) + "");
                        // org.json's getString yields the text "null" for a JSON null, which shows
                        // the female icon. Otherwise 0 shows the male icon and any other number
                        // the female icon.
                        if (jobject.getString("sex").equals("null")) {
                            friend_sex.setImageResource(R.drawable.edit_female);
                        } else {
                            friend_sex
                                    .setImageResource(jobject.getInt("sex") == 0 ? R.drawable.edit_male : R.drawable.edit_female);
                        }
                        // Switch states are loaded only here, because both IM lookups need the
                        // member code from this reply.
                        getState(membercode);
                    } else {
                        LoadDialog.dismiss(FriendSettingActivity.this);
                        Toast.makeText(FriendSettingActivity.this,
                                "\u83b7\u53d6\u597d\u53cb\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(FriendSettingActivity.this);
                    Toast.makeText(FriendSettingActivity.this,
                            "\u83b7\u53d6\u597d\u53cb\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LoadDialog.dismiss(FriendSettingActivity.this);
                Toast.makeText(FriendSettingActivity.this,
                            "\u83b7\u53d6\u597d\u53cb\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_SHORT)
                            .show();
            }
        });
    }


    /**
     * Runs two independent asynchronous queries. An empty code or a missing RongIM instance skips
     * both, and an error in either leaves that switch unchanged.
     */
    private void getState(String memberCode) {
        if (!TextUtils.isEmpty(memberCode)) {
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, memberCode, new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        // With no stored conversation for this member, the pin switch keeps its
                        // layout default.
                        if (conversation != null) {
                            if (conversation.isTop())
                                messageTop.setChecked(true);
                            else
                                messageTop.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });

                RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, memberCode, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Only DO_NOT_DISTURB checks the switch; every other status unchecks it.
                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            messageNotif.setChecked(true);
                        } else {
                            messageNotif.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    /**
     * Creates the cache, the image loader and display options with default_avatar as the
     * placeholder, then finds the views and registers this activity as their listener.
     */
    private void init() {
        mCache = ACache.get(this);
        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions(R.drawable.default_avatar);
        rl_fs_back = (RelativeLayout) findViewById(R.id.rl_fs_back);
        friend_header = (SelectableRoundedImageView) findViewById(R.id.friend_header);
        friend_name = (TextView) findViewById(R.id.friend_name);
        friend_age = (TextView) findViewById(R.id.friend_age);
        friend_sex = (ImageView) findViewById(R.id.friend_sex);
        messageTop = (SwitchButton) findViewById(R.id.sw_freind_top);
        messageNotif = (SwitchButton) findViewById(R.id.sw_friend_notfaction);
        cleanMessage = (LinearLayout) findViewById(R.id.clean_friend);
        complaint_friend = (LinearLayout) findViewById(R.id.complaint_friend);

        rl_fs_back.setOnClickListener(this);
        cleanMessage.setOnClickListener(this);
        complaint_friend.setOnClickListener(this);
        messageNotif.setOnCheckedChangeListener(this);
        messageTop.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.rl_fs_back:
                finish();
                break;

            case R.id.clean_friend:
                // Shows a yes/no dialog first. Only exectEvent does any work: it clears the
                // private conversation's messages and toasts success or failure.
                if (!TextUtils.isEmpty(membercode)) {
                    DialogWithYesOrNoUtils.getInstance().showDialog(FriendSettingActivity.this, "\u662f\u5426\u6e05\u9664\u804a\u5929\u8bb0\u5f55", new DialogWithYesOrNoUtils.DialogCallBack() {
                        @Override
                        public void exectEvent() {

                            if (RongIM.getInstance() != null && membercode != null) {
                                RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, membercode, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        NToast.shortToast(FriendSettingActivity.this, getString(R.string.clear_success));
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        NToast.shortToast(FriendSettingActivity.this, getString(R.string.clear_failure));
                                    }
                                });
                            }
                        }

                        @Override
                        public void exectEditEvent(String editText) {

                        }

                        @Override
                        public void updatePassword(String oldPassword, String newPassword) {

                        }
                    });
                }
                break;

            case R.id.complaint_friend:
                if (!TextUtils.isEmpty(membercode)) {
                    // Opens ComplaintActivity with the member code and objecttype "0".
                    intent = new Intent(this, ComplaintActivity.class);
                    intent.putExtra("membercode", membercode);
                    intent.putExtra("objecttype", String.valueOf(0));
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch passes its new checked state straight to OperationRong for the private
        // conversation with membercode. Nothing is sent while membercode is still null.
        switch (buttonView.getId()) {
            case R.id.sw_freind_top:
                if (isChecked) {
                    if (membercode != null)
                        OperationRong.setConversationTop(this, Conversation.ConversationType.PRIVATE, membercode, true);
                } else {
                    if (membercode != null)
                        OperationRong.setConversationTop(this, Conversation.ConversationType.PRIVATE, membercode, false);
                }
                break;

            case R.id.sw_friend_notfaction:
                if (isChecked) {
                    if (membercode != null)
                        OperationRong.setConverstionNotif(this, Conversation.ConversationType.PRIVATE, membercode, true);
                } else {
                    if (membercode != null)
                        OperationRong.setConverstionNotif(this, Conversation.ConversationType.PRIVATE, membercode, false);
                }
                break;
        }
    }

}
