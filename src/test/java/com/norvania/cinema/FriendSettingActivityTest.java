/*
 * Checks the private-chat settings screen: pinning, muting, clearing history and reporting a
 * friend. A test opens the conversation with a friend by sending two texts, then opens settings
 * from that conversation. Switch changes are read back from RongIMClient and from a second
 * settings screen opened the same way.
 */
package com.norvania.cinema;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.app.ui.activity.FriendSettingActivity;
import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** The settings of the private chat, opened from its conversation screen's settings entry. */
    private static FriendSettingActivity open(ConversationActivity chat) throws Exception {
        // The intent from the settings entry is resolved through the package manager, which
        // confirms it reaches FriendSettingActivity. It must carry the chat's target id.
        chat.findViewById(R.id.rc_setting).performClick();
        Intent it = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendSettingActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0).activityInfo.name);
        assertEquals("10003", it.getStringExtra("TargetId"));
        FriendSettingActivity settings = Robolectric.buildActivity(FriendSettingActivity.class, it).setup().get();
        // The test waits for the friend name to appear, since it is filled after the screen is set
        // up.
        TestSupport.waitFor(() -> ((TextView) settings.findViewById(R.id.friend_name)).getText().toString().equals("阿杰"));
        return settings;
    }

    @Test
    public void pinsMutesClearsAndReportsAFriend() throws Exception {
        TestSupport.signIn("13800000001", "123456");
        // Two texts are sent first so that the conversation exists and clearing has messages to
        // remove.
        ConversationActivity chat = TestSupport.sendTexts("private", "10003", "你好", "在吗");
        FriendSettingActivity settings = open(chat);
        CompoundButton top = (CompoundButton) settings.findViewById(R.id.sw_freind_top);
        CompoundButton mute = (CompoundButton) settings.findViewById(R.id.sw_friend_notfaction);
        // Clicking each switch must change the conversation in RongIMClient: pinned on top and set
        // to do-not-disturb.
        top.performClick();
        mute.performClick();
        RongIMClient im = RongIM.getInstance().getRongIMClient();
        assertTrue(im.getConversation(Conversation.ConversationType.PRIVATE, "10003").isTop());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB,
                im.getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, "10003"));

        settings.findViewById(R.id.clean_friend).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the clear dialog takes effect only after the main looper runs; then the toast
        // shows and the conversation holds no messages.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(im.getMessages(Conversation.ConversationType.PRIVATE, "10003").isEmpty());

        settings.findViewById(R.id.complaint_friend).performClick();
        Intent report = shadowOf(settings).getNextStartedActivity();
        // Reporting starts ComplaintActivity for the friend's member code with object type "0".
        assertEquals(ComplaintActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("10003", report.getStringExtra("membercode"));
        assertEquals("0", report.getStringExtra("objecttype"));

        // A fresh settings screen must show both switches on, so the switches are read from the
        // stored conversation state.
        FriendSettingActivity again = open(chat);
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_freind_top)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_friend_notfaction)).isChecked());
    }
}
