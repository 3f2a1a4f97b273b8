/*
 * Shows an about screen with the app's version name and starts the Baidu auto-update check, with
 * its own update UI, as the screen opens. init wires the shared toolbar layout: it hides the area
 * and back frame views and turns the side button into a back arrow that finishes the screen. The
 * callback passed to the update check does nothing when the check completes.
 */
package com.norvania.cinema;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.norvania.cinema.bean.UpdateInfo;

/**
* @ClassName: VandAActivity
* @Description: 关于
 */
public class VandAActivity extends BaseActivity {
    protected Toolbar vanda_toolbar;
    private TextView main_title,tv_version;//标题
    private RelativeLayout rl_open_side,rl_area;//侧拉按钮 区域
    private FrameLayout back_fl;
    private ImageView open_side;
    private UpdateInfo info;
    private ProgressDialog pBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vand_a);
        // init runs before setSupportActionBar because init assigns vanda_toolbar.
        init();
        setSupportActionBar(vanda_toolbar);
        // The SDK drives its own update dialog; MyUICheckUpdateCallback adds nothing once the
        // check completes.
        BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void init(){
        vanda_toolbar=(Toolbar) findViewById(R.id.vanda_toolbar);
        main_title=(TextView) findViewById(R.id.main_title);
        main_title.setText("关于");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side=(RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area=(RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl=(FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        tv_version=(TextView) findViewById(R.id.tv_version);
        tv_version.setText("Ver " + getVersion());
    }
    /**
     * 获取当前客户端版本信息
     */
    private String getVersion() {
        // This fallback is returned when the package lookup fails; otherwise the manifest's
        // versionName is used.
        String version = "版本号未知";
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            // Flag 0 requests no optional package details, only the basic fields such as
            // versionName.
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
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

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {
        }
    }
}
