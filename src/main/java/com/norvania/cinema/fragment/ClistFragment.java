/*
 * Lists the chat conversations held by the RongIM client and opens a conversation when a row is
 * tapped. refresh() refills the shared clist and hands it to the adapter, and the click handler
 * reads rows back from clist by position, so the two must hold the same order. A refresh runs on
 * every resume and every time the fragment is unhidden.
 */
package com.norvania.cinema.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.cinema.AccompanyDetailActivity;
import com.norvania.cinema.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.SubConversationListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

/**
 * 会话列表：标题带未读数，下面是最后一条消息；好友申请通知打开申请人的资料页
 */
public class ClistFragment extends Fragment {

    private View view;
    private ListView lv_clist;
    private TextView tv_clist_empty;
    /**
     * Kept as the one list object shared with the adapter; refresh clears and refills it instead
     * of replacing it.
     */
    private List<Conversation> clist = new ArrayList<Conversation>();
    private SubConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_clist, container, false);
        lv_clist = (ListView) view.findViewById(R.id.lv_clist);
        tv_clist_empty = (TextView) view.findViewById(R.id.tv_clist_empty);
        adapter = new SubConversationListAdapter(getActivity());
        lv_clist.setAdapter(adapter);
        lv_clist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Indexes clist directly, which relies on the adapter showing the conversations in
                // clist order.
                Conversation c = clist.get(position);
                // A conversation whose latest message is a contact notification opens the other
                // member's detail page instead of a chat, with "issender" set to true.
                if (c.getLatestMessage() instanceof ContactNotificationMessage) {
                    Intent it = new Intent(getActivity(), AccompanyDetailActivity.class);
                    it.putExtra("memberid", c.getTargetId());
                    it.putExtra("issender", true);
                    startActivity(it);
                } else if (c.getConversationType() == Conversation.ConversationType.GROUP) {
                    RongIM.getInstance().startGroupChat(getActivity(), c.getTargetId(), c.getConversationTitle());
                } else {
                    RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), c.getConversationTitle());
                }
            }
        });
        return view;
    }

    /**
     * 重新读取会话列表
     */
    public void refresh() {
        clist.clear();
        // When the IM instance or its client is not ready, the list stays empty and the empty hint
        // is shown.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            clist.addAll(RongIM.getInstance().getRongIMClient().getConversationList());
        }
        adapter.setConversations(clist);
        tv_clist_empty.setVisibility(clist.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding through a fragment transaction does not call onResume, so the list is
        // also reloaded whenever the fragment becomes visible again.
        if (!hidden) {
            refresh();
        }
    }
}
