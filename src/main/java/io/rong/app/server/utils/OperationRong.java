/*
 * Both methods pass a request to the RongIM instance and return at once. The result arrives later
 * in a callback, where success does nothing and an error shows a short toast.
 */
package io.rong.app.server.utils;

import android.app.Activity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Pins or mutes one conversation in RongIM; a failure is shown as a toast.
 */
public class OperationRong {

    public static void setConversationTop(final Activity context, Conversation.ConversationType conversationType, String targetId, boolean state) {
        // state is passed through unchanged as the flag for moving the conversation to the top.
        RongIM.getInstance().setConversationToTop(conversationType, targetId, state, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The callback holds the activity until it runs, and the toast uses that activity
                // as its context.
                NToast.shortToast(context, "设置失败");
            }
        });
    }

    public static void setConverstionNotif(final Activity context, Conversation.ConversationType conversationType, String targetId, boolean state) {
        // true maps to DO_NOT_DISTURB and false maps to NOTIFY.
        Conversation.ConversationNotificationStatus status = state
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;
        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                NToast.shortToast(context, "设置失败");
            }
        });
    }
}
