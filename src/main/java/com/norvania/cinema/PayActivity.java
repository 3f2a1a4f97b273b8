/*
 * Pays for a ticket order whose seats are already locked. The order details come from the shared
 * XclSingleton map, and a countdown limits how long payment stays possible. The user may apply
 * ticket vouchers and a coupon first: voucher results set priceafter, coupon results set cut, and
 * showTotal combines them into total, which PayService.pay charges. On success, payOrder reports
 * the order and chosen codes to the server, writes the ticket details back into XclSingleton and
 * opens AutoTickefGifActivity. A timeout, whether at start or when the countdown ends, disables
 * the pay button.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.CountDownTimerUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.tool.XclSingleton;

import io.rong.app.server.widget.LoadDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pay.PayService;

/**
 * 支付订单：影票订单的信息来自XclSingleton，extra "currenttime" 为下单后已过的毫秒数
 */
public class PayActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell voucher results apart from coupon results.
     */
    private static final int REQUEST_QUAN = 1;
    private static final int REQUEST_COUPON = 2;
    protected Toolbar pay_toolbar;
    private TextView main_title, tv_pay_filmname, tv_pay_cinema, tv_pay_time, tv_pay_seat,
            tv_pay_price, tv_pay_lefttime, tv_pay_quan, tv_pay_coupon, tv_pay_total, tv_pay_state;
    private RelativeLayout rl_open_side, rl_pay_quan, rl_pay_coupon;
    private ImageView open_side;
    private Button btn_pay;
    /**
     * Shared map, read when the activity is constructed. SelectMovieSeatActivity.toPay fills the
     * keys read here, such as ordercode, prices, seat and cinemaId.
     */
    private HashMap<String, Object> map = XclSingleton.getInstance().mMap;
    private String ordercode;
    /**
     * Voucher codes come from ChooseQuanActivity and the coupon code from MyCouponActivity. Both
     * stay empty strings when nothing is chosen, and payOrder sends them as they are.
     */
    private String ticketCoupons = "";
    private String couponCode = "";
    /**
     * price is the order amount, and priceafter starts equal to it and becomes the
     * voucher-adjusted price. cut is the coupon reduction, zero by default, and total is what gets
     * charged.
     */
    private double price, priceafter, cut, total;
    private TimeCounter tc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        init();
        // init must run first, because it assigns pay_toolbar.
        setSupportActionBar(pay_toolbar);
        // 支付时限（分钟）减去下单后已过的时间
        long left = getIntent().getIntExtra("releaseTime", 15) * 60 * 1000L
                - getIntent().getLongExtra("currenttime", 0);
        // Example: releaseTime 15 and currenttime 120000 give 900000 - 120000 = 780000 ms, shown
        // as 13:00. Without a currenttime extra the full limit applies, and getIntExtra falls back
        // to 15 if releaseTime arrives as a String.
        if (left > 0) {
            tc = new TimeCounter(left, 1000);
            tc.start();
        } else {
            // tc stays null on this path, which is why onDestroy checks it.
            timeout();
        }
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_pay_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PayActivity.this, ChooseQuanActivity.class);
                // The seat count is the number of comma-separated names: "5排3座,5排4座" gives 2.
                it.putExtra("seats", String.valueOf(map.get("seat").toString().split(",").length));
                // The voucher picker is given the original price, not priceafter.
                it.putExtra("standardprice", String.valueOf(price));
                it.putExtra("cinemaId", (String) map.get("cinemaId"));
                it.putExtra("orderid", ordercode);
                startActivityForResult(it, REQUEST_QUAN);
            }
        });
        rl_pay_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PayActivity.this, MyCouponActivity.class);
                // The coupon picker is given the voucher-adjusted price as its base.
                it.putExtra("base", String.valueOf(priceafter));
                startActivityForResult(it, REQUEST_COUPON);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a true result from PayService.pay leads to payOrder. The amount is total as
                // text, for example "40.0" for the double 40.
                if (PayService.pay(ordercode, String.valueOf(total))) {
                    payOrder();
                } else {
                    tv_pay_state.setText("支付未完成，订单未支付");
                    Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void init() {
        pay_toolbar = (Toolbar) findViewById(R.id.pay_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("支付订单");
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        tv_pay_filmname = (TextView) findViewById(R.id.tv_pay_filmname);
        tv_pay_cinema = (TextView) findViewById(R.id.tv_pay_cinema);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_pay_seat = (TextView) findViewById(R.id.tv_pay_seat);
        tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
        tv_pay_lefttime = (TextView) findViewById(R.id.tv_pay_lefttime);
        rl_pay_quan = (RelativeLayout) findViewById(R.id.rl_pay_quan);
        tv_pay_quan = (TextView) findViewById(R.id.tv_pay_quan);
        rl_pay_coupon = (RelativeLayout) findViewById(R.id.rl_pay_coupon);
        tv_pay_coupon = (TextView) findViewById(R.id.tv_pay_coupon);
        tv_pay_total = (TextView) findViewById(R.id.tv_pay_total);
        tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
        btn_pay = (Button) findViewById(R.id.btn_pay);

        // These reads expect toPay to have filled ordercode and prices, and prices must parse as a
        // double.
        ordercode = map.get("ordercode").toString();
        price = Double.parseDouble(map.get("prices").toString());
        priceafter = price;
        tv_pay_filmname.setText("影片: " + map.get("filmname"));
        tv_pay_cinema.setText(map.get("cinemaname") + "");
        tv_pay_time.setText(map.get("playtime") + "  (" + map.get("screenname") + ")");
        tv_pay_seat.setText(map.get("seat") + "");
        tv_pay_price.setText("订单金额：" + price + "元");
        // The first total equals price, because cut starts at zero.
        showTotal();
    }

    private void showTotal() {
        // cut is taken from priceafter through UtilsTool.sub, and Math.max keeps total from going
        // below zero.
        total = Math.max(0, UtilsTool.sub(priceafter, cut));
        tv_pay_total.setText("实付：" + total + "元");
    }

    private void timeout() {
        tv_pay_lefttime.setText("订单已超时，请重新下单");
        // Blocks payment once the limit has passed. It is reached from onCreate and from the
        // countdown's onFinish.
        btn_pay.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the earlier choice. With RESULT_OK, data and its extras are
        // expected to be present.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_QUAN) {
            ticketCoupons = data.getStringExtra("couponcode");
            // A new voucher choice replaces priceafter, while an earlier coupon's cut stays and is
            // subtracted again in showTotal.
            priceafter = Double.parseDouble(data.getStringExtra("priceafter"));
            tv_pay_quan.setText("已选" + data.getStringExtra("quannum") + "张");
        } else if (requestCode == REQUEST_COUPON) {
            couponCode = data.getStringExtra("couponCode");
            cut = Double.parseDouble(data.getStringExtra("cut"));
            tv_pay_coupon.setText("-" + cut + "元");
        }
        // Recomputed after either result, so the total on screen matches the total that gets
        // charged.
        showTotal();
    }

    /**
     * 支付完成后通知服务器，再去出票页面
     */
    private void payOrder() {
        LoadDialog.show(this);
        // Sends the order code with the voucher and coupon codes, which are empty strings when
        // none were chosen.
        Map<String, String> params = ParserConfig.getPayTicketOrderParams(ordercode, ticketCoupons, couponCode);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getPayTicketOrder(), "payTicketOrder",
                params, new VolleyInterface(getApplicationContext()) {
                    @Override
                    public void onMySuccess(String result) {
                        LoadDialog.dismiss(PayActivity.this);
                        try {
                            if (new JSONObject(result).getInt("code") == 0) {
                                // These entries overwrite what the ticket screen reads. price
                                // records the amount actually charged, not the order price.
                                XclSingleton.getInstance().put("seats", map.get("seat"));
                                XclSingleton.getInstance().put("filmtime", map.get("playtime"));
                                XclSingleton.getInstance().put("cinemaaddress", map.get("address"));
                                XclSingleton.getInstance().put("price", String.valueOf(total));
                                // A blank printno and verifyCode, status "0", and false for
                                // fromOrder and refund overwrite values that an earlier ticket may
                                // have left in the shared map.
                                XclSingleton.getInstance().put("printno", "");
                                XclSingleton.getInstance().put("verifyCode", "");
                                XclSingleton.getInstance().put("ticketstatus", "0");
                                XclSingleton.getInstance().put("fromOrder", false);
                                XclSingleton.getInstance().put("refund", false);
                                startActivity(new Intent(PayActivity.this, AutoTickefGifActivity.class));
                                // finish keeps Back from returning to an order that has already
                                // been paid.
                                finish();
                            } else {
                                Toast.makeText(PayActivity.this, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PayActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LoadDialog.dismiss(PayActivity.this);
                        Toast.makeText(PayActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    class TimeCounter extends CountDownTimerUtil {
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated: 61999 ms gives 61 s, shown as 01:01.
            long s = millisUntilFinished / 1000;
            tv_pay_lefttime.setText(String.format("剩余支付时间 %02d:%02d", s / 60, s % 60));
        }

        @Override
        public void onFinish() {
            timeout();
        }
    }

    @Override
    protected void onDestroy() {
        // tc is null when the order had already timed out in onCreate.
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }
}
