/*
 * Hosts the IM library's sub-conversation list fragment with SubConversationListAdapterEx, and
 * sets the subtitle from the "type" query parameter of the launching Intent's data Uri.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.app.ui.adapter.SubConversationListAdapterEx;
import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.SubConversationListFragment;

public class SubConversationListActivity extends BaseActivity{
    private RelativeLayout rl_groupmsg_back;
    private TextView tv_subtitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list);
        rl_groupmsg_back = (RelativeLayout) findViewById(R.id.rl_groupmsg_back);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        // The back row only closes this activity.
        rl_groupmsg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SubConversationListFragment fragment = new SubConversationListFragment();
        // The adapter is set on the fragment before the transaction commits.
        fragment.setAdapter(new SubConversationListAdapterEx(RongContext.getInstance()));

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        // replace: a list restored with the screen's saved state gives way to this one.
        transaction.replace(R.id.rong_content, fragment);
        transaction.commit();



        Intent intent = getIntent();

        // The launching Intent must carry a data Uri; if getData() returned null this line would
        // throw a NullPointerException.
        String type = intent.getData().getQueryParameter("type");

        // No "type" parameter leaves the subtitle as the layout set it; an unlisted value, such as
        // "chatroom", gets the default string.
        if (type != null) {
            if (type.equals("group")) {
                tv_subtitle.setText(R.string.de_actionbar_sub_group);
            } else if (type.equals("private")) {
                tv_subtitle.setText(R.string.de_actionbar_sub_private);
            } else if (type.equals("discussion")) {
                tv_subtitle.setText(R.string.de_actionbar_sub_discussion);
            } else if (type.equals("system")) {
                tv_subtitle.setText(R.string.de_actionbar_sub_system);
            } else {
                tv_subtitle.setText(R.string.de_actionbar_sub_defult);
            }
        }

    }
}
