// Stand-in for RongCloud IMLib 2.x io.rong.message.ContactNotificationMessage: a contact notice (a friend request)
// with the sender's message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
    private String message;

    private ContactNotificationMessage(String message) {
        this.message = message;
    }

    /** Only the message is kept: the sender is the conversation's target. */
    public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId,
                                                    String message) {
        return new ContactNotificationMessage(message);
    }

    public String getMessage() {
        return message;
    }
}
