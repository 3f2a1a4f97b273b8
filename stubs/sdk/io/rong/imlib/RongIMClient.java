// Stand-in for RongCloud IMLib 2.x io.rong.imlib.RongIMClient: an in-memory, process-wide message store.
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIMClient {
    private static RongIMClient instance;

    // Keyed by user id, then by conversation key (type:targetId).
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /**
     * Message lists are keyed by owner user id, then "/", then the conversation key. All of this
     * store lives only in memory for the process, unlike the SDK's on-device database.
     */
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private int lastMessageId;
    private String currentUserId;

    public static void init(Context context) {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * A token is "tk_" + user id. onTokenIncorrect comes on a worker thread, the others on the caller's.
     */
    public static RongIMClient connect(String token, final ConnectCallback callback) {
        // No server is contacted, and a rejected token also clears any current user.
        RongIMClient client = getInstance();
        if (token != null && token.startsWith("tk_")) {
            client.currentUserId = token.substring(3);
            callback.onSuccess(client.currentUserId);
        } else {
            client.currentUserId = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            }).start();
        }
        return client;
    }

    public void disconnect() {
        currentUserId = null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Derived only from whether a user is set, so CONNECTING is never returned.
     */
    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return currentUserId != null ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                : ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private Map<String, Conversation> conversationsOf(String userId) {
        Map<String, Conversation> map = conversations.get(userId);
        if (map == null) {
            map = new HashMap<>();
            conversations.put(userId, map);
        }
        return map;
    }

    private Conversation obtain(String owner, Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Conversation conversation = conversationsOf(owner).get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversationsOf(owner).put(key, conversation);
        }
        if (names.containsKey(key)) {
            conversation.setConversationTitle(names.get(key));
        }
        return conversation;
    }

    /** The current user's conversations of the given types (all when none), pinned first, then newest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<>();
        if (currentUserId == null) {
            return list;
        }
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        for (Conversation conversation : conversationsOf(currentUserId).values()) {
            if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return currentUserId == null ? null : conversationsOf(currentUserId).get(key(type, targetId));
    }

    /** The current user's messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = currentUserId == null ? null : messages.get(currentUserId + "/" + key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : getConversationList(types)) {
            count += conversation.getUnreadMessageCount();
        }
        return count;
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
        return conversation != null;
    }

    /**
     * Stores the message with the sender and delivers it to the other side: the target of a private
     * chat, or every other member of a group.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, SendMessageCallback callback) {
        // Unlike the SDK, which sends over the network and calls back later, delivery here happens
        // before the callback on the caller's thread. The not-connected error carries id -1.
        if (currentUserId == null) {
            if (callback != null) {
                callback.onError(-1, ErrorCode.NOT_CONNECTED);
            }
            return null;
        }
        if (content.getUserInfo() != null) {
            refreshUserInfoCache(content.getUserInfo());
        }
        long time = System.currentTimeMillis();
        Message message = add(currentUserId, currentUserId, type, targetId, content, time, false);
        if (type == Conversation.ConversationType.PRIVATE) {
            add(targetId, currentUserId, type, currentUserId, content, time, true);
        } else if (type == Conversation.ConversationType.GROUP && groupMembers.containsKey(targetId)) {
            for (String member : groupMembers.get(targetId)) {
                if (!member.equals(currentUserId)) {
                    add(member, currentUserId, type, targetId, content, time, true);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(message.getMessageId());
        }
        return message;
    }

    private Message add(String owner, String sender, Conversation.ConversationType type, String targetId,
                        MessageContent content, long time, boolean unread) {
        String key = key(type, targetId);
        Conversation conversation = obtain(owner, type, targetId);
        List<Message> list = messages.get(owner + "/" + key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(owner + "/" + key, list);
        }
        Message message = new Message(++lastMessageId, sender, content);
        list.add(message);
        conversation.setLatestMessage(content);
        conversation.setSentTime(time);
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        return message;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return currentUserId != null && conversationsOf(currentUserId).remove(key(type, targetId)) != null;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null) {
            return false;
        }
        messages.remove(currentUserId + "/" + key(type, targetId));
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null) {
            conversation.setLatestMessage(null);
            conversation.setUnreadMessageCount(0);
        }
        return true;
    }

    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop) {
        if (currentUserId == null) {
            return false;
        }
        obtain(currentUserId, type, targetId).setTop(isTop);
        return true;
    }

    public Conversation.ConversationNotificationStatus getConversationNotificationStatus(
            Conversation.ConversationType type, String targetId) {
        Conversation.ConversationNotificationStatus status =
                notificationStatus.get(currentUserId + "/" + key(type, targetId));
        return status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status;
    }

    /**
     * Only stored, and nothing in this stub reads it when delivering. The SDK uses it to silence
     * notifications.
     */
    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status) {
        notificationStatus.put(currentUserId + "/" + key(type, targetId), status);
    }

    /** Remembers a user's name as the title of private conversations with that user. */
    public void refreshUserInfoCache(UserInfo userInfo) {
        names.put(key(Conversation.ConversationType.PRIVATE, userInfo.getUserId()), userInfo.getName());
    }

    /**
     * Membership is kept only in this store, so only users in the same process receive group
     * messages. The SDK asks the server instead.
     */
    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        names.put(key(Conversation.ConversationType.GROUP, groupId), groupName);
        membersOf(groupId).add(currentUserId);
        callback.onSuccess();
    }

    /** The current user becomes a member of exactly these groups. */
    public void syncGroup(List<Group> groups, OperationCallback callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        for (Set<String> members : groupMembers.values()) {
            members.remove(currentUserId);
        }
        for (Group group : groups) {
            names.put(key(Conversation.ConversationType.GROUP, group.getId()), group.getName());
            membersOf(group.getId()).add(currentUserId);
        }
        callback.onSuccess();
    }

    /** The IM server's side, called by the backend in the same process: these users are members of the group. */
    public void createGroup(String groupId, String groupName, List<String> userIds) {
        names.put(key(Conversation.ConversationType.GROUP, groupId), groupName);
        membersOf(groupId).addAll(userIds);
    }

    /**
     * The IM server's side, called by the backend in the same process: a system message from one user to another,
     * in a SYSTEM conversation titled with the sender's name that the message carries.
     */
    public void publishSystemMessage(String fromUserId, String toUserId, MessageContent content) {
        names.put(key(Conversation.ConversationType.SYSTEM, fromUserId), content.getUserInfo().getName());
        add(toUserId, fromUserId, Conversation.ConversationType.SYSTEM, fromUserId, content,
                System.currentTimeMillis(), true);
    }

    private Set<String> membersOf(String groupId) {
        Set<String> members = groupMembers.get(groupId);
        if (members == null) {
            members = new HashSet<>();
            groupMembers.put(groupId, members);
        }
        return members;
    }

    /**
     * Only two codes exist in this stub, while the SDK's ErrorCode defines many more.
     */
    public enum ErrorCode {
        TOKEN_INCORRECT, NOT_CONNECTED
    }

    public interface ConnectionStatusListener {
        /**
         * Only three states here. The SDK also reports states such as network loss or being signed
         * in elsewhere, which never occur in this stub.
         */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }
}
