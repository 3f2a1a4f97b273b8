/*
 * Shows a coupon prompt dialog whose text, background and extra views depend on the int "coupon"
 * extra, which counts as 1 when absent. onCreate binds the views through init and then wires the
 * two click handlers. It then fills the layout for one of the values 1 to 4. The action button
 * reads the same extra to pick which screen to open, then closes the dialog, and the cancel icon
 * only closes it. Any other value leaves the layout's default views, and the button then just
 * closes the dialog.
 */
package com.norvania.cinema.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.MyCouponActivity;
import com.norvania.cinema.MyQuanActivity;
import com.norvania.cinema.NewMContentActivity;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 预享/预赠优惠券弹框
 */
public class ShowDialogActivity extends Activity {
    /**
     * Filled by init from activity_show_dialog and null until it runs.
     */
    private ImageView cancel_sdialog_iv, iv_sdialog_bg;
    private Button btn_sdialog;
    private LinearLayout ll_sdialog_value;
    private TextView tv_sdialog_value, tv_sdialog_one, tv_sdialog_type, tv_sdialog_name, tv_sdialog_text;
    private RoundImageView riv_sdialog_logo;

    /**
     * Used only in the cinema coupon case (3) to load the logo image.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_dialog);
        // Must run before the listeners and branches below, since they dereference these fields.
        init();

        cancel_sdialog_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Routes by "coupon": 3 opens NewMContentActivity and passes the "mp" extra through, 2
        // opens MyCouponActivity, and 1 or 4 opens MyQuanActivity. Any other value opens nothing.
        btn_sdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 影院券提示
                if (getIntent().getIntExtra("coupon", 1) == 3) {
                    //goCinemaInfo
                    Intent it = new Intent(ShowDialogActivity.this, NewMContentActivity.class);
                    it.putExtra("mp", getIntent().getStringExtra("mp"));
                    startActivity(it);
                }
                //红包
                else if (getIntent().getIntExtra("coupon", 1) == 2) {
                    Intent intent = new Intent(ShowDialogActivity.this, MyCouponActivity.class);
                    startActivity(intent);
                }
                //优惠券
                else if ((getIntent().getIntExtra("coupon", 1) == 1) || (getIntent().getIntExtra("coupon", 1) == 4)) {
                    //goMyQuanActivity
                    Intent it = new Intent(ShowDialogActivity.this, MyQuanActivity.class);
                    startActivity(it);
                }
                // Runs after every branch, so the dialog closes whether or not another screen was
                // started.
                finish();
            }
        });

        // 优惠券提示
        if (getIntent().getIntExtra("coupon", 1) == 1) {
            // Case 1, also reached when no "coupon" extra is given, shows the "value" extra as it
            // is in the type label on the free-ticket background.
            tv_sdialog_one.setText("亲可以在“我的优惠券”");
            tv_sdialog_type.setText(getIntent().getStringExtra("value"));
            tv_sdialog_text.setVisibility(View.VISIBLE);
            iv_sdialog_bg.setImageResource(R.drawable.showdialog_free);
        }
        // 红包提示
        else if (getIntent().getIntExtra("coupon", 1) == 2) {
            tv_sdialog_one.setText("亲可以在“我的红包”");
            iv_sdialog_bg.setImageResource(R.drawable.showdialog_coupon);
            // Red packets show the amount in a separate value row and hide the type label used by
            // cases 1 and 4.
            ll_sdialog_value.setVisibility(View.VISIBLE);
            tv_sdialog_type.setVisibility(View.GONE);
            tv_sdialog_value.setText(getIntent().getStringExtra("value"));
        }
        // 影院券提示
        else if (getIntent().getIntExtra("coupon", 1) == 3) {
            // Case 3 repeats case 2's layout and adds the cinema name with a suffix and a round
            // logo.
            tv_sdialog_one.setText("亲可以在“我的红包”");
            iv_sdialog_bg.setImageResource(R.drawable.showdialog_coupon);
            ll_sdialog_value.setVisibility(View.VISIBLE);
            tv_sdialog_type.setVisibility(View.GONE);
            tv_sdialog_value.setText(getIntent().getStringExtra("value"));
            tv_sdialog_name.setVisibility(View.VISIBLE);
            tv_sdialog_name.setText(getIntent().getStringExtra("name") + "专属");
            riv_sdialog_logo.setVisibility(View.VISIBLE);
            // The logo is loaded from the URL in the "image" extra with the shared list display
            // options.
            imageLoader.displayImage(getIntent().getStringExtra("image"), riv_sdialog_logo, options);
        }
        else if (getIntent().getIntExtra("coupon", 1) == 4) {
            tv_sdialog_one.setText("亲可以在“我的优惠券”");
            // Case 4 matches case 1 but appends the currency unit, so a "value" of "10" shows as
            // "10元".
            tv_sdialog_type.setText(getIntent().getStringExtra("value") + "元");
            tv_sdialog_text.setVisibility(View.VISIBLE);
            iv_sdialog_bg.setImageResource(R.drawable.showdialog_free);
        }
    }


    /**
     * Binds every view by id and fetches the loader and options that case 3 needs.
     */
    private void init() {
        cancel_sdialog_iv = (ImageView) findViewById(R.id.cancel_sdialog_iv);
        iv_sdialog_bg = (ImageView) findViewById(R.id.iv_sdialog_bg);
        btn_sdialog = (Button) findViewById(R.id.btn_sdialog);
        ll_sdialog_value = (LinearLayout) findViewById(R.id.ll_sdialog_value);
        tv_sdialog_value = (TextView) findViewById(R.id.tv_sdialog_value);
        tv_sdialog_one = (TextView) findViewById(R.id.tv_sdialog_one);
        tv_sdialog_type = (TextView) findViewById(R.id.tv_sdialog_type);
        tv_sdialog_name = (TextView) findViewById(R.id.tv_sdialog_name);
        tv_sdialog_text = (TextView) findViewById(R.id.tv_sdialog_text);
        riv_sdialog_logo = (RoundImageView) findViewById(R.id.riv_sdialog_logo);

        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
    }
}
