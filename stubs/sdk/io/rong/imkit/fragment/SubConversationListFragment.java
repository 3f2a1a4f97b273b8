// Stand-in for RongCloud IMKit 2.x io.rong.imkit.fragment.SubConversationListFragment: one type's conversations.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.SubConversationListAdapter;
import io.rong.imlib.model.Conversation;

public class SubConversationListFragment extends Fragment {
    private SubConversationListAdapter adapter;

    public void setAdapter(SubConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = adapter.getItem(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), conversation.getConversationTitle());
            }
        });
        return listView;
    }

    /** Reloads the conversations of the type named by the host's data URI ("type"), or all. */
    @Override
    public void onResume() {
        super.onResume();
        Uri data = getActivity().getIntent().getData();
        String type = data == null ? null : data.getQueryParameter("type");
        Conversation.ConversationType[] types = {};
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                types = new Conversation.ConversationType[]{t};
            }
        }
        adapter.setConversations(RongIM.getInstance().getRongIMClient().getConversationList(types));
    }
}
