// Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.Message: one stored message of a conversation.
package io.rong.imlib.model;

public class Message {
    private int messageId;
    private String senderUserId;
    private MessageContent content;

    public Message(int messageId, String senderUserId, MessageContent content) {
        this.messageId = messageId;
        this.senderUserId = senderUserId;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }
}
