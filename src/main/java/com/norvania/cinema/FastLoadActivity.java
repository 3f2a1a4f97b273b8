/*
 * Screen shown after a third-party login, offering either a quick login or binding to an existing
 * account. init fills the greeting, nickname and avatar from the static fields of ThirdLoadBean,
 * so those must be set before this activity starts. Both buttons open BindActivity and differ only
 * in the boolean "hasaccount" extra: false for quick login and true for binding. The left-arrow
 * area just finishes the screen.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.bean.ThirdLoadBean;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * desription:第三方登录成功后跳转的界面，进行快速登录的操作
 */
public class FastLoadActivity extends BaseActivity implements View.OnClickListener {
    private TextView tload_way, tload_nick, main_title;
    private Button btn_load, btn_bind;
    private RoundImageView tload_head;
    protected Toolbar fastload_toolbar;
    /**
     * Set to the running activity in onCreate, and nothing in this class resets it.
     */
    public static FastLoadActivity instance = null;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    private RelativeLayout rl_open_side;

    private ImageView open_side;
    private FrameLayout back_fl;
    private RelativeLayout rl_area;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_load);
        instance = this;
        // init must run first because it assigns fastload_toolbar and the buttons used on the next
        // lines.
        init();
        setSupportActionBar(fastload_toolbar);
        btn_load.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        rl_open_side.setOnClickListener(this);
    }

    private void init() {
        fastload_toolbar = (Toolbar) findViewById(R.id.fastload_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("快速登录");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        // Parts of the shared title bar that this screen does not use are removed or hidden.
        back_fl.setVisibility(View.INVISIBLE);
        imageLoader = ImageLoader.getInstance();
        // The display options for the avatar are built from the default_portrait drawable.
        options = Options.getListOptions(R.drawable.default_portrait);
        tload_head = (RoundImageView) findViewById(R.id.tload_head);
        tload_way = (TextView) findViewById(R.id.tload_way);
        tload_nick = (TextView) findViewById(R.id.tload_nick);
        btn_load = (Button) findViewById(R.id.btn_load);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        // Platform 1 gets the QQ greeting and 2 gets the WeChat one. Any other value leaves
        // tload_way with the text from its layout.
        if (ThirdLoadBean.platform == 1) {
            tload_way.setText("亲爱的QQ用户");
        } else if (ThirdLoadBean.platform == 2) {
            tload_way.setText("亲爱的微信用户");
        }
        tload_nick.setText(ThirdLoadBean.nick);
        // Universal Image Loader loads the avatar asynchronously from the URL saved at login.
        imageLoader.displayImage(ThirdLoadBean.profile_image_url, tload_head, options);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_load:
                Intent intt = new Intent(FastLoadActivity.this, BindActivity.class);
                intt.putExtra("hasaccount", false);
                startActivity(intt);
                break;
            case R.id.btn_bind:
                Intent it = new Intent(FastLoadActivity.this, BindActivity.class);
                it.putExtra("hasaccount", true);
                startActivity(it);
                break;
            case R.id.rl_open_side:
                finish();
                break;
        }
    }
}
