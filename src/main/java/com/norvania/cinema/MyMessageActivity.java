/*
 * Shows a message centre screen with three message rows and a back control in the toolbar.
 * onCreate runs init to find the views, then registers the activity itself as the click listener
 * for the three rows and for rl_open_side. onClick routes by view id: the system row opens
 * MessagesActivity, and rl_open_side closes the screen.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener{

    protected Toolbar mymessage_toolbar;
    private TextView main_title;
    private ImageView open_side;
    private FrameLayout back_fl;
    private RelativeLayout rl_open_side;
    private RelativeLayout rl_area;
    /**
     * The three message rows share the activity as their single click listener.
     */
    private LinearLayout ll_system_message,ll_good_message,ll_comment_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        init();
        setSupportActionBar(mymessage_toolbar);

        ll_system_message.setOnClickListener(this);
        ll_good_message.setOnClickListener(this);
        ll_comment_message.setOnClickListener(this);

        rl_open_side.setOnClickListener(this);
    }

    private void init(){
        mymessage_toolbar= (Toolbar) findViewById(R.id.mymessage_toolbar);
        main_title= (TextView) findViewById(R.id.main_title);
        main_title.setText("消息中心");
        open_side= (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side= (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area= (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl= (FrameLayout) findViewById(R.id.back_fl);
        // back_fl is made invisible rather than gone, so it still takes up its space in the
        // toolbar layout.
        back_fl.setVisibility(View.INVISIBLE);

        ll_system_message= (LinearLayout) findViewById(R.id.ll_system_message);
        ll_good_message= (LinearLayout) findViewById(R.id.ll_good_message);
        ll_comment_message= (LinearLayout) findViewById(R.id.ll_comment_message);

    }

    /**
     * The good and comment rows are registered as well but match no case here, so a tap on either
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_system_message:
                Intent it=new Intent(MyMessageActivity.this,MessagesActivity.class);
                startActivity(it);
                break;
            case R.id.rl_open_side:
                finish();
                break;
        }
    }

    /**
     * Both lifecycle overrides only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
