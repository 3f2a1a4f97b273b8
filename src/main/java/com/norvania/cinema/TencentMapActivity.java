/*
 * Shows one place on a map screen, driven by the launching intent. The "title" extra fills the
 * toolbar title and also labels the place passed to MapView together with the "lat" and "lng"
 * extras. The arrow area on the left closes the screen.
 */
package com.norvania.cinema;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import map.MapView;

/**
 * 地图：显示 extra lat、lng 的位置，标题为 title
 */
public class TencentMapActivity extends BaseActivity {
    protected Toolbar map_toolbar;
    private TextView main_title;
    private RelativeLayout rl_open_side;
    private ImageView open_side;
    private MapView map_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_map);
        map_toolbar = (Toolbar) findViewById(R.id.map_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        // A missing "title" extra gives a null string here and in the setPlace call below.
        main_title.setText(getIntent().getStringExtra("title"));
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        map_view = (MapView) findViewById(R.id.map_view);
        // The coordinates are handed over as the raw strings from the intent; nothing here parses
        // or checks them.
        map_view.setPlace(getIntent().getStringExtra("title"), getIntent().getStringExtra("lat"),
                getIntent().getStringExtra("lng"));
        setSupportActionBar(map_toolbar);
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends this screen without setting a result.
                finish();
            }
        });
    }
}
