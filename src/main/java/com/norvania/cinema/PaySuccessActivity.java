/*
 * Shows a paid movie-ticket order using values read from the shared singleton map: seats, a pickup
 * code or QR image, film, price, cinema name and address. onCreate calls init first, which binds
 * the views and fills the text, then chooses between a retry link, a verify-code pair or a QR
 * code. Back in onCreate, it adds the seat labels, wires the buttons, and either offers a refund
 * or asks the server for a coupon, depending on the "fromOrder" flag. Leaving by the back key or
 * the left toolbar area also finishes earlier booking screens through their static instance
 * fields. A broadcast with action "action.refreshorder" closes this screen; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.norvania.cinema;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;
import com.norvania.cinema.widget.ShowDialogActivity;

import io.rong.app.server.widget.LoadDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付成功界面
 */
public class PaySuccessActivity extends BaseActivity {
    /**
     * Request code given to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult to finish the dial.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE = 2;
    private TextView ps_cinema_name, ps_cinema_name2, ps_cinema_address,
            ps_film_name, ps_film_time, ps_total_price;
    private LinearLayout ps_gallery, ll_verify, rl_auto_tip;
    private ImageView psuccess_tohere_iv, psuccess_phone_iv, open_side, top_right_iv,
            sweepIV, iv_tip_show;
    private TextView main_title, ps_order_code, ps_verify_code, ps_ordercode;
    protected Toolbar paysuccess_toolbar;
    private RelativeLayout rl_open_side, rl_area;
    private LinearLayout ll_film_title;
    private RelativeLayout rl_ticket_tip;
    /**
     * Set only in getData's couponType 1 branch, just before it is sent to the dialog activity.
     */
    private String merchantJson;
    private Button btn_pay_refund;

    /**
     * The map is fetched from the singleton when the activity is constructed. Values are read with
     * toString in many places, so any key used that way must be present, or a NullPointerException
     * follows.
     */
    HashMap<String, Object> map = XclSingleton.getInstance().mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        init();
        setSupportActionBar(paysuccess_toolbar);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshorder");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver is leaked or unregistered twice.
        registerReceiver(mRefreshBroadcastReceiver,intentFilter);

