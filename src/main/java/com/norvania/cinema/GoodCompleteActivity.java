/*
 * Shows a completion screen whose toolbar has only a back control and a "完成" label; tapping
 * back_fl finishes the activity.
 */
package com.norvania.cinema;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GoodCompleteActivity extends BaseActivity implements View.OnClickListener {

    protected Toolbar good_complete_toolbar;

    private TextView main_title, top_right_tv;
    private RelativeLayout rl_open_side;
    private FrameLayout back_fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_complete);
        init();
        /***绑定toolbar到Activity上**/
        setSupportActionBar(good_complete_toolbar);
        // Only back_fl is registered. top_right_tv is shown with text but has no click listener
        // here.
        back_fl.setOnClickListener(this);
    }

    private void init() {
        good_complete_toolbar = (Toolbar) findViewById(R.id.good_complete_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("");
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        // rl_open_side is hidden, so back_fl is the visible back control on this screen.
        rl_open_side.setVisibility(View.INVISIBLE);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.VISIBLE);
        top_right_tv = (TextView) findViewById(R.id.top_right_tv);
        top_right_tv.setVisibility(View.VISIBLE);
        top_right_tv.setText("完成");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back_fl is the only view registered with this listener.
            case R.id.back_fl:
                finish();
                break;
            default:
                break;
        }

    }


}
