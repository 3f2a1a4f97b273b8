// Stand-in for RongCloud IMLib 2.x io.rong.message.ContactNotificationMessage: a friend-request notice body.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
}
