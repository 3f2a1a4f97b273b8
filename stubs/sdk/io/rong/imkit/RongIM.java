// Stand-in for RongCloud IMKit 2.x io.rong.imkit.RongIM: the kit over the in-memory RongIMClient store.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance;
    private UserInfo currentUserInfo;
    private boolean messageAttachedUserInfo;
    private OnReceiveUnreadCountChangedListener unreadCountListener;
    private Conversation.ConversationType[] unreadCountTypes;

    public static void init(Context context) {
        RongIMClient.init(context);
        RongContext.init(context);
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Unlike the SDK, connecting finishes before this returns, so the unread listener gets the new
     * user's count right away.
     */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient client = RongIMClient.connect(token, callback);
        instance.notifyUnreadCount();
        return client;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    /**
     * isReceivePush is ignored in this stub. The kit uses it to choose whether pushes still arrive
     * after disconnecting.
     */
    public void disconnect(boolean isReceivePush) {
        getRongIMClient().disconnect();
    }

    public void logout() {
        getRongIMClient().disconnect();
        notifyUnreadCount();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return getRongIMClient().getCurrentConnectionStatus();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        getRongIMClient().refreshUserInfoCache(userInfo);
    }

    public void setMessageAttachedUserInfo(boolean state) {
        messageAttachedUserInfo = state;
    }

    /**
     * This and enableUnreadMessageIcon are empty in this stub. The kit shows or hides these icons
     * in its conversation screen.
     */
    public void enableNewComingMessageIcon(boolean state) {
    }

    public void enableUnreadMessageIcon(boolean state) {
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadCountListener = listener;
        unreadCountTypes = types;
        notifyUnreadCount();
    }

    /**
     * The listener hears only of changes made through connect, logout, removeConversation, the
     * clear calls and setting the listener. Unlike the kit, a message sent or received does not
     * trigger it.
     */
    private void notifyUnreadCount() {
        if (unreadCountListener != null) {
            unreadCountListener.onMessageIncreased(getRongIMClient().getUnreadCount(unreadCountTypes));
        }
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return getRongIMClient().getConversation(type, targetId);
    }

    /**
     * Answers on the caller's thread before returning, unlike the kit's asynchronous callbacks.
     */
    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        if (getRongIMClient().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(getConversation(type, targetId));
        }
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed = getRongIMClient().removeConversation(type, targetId);
        notifyUnreadCount();
        return removed;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        boolean cleared = getRongIMClient().clearMessages(type, targetId);
        notifyUnreadCount();
        return cleared;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        if (clearMessages(type, targetId)) {
            callback.onSuccess(true);
        } else {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean cleared = getRongIMClient().clearMessagesUnreadStatus(type, targetId);
        notifyUnreadCount();
        return cleared;
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        if (getRongIMClient().setConversationToTop(type, targetId, isTop)) {
            callback.onSuccess(true);
        } else {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (getRongIMClient().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(getRongIMClient().getConversationNotificationStatus(type, targetId));
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        if (getRongIMClient().getCurrentUserId() == null) {
            callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
        } else {
            getRongIMClient().setConversationNotificationStatus(type, targetId, status);
            callback.onSuccess(status);
        }
    }

    /** Sends with the current user's info attached when setMessageAttachedUserInfo(true). */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
        if (messageAttachedUserInfo && content.getUserInfo() == null) {
            content.setUserInfo(currentUserInfo);
        }
        return getRongIMClient().sendMessage(type, targetId, content, pushContent, pushData, callback);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. (ConversationActivity). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId,
                                  String title) {
        if (type == Conversation.ConversationType.PRIVATE && !TextUtils.isEmpty(title)) {
            getRongIMClient().refreshUserInfoCache(new UserInfo(targetId, title, null));
        }
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId);
        if (!TextUtils.isEmpty(title)) {
            uri.appendQueryParameter("title", title);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
