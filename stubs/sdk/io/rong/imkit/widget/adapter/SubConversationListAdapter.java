// Stand-in for RongCloud IMKit 2.x io.rong.imkit.widget.adapter.SubConversationListAdapter: conversation rows.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.ConversationActivity;
import io.rong.imlib.model.Conversation;

public class SubConversationListAdapter extends BaseAdapter {
    private final List<Conversation> conversations = new ArrayList<>();

    public SubConversationListAdapter(Context context) {
    }

    public void setConversations(List<Conversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Title with the unread count, then the latest message. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        Conversation conversation = getItem(position);
        int unread = conversation.getUnreadMessageCount();
        ((TextView) view.findViewById(android.R.id.text1)).setText(unread > 0
                ? conversation.getConversationTitle() + " (" + unread + ")" : conversation.getConversationTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(conversation.getLatestMessage() == null
                ? "" : ConversationActivity.textOf(conversation.getLatestMessage()));
        return view;
    }
}
