package io.rong.app.message;

import io.rong.imlib.model.MessageContent;

/**
 * Tells a user that their friend request was agreed; friendId is the user told, message the
 * answer ("agree").
 */
public class AgreedFriendRequestMessage extends MessageContent {

    private String friendId;
    private String message;

    public AgreedFriendRequestMessage(String friendId, String message) {
        this.friendId = friendId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