        // 展示座位
        String[] seat = map.get("seats").toString().split(",");
        // "seats" is a comma-separated string, and each piece becomes one label; for example
        // "A1,A2" gives two TextViews. The split runs before this try, so only errors while
        // building the labels reach the toast.
        try {

            for (int i = 0; i < seat.length; i++) {
                TextView view = new TextView(this);
                view.setText(seat[i]);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins here are in pixels, giving a 5 px gap to the right of each seat label.
                params.setMargins(0, 0, 5, 0);
                view.setLayoutParams(params);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.parseColor("#0a9bdc"));
                view.setTextSize(12);
                ps_gallery.addView(view);
            }
        } catch (Exception e) {
            Toast.makeText(PaySuccessActivity.this, "座位图出错", Toast.LENGTH_SHORT)
                    .show();
        }

        // Closes the whole booking flow. Each earlier screen whose static instance is non-null is
        // finished, then this one. onKeyDown repeats the same sequence for the back key.
        rl_open_side.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(FilmDetailActivity.instance!=null){
                    FilmDetailActivity.instance.finish();
                }
                if(CinemaListActivity.instance!=null){
                    CinemaListActivity.instance.finish();
                }
                if(BookingActivity.instance!=null){
                    BookingActivity.instance.finish();
                }
                if(SelectMovieSeatActivity.instance!=null){
                    SelectMovieSeatActivity.instance.finish();
                }
                PaySuccessActivity.this.finish();

            }
        });

        top_right_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shared tab index is set to 2 before MainActivity is started.
                MainActivityTab.tab = 2;
                PaySuccessActivity.this.startActivity(new Intent(
                        PaySuccessActivity.this, MainActivity.class));
            }
        });

        psuccess_tohere_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 导航到这里

                Intent it = new Intent(PaySuccessActivity.this,
                        TencentMapActivity.class);
                // Coordinates and the cinema name travel to the map screen as strings.
                it.putExtra("lat", map.get("lat").toString());
                it.putExtra("lng", map.get("lng").toString());
                it.putExtra("title", map.get("cinemaname").toString());
                startActivity(it);
            }
        });

        rl_ticket_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility decides the state: a shown tip is hidden with the "xia" arrow, and a
                // hidden one is shown with the "shang" arrow.
                if (rl_auto_tip.isShown()) {
                    iv_tip_show.setImageResource(R.drawable.xia);
                    rl_auto_tip.setVisibility(View.GONE);
                } else {
                    iv_tip_show.setImageResource(R.drawable.shang);
                    rl_auto_tip.setVisibility(View.VISIBLE);
                }

            }
        });

        // Boolean.parseBoolean returns true only for "true" in any case, so any other text counts
        // as false. Opened from an order, the refund button appears only when "refund" is also
        // true. Otherwise the coupon lookup runs instead.
        if(Boolean.parseBoolean(map.get("fromOrder").toString())){
            if(Boolean.parseBoolean(map.get("refund").toString())){
                btn_pay_refund.setVisibility(View.VISIBLE);
                btn_pay_refund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(PaySuccessActivity.this,
                                TuikuanActivity.class);
                        // The refund screen receives the order code and the order price as its
                        // amount.
                        it.putExtra("ordercode", map.get("ordercode").toString());
                        it.putExtra("ordermoney", map.get("price").toString());
                        startActivity(it);
                    }
                });
            }
        }else{
            getData(map.get("ordercode").toString());
        }
    }

    /**
     * Shows the loading dialog and posts the order code to the coupon endpoint. On success, code 0
     * with couponType 1 opens the dialog as coupon 3 with amount, logo, name and the JSON. Code 0
     * with any other type opens coupon 2 with the amount. A nonzero code or any parse error opens
     * coupon 2 with the order price.
     */
    private void getData(final String ordercode) {
        LoadDialog.show(PaySuccessActivity.this);
        Map<String, String> params = ParserConfig.getGetCouponByOrderParams(ordercode);

        VolleyRequest.RequestPost(getApplicationContext(),
                MyApplication.getGetCouponByOrder(), "get coupon by order", params,
                new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        // Dismissed before parsing, so the dialog closes whatever branch follows.
                        LoadDialog.dismiss(PaySuccessActivity.this);
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getInt("code") == 0) {
                                JSONObject jobject = jo.getJSONObject("result");
                                if (jobject.getInt("couponType") == 1) {
                                    // merchantJson holds the whole result object as a JSON string
                                    // and is passed on as "mp".
                                    merchantJson = jobject.toString();
                                    Intent i = new Intent(
                                            PaySuccessActivity.this,
                                            ShowDialogActivity.class);
                                    i.putExtra("coupon", 3);
                                    i.putExtra("value",
                                            jobject.getString("amount"));
                                    i.putExtra("image",
                                            jobject.getString("merchantLogo"));
                                    i.putExtra("name",
                                            jobject.getString("merchantName"));
                                    i.putExtra("mp", merchantJson);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(
                                            PaySuccessActivity.this,
                                            ShowDialogActivity.class);
                                    i.putExtra("coupon", 2);
                                    i.putExtra("value",
                                            jobject.getString("amount"));
                                    startActivity(i);
                                }
                            } else {
                                // Nonzero code: the dialog shows the order price. The + ""
                                // concatenation turns a missing value into the text "null" rather
                                // than throwing.
                                Intent i = new Intent(PaySuccessActivity.this,
                                        ShowDialogActivity.class);
                                i.putExtra("coupon", 2);
                                i.putExtra("value", map.get("price") + "");
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            // A missing key such as "result" or "amount" throws JSONException here
                            // and takes the same price fallback as a nonzero code.
                            e.printStackTrace();
                            Intent i = new Intent(PaySuccessActivity.this,
                                    ShowDialogActivity.class);
                            i.putExtra("coupon", 2);
                            i.putExtra("value", map.get("price") + "");
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network error the loading dialog is closed, and no coupon dialog or
                        // message follows.
                        LoadDialog.dismiss(PaySuccessActivity.this);

                    }
                });
    }

    /**
     * Binds every view, adjusts the toolbar, then chooses how the pickup code is shown and fills
     * the order text from the map. It must run before onCreate uses ps_gallery or the listener
     * targets.
     */
    private void init() {
        paysuccess_toolbar = (Toolbar) findViewById(R.id.paysuccess_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("订单详情");

        ll_film_title = (LinearLayout) findViewById(R.id.ll_film_title);
        ll_film_title.setVisibility(View.INVISIBLE);

        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);

        top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
        top_right_iv.setVisibility(View.VISIBLE);
        // The existing params are wrapped to keep their margins, and width and height are then
        // fixed at 44 by 34 dp, converted to pixels.
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                top_right_iv.getLayoutParams());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
        lp.height = UtilsTool.dip2px(PaySuccessActivity.this, 34);
        lp.width = UtilsTool.dip2px(PaySuccessActivity.this, 44);
        top_right_iv.setLayoutParams(lp);
        top_right_iv.setBackgroundDrawable(null);
        top_right_iv.setImageResource(R.drawable.selector_enter_m);

        psuccess_phone_iv = (ImageView) findViewById(R.id.psuccess_phone_iv);
        ps_ordercode = (TextView) findViewById(R.id.ps_ordercode);
        sweepIV = (ImageView) findViewById(R.id.sweepIV);
        psuccess_tohere_iv = (ImageView) findViewById(R.id.psuccess_tohere_iv);

        ps_order_code = (TextView) findViewById(R.id.ps_order_code);
        ps_verify_code = (TextView) findViewById(R.id.ps_verify_code);
        ps_film_name = (TextView) findViewById(R.id.ps_film_name);
        ps_film_time = (TextView) findViewById(R.id.ps_film_time);
        ps_total_price = (TextView) findViewById(R.id.ps_total_price);
        ps_cinema_name = (TextView) findViewById(R.id.ps_cinema_name);
        ps_cinema_name2 = (TextView) findViewById(R.id.ps_cinema_name2);
        ps_cinema_address = (TextView) findViewById(R.id.ps_cinema_address);
        ps_gallery = (LinearLayout) findViewById(R.id.ps_gallery);

        ll_verify = (LinearLayout) findViewById(R.id.ll_verify);
        iv_tip_show = (ImageView) findViewById(R.id.iv_tip_show);
        rl_auto_tip = (LinearLayout) findViewById(R.id.rl_auto_tip);
        rl_ticket_tip = (RelativeLayout) findViewById(R.id.rl_ticket_tip);

        btn_pay_refund = (Button) findViewById(R.id.btn_pay_refund);

        // Decision table. With ticketstatus "0" and printno empty or "0", a tappable retry text
        // appears and the QR is hidden. With system 2, verifyCode and printno go into the two code
        // fields. Otherwise printno is shown with its QR. For example, ticketstatus "1" with
        // system "2" gives the verify pair.
        try {
            if (map.get("ticketstatus").toString()
                    .equals(String.valueOf(0))) {
                // printno is checked before system, so in the retry case system is never parsed.
                if (TextUtils.isEmpty(map.get("printno").toString())
                        || (map.get("printno").toString()
                        .equals(String.valueOf(0)))) {
                    ps_order_code.setText("获取失败，点击获取");
                    ps_order_code.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping the retry text fetches the pickup code again. The listener
                            // stays attached even after a code is shown.
                            getTicketOrder(map.get("ordercode").toString());
                        }
                    });
                    sweepIV.setVisibility(View.GONE);
                } else if (Integer.parseInt(map.get("system").toString()) == 2) {
                    // 显示取票码和验证码
                    ps_order_code.setText(map.get("verifyCode").toString());
                    // The main code field gets verifyCode, while the verify field gets printno.
                    ps_verify_code.setText(map.get("printno").toString());
                    ll_verify.setVisibility(View.VISIBLE);
                    sweepIV.setVisibility(View.GONE);
                } else {
                    // 显示取票码和二维码
                    ps_order_code.setText(map.get("printno").toString());

                    // createBitmap may throw WriterException; the catch below takes it, and the
                    // two visibility lines after it are then skipped.
                    createBitmap(map.get("printno").toString());

                    ll_verify.setVisibility(View.GONE);
                    sweepIV.setVisibility(View.VISIBLE);
                }
            } else {
                if (Integer.parseInt(map.get("system").toString()) == 2) {
                    // 显示取票码和验证码
                    ps_order_code.setText(map.get("verifyCode").toString());
                    ps_verify_code.setText(map.get("printno").toString());
                    ll_verify.setVisibility(View.VISIBLE);
                    sweepIV.setVisibility(View.GONE);
                } else {
                    // 显示取票码和二维码
                    ps_order_code.setText(map.get("printno").toString());

                    // Same QR branch as above, reached for any ticketstatus other than "0" without
                    // checking printno.
                    createBitmap(map.get("printno").toString());

                    ll_verify.setVisibility(View.GONE);
                    sweepIV.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // 异常时
            e.printStackTrace();
        }



        // These lines run outside the try. Values joined with + tolerate a missing key, but
        // cinemaname and cinemaaddress use toString and need the key present.
        ps_film_name.setText("影片: " + map.get("filmname"));
        ps_film_time.setText(map.get("filmtime") + "  (" + map.get("screenname")
                + ")");
        ps_total_price.setText("总    价：" + map.get("price") + "元");
        ps_cinema_name.setText(map.get("cinemaname").toString());
        ps_cinema_name2.setText(map.get("cinemaname").toString());
        ps_cinema_address.setText(map.get("cinemaaddress").toString());
        ps_ordercode.setText("百看订单号：" + map.get("ordercode"));

        // Without the CALL_PHONE grant, the tap only asks for it, and dialing continues in
        // onRequestPermissionsResult. With the grant, ACTION_DIAL opens the dialer with the
        // "phone" number filled in.
        psuccess_phone_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ContextCompat
                        .checkSelfPermission(PaySuccessActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat
                            .requestPermissions(PaySuccessActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS_REQUEST_PHONE);

                } else {
                    String number = map.get("phone").toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + number);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE: {
                // An empty result array is treated like a denial and shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String number = map.get("phone").toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + number);
                    intent.setData(data);
                    startActivity(intent);
                } else {
                    Toast.makeText(PaySuccessActivity.this, "获取通话权限失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
            // The break follows the case block, so a granted or denied phone request never reaches
            // the default branch.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    /**
     * Back is consumed by returning true after finishing the earlier booking screens and this one;
     * every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(FilmDetailActivity.instance!=null){
                FilmDetailActivity.instance.finish();
            }
            if(CinemaListActivity.instance!=null){
                CinemaListActivity.instance.finish();
            }
            if(BookingActivity.instance!=null){
                BookingActivity.instance.finish();
            }
            if(SelectMovieSeatActivity.instance!=null){
                SelectMovieSeatActivity.instance.finish();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the pickup code for the order again. A printNo other than "0" replaces the retry
     * text and draws its QR. A "0" leaves the screen unchanged with no message.
     */
    private void getTicketOrder(final String orderCode) {
        LoadDialog.show(PaySuccessActivity.this);
        Map<String, String> params = ParserConfig
                .getTicketOrderByCodeParams(orderCode);

        VolleyRequest.RequestPost(getApplicationContext(),
                MyApplication.getGetTicketOrderByCode(), "getTicketOrderByCode",
                params, new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        LoadDialog.dismiss(PaySuccessActivity.this);
                        try {
                            JSONObject j = new JSONObject(result);
                            // This response keeps printNo at the top level, with no "code" or
                            // "result" wrapper as in getData's reply.
                            if (!j.getString("printNo").equals(
                                    String.valueOf(0))) {
                                ps_order_code.setText(j
                                        .getString("printNo"));
                                createBitmap(j.getString("printNo"));
                                sweepIV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PaySuccessActivity.this, "连接服务器失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Network failures close the loading dialog and show the same toast; the
                        // retry text stays tappable.
                        error.printStackTrace();
                        LoadDialog.dismiss(PaySuccessActivity.this);
                        Toast.makeText(PaySuccessActivity.this, "连接服务器失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Encodes the content as a QR code asking for 300 by 300, then sizes the bitmap from the
     * matrix the writer returns. Any WriterException goes to the caller. The finished image is
     * placed straight into sweepIV.
     */
    private void createBitmap(String content) throws WriterException{
        // 生成二维码图片
        Bitmap bm = null;
        BitMatrix mBitMatrix;
        MultiFormatWriter mWriter;
        int mWidth = 300;
        int mHeight = 300;

        mWriter = new MultiFormatWriter();
        mBitMatrix = mWriter.encode(content, BarcodeFormat.QR_CODE,
                mWidth, mHeight);

        int width = mBitMatrix.getWidth();
        int height = mBitMatrix.getHeight();
        int cenX = width / 2;
        int cenY = height / 2;
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: index = y * width + x. For example, x = 10, y = 2,
            // width 300 gives index 610.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become black and all others white, so the image has no transparent
                // pixels.
                if (mBitMatrix.get(x, y)) {
                    pixels[offset + x] = Color.BLACK;
                } else {
                    pixels[offset + x] = Color.WHITE;
                }
            }
        }

        bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array holds rows with no padding.
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        sweepIV.setImageBitmap(bm);
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 刷新订单
            if (action.equals("action.refreshorder")) {
                // Any "action.refreshorder" broadcast closes this screen.
                finish();
            }
        }
    };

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
        // Unregistered before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }
}
