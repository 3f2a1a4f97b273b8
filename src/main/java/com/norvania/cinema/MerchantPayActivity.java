/*
 * Lets a member pay a merchant bill at a discount. The screen reads the merchant's discount from
 * the launching intent and recalculates the amount due as the user types. On a confirmed payment
 * it posts an order to the server. onCreate parses the discount and wires the listeners, and the
 * TextWatcher keeps total in step with the input and discount. The pay button hands total to
 * PayService.pay, and only a true result lets payOrder record the order and open PayOrderActivity
 * with the server's order data.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.dating.PayOrderActivity;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

import pay.PayService;

/**
 * 商户买单：extra "result" 为 getPosPayInfo 的原始返回 {code, result:{discount}}，discount 为实付比例（无则不打折）
 */
public class MerchantPayActivity extends BaseActivity {
    protected Toolbar merchantpay_toolbar;
    private TextView main_title, tv_mpay_name, tv_mpay_discount, tv_mpay_total, tv_mpay_state;
    private RelativeLayout rl_open_side;
    private ImageView open_side;
    private EditText et_mpay_amount;
    private Button btn_mpay;
    private ACache mCache;
    /**
     * Fraction of the entered amount that is actually charged. It stays ONE when the server gives
     * no discount, so total then equals the input.
     */
    private BigDecimal discount = BigDecimal.ONE;
    /**
     * Amount to charge, rounded to two places. The TextWatcher keeps it in sync, and both the pay
     * button and payOrder read it.
     */
    private BigDecimal total = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_pay);
        mCache = ACache.get(this);
        init();
        // Must follow init, because init is where merchantpay_toolbar is assigned.
        setSupportActionBar(merchantpay_toolbar);
        try {
            JSONObject jo = new JSONObject(getIntent().getStringExtra("result"));
            if (jo.getInt("code") == 0) {
                // A missing discount field defaults to "1". A value that is not a decimal number
                // throws and falls into the catch below, which disables payment.
                discount = new BigDecimal(jo.getJSONObject("result").optString("discount", "1"));
                if (discount.compareTo(BigDecimal.ONE) < 0) {
                    // Shown in tenths: discount 0.85 gives 8.5 and the label 享8.5折优惠. Discount 0.9
                    // gives 9.0, which stripTrailingZeros turns into 9.
                    tv_mpay_discount.setText("享" + discount.multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折优惠");
                } else {
                    tv_mpay_discount.setText("无折扣");
                }
            } else {
                // Any non-zero code blocks payment and leaves discount at ONE.
                btn_mpay.setEnabled(false);
                tv_mpay_state.setText("该商户暂不支持买单");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on a missing or malformed result, a missing result object or a non-numeric
            // discount.
            btn_mpay.setEnabled(false);
            tv_mpay_state.setText("连接服务器失败，请稍后再试");
        }
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_mpay_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Example: input 33.33 with discount 0.85 gives 28.3305, which rounds half-up
                    // to 28.33.
                    total = new BigDecimal(s.toString()).multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                } catch (Exception e) {
                    // Empty or partial input such as "" or "." fails to parse, so total drops to
                    // zero and the pay button refuses it.
                    total = BigDecimal.ZERO;
                }
                tv_mpay_total.setText("实付：" + total.toPlainString() + "元");
            }
        });
        btn_mpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: unparseable text leaves total at zero, and a zero
                // discount also yields zero.
                if (TextUtils.isEmpty(et_mpay_amount.getText().toString()) || total.signum() <= 0) {
                    Toast.makeText(MerchantPayActivity.this, "请输入消费金额", Toast.LENGTH_SHORT).show();
                } else if (PayService.pay(getIntent().getStringExtra("merchantName"), total.toPlainString())) {
                    payOrder();
                } else {
                    tv_mpay_state.setText("支付未完成，订单未支付");
                    Toast.makeText(MerchantPayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void init() {
        merchantpay_toolbar = (Toolbar) findViewById(R.id.merchantpay_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("买单");
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        tv_mpay_name = (TextView) findViewById(R.id.tv_mpay_name);
        tv_mpay_name.setText(getIntent().getStringExtra("merchantName"));
        et_mpay_amount = (EditText) findViewById(R.id.et_mpay_amount);
        tv_mpay_discount = (TextView) findViewById(R.id.tv_mpay_discount);
        tv_mpay_total = (TextView) findViewById(R.id.tv_mpay_total);
        tv_mpay_state = (TextView) findViewById(R.id.tv_mpay_state);
        btn_mpay = (Button) findViewById(R.id.btn_mpay);
    }

    /**
     * 支付完成后生成商户订单，再去买单结果页面
     */
    private void payOrder() {
        try {
            LoadDialog.show(this);
            // Any exception while building the parameters or sending the request goes to the outer
            // catch. That catch prints the trace and closes the dialog without showing a toast.
            Map<String, String> params = ParserConfig.getPayMerchantOrderParams(
                    mCache.getAsJSONObject("loginResult").getString("memberId"),
                    getIntent().getStringExtra("merchantId"), total.toPlainString());
            // Posts memberId, merchantId and the discounted total under the tag payMerchantOrder.
            // Both callbacks dismiss the loading dialog before anything else.
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getPayMerchantOrder(), "payMerchantOrder",
                    params, new VolleyInterface(getApplicationContext()) {
                        @Override
                        public void onMySuccess(String result) {
                            LoadDialog.dismiss(MerchantPayActivity.this);
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getInt("code") == 0) {
                                    JSONObject order = jo.getJSONObject("result");
                                    // The order screen shows the server's orderCode, price and
                                    // orderTime, not the local total.
                                    Intent it = new Intent(MerchantPayActivity.this, PayOrderActivity.class);
                                    it.putExtra("orderCode", order.getString("orderCode"));
                                    it.putExtra("price", order.getString("price"));
                                    it.putExtra("name", getIntent().getStringExtra("merchantName"));
                                    it.putExtra("orderTime", order.getString("orderTime"));
                                    startActivity(it);
                                    // Closing this screen keeps Back from returning to a bill that
                                    // has already been paid.
                                    finish();
                                } else {
                                    // A non-zero code means no order was created, and the user
                                    // stays on this screen.
                                    Toast.makeText(MerchantPayActivity.this, "支付失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MerchantPayActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            LoadDialog.dismiss(MerchantPayActivity.this);
                            Toast.makeText(MerchantPayActivity.this, "连接服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LoadDialog.dismiss(this);
        }
    }
}
