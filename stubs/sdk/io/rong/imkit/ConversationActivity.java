// Stand-in for RongCloud IMKit 2.x's conversation screen (rong://<package>/conversation/<type>?targetId=..); a private
// one has a settings entry that opens rong://<package>/conversationsetting/private?targetId=.. (extra TargetId).
package io.rong.imkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.cinema.R;

import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.TextMessage;

public class ConversationActivity extends Activity {
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<String> adapter;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_conversation);
        Uri uri = getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        if (TextUtils.isEmpty(title)) {
            Conversation conversation = RongIM.getInstance().getConversation(type, targetId);
            title = conversation != null ? conversation.getConversationTitle() : targetId;
        }
        ((TextView) findViewById(R.id.rc_title)).setText(title);
        if (type == Conversation.ConversationType.PRIVATE) {
            View setting = findViewById(R.id.rc_setting);
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("rong://" + getPackageName() + "/conversationsetting/private").buildUpon()
                            .appendQueryParameter("targetId", targetId).build();
                    startActivity(new Intent(Intent.ACTION_VIEW, uri).putExtra("TargetId", targetId));
                }
            });
        }

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.rc_list)).setAdapter(adapter);
        editText = findViewById(R.id.rc_edit_text);
        findViewById(R.id.rc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                RongIM.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                editText.setText("");
                                refresh();
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                Toast.makeText(ConversationActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
        // The list is rebuilt only on resume and after one's own send succeeds. Messages that
        // arrive while the screen is open show up only on the next resume, unlike the kit's live
        // conversation view.
        refresh();
    }

    private void refresh() {
        String me = RongIM.getInstance().getRongIMClient().getCurrentUserId();
        adapter.clear();
        for (Message message : RongIM.getInstance().getRongIMClient().getMessages(type, targetId)) {
            String sender = message.getSenderUserId();
            if (sender.equals(me)) {
                sender = "我";
            } else if (message.getContent().getUserInfo() != null) {
                sender = message.getContent().getUserInfo().getName();
            }
            adapter.add(sender + "：" + textOf(message.getContent()));
        }
    }

    /** The text a message shows in lists. */
    public static String textOf(MessageContent content) {
        if (content instanceof ContactNotificationMessage) {
            return ((ContactNotificationMessage) content).getMessage();
        }
        // Only text and contact-notification messages show their text. Every other content shows a
        // fixed placeholder, where the kit has a view for each message type.
        return content instanceof TextMessage ? ((TextMessage) content).getContent() : "[消息]";
    }
}
