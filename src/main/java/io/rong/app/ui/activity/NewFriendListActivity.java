/*
 * Shows the new-friend list layout in onCreate and adds no data loading or other behavior.
 */
package io.rong.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.norvania.cinema.R;

public class NewFriendListActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_friend_list);
    }
}
