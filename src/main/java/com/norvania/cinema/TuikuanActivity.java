/*
 * Collects a refund reason for an order and submits the refund request. The amount shown comes
 * straight from the "ordermoney" extra. Choosing one of five radio buttons sets reason to 1
 * through 5, and the submit button sends the request only once a reason is chosen. tuipiao posts
 * the "ordercode" extra with the reason. On success it broadcasts "action.refreshorder" before
 * finishing; otherwise it stays open and shows a toast.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONObject;

/**
* @ClassName: TuikuanActivity
* @Description: 退款
 */
public class TuikuanActivity extends BaseActivity {
    private RadioGroup radiogroup_refund;
    private RadioButton reason_one,reason_two,reason_three,reason_four,reason_five;
    private RelativeLayout rl_tuikuan_back, rl_waytwo;
    private TextView tv_tuikuan_money;
    private Button btn_tuipiao;
    private ImageView tuikuan_two;
    private Boolean wayone = true;
    /**
     * -1 means no reason picked yet; the submit button refuses any value that is not above 0.
     */
    private int reason=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuan);
        init();
        rl_tuikuan_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_tuipiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reason>0){
                    tuipiao();
                }else{
                    Toast.makeText(TuikuanActivity.this,"请选择退票理由",Toast.LENGTH_SHORT).show();
                }
            }
        });
        radiogroup_refund.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId is matched against each button's id. A checkedId that matches none,
                // such as -1 when the group is cleared, leaves the last reason in place.
                if(checkedId==reason_one.getId()){
                    reason=1;
                }else if(checkedId==reason_two.getId()){
                    reason=2;
                }else if(checkedId==reason_three.getId()){
                    reason=3;
                }else if(checkedId==reason_four.getId()){
                    reason=4;
                }else if(checkedId==reason_five.getId()){
                    reason=5;
                }
            }
        });
    }

    private void tuipiao() {
        // Both callbacks dismiss this dialog first, before the response body is inspected.
        LoadDialog.show(TuikuanActivity.this);
        // The reason goes in as the int from 1 to 5 set by the radio listener, next to the order
        // code passed in by the caller.
        Map<String,String> params= ParserConfig.getRefundParams(getIntent().getStringExtra("ordercode"),reason);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getRefund(), "refund",params, new VolleyInterface(getApplicationContext()) {

            @Override
            public void onMySuccess(String result) {
                LoadDialog.dismiss(TuikuanActivity.this);
                try {
                    JSONObject jo = new JSONObject(result);
                    // code 0 means the refund was accepted. The broadcast lets any receiver
                    // registered for "action.refreshorder" react before this screen closes.
                    if (jo.getInt("code")==0) {
                        Toast.makeText(TuikuanActivity.this, "申请退票成功", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        intent.setAction("action.refreshorder");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // On a non-zero code, result 0 shows that refunds are refused less than an
                        // hour before the showing, and result 1 shows a server-fault message. Any
                        // other result value shows nothing, and the screen stays open.
                        if(jo.getInt("result")==0){
                            Toast.makeText(TuikuanActivity.this, "该场次距离放映时间不足一小时，不支持退票", Toast.LENGTH_SHORT).show();
                        }else if(jo.getInt("result")==1){
                            Toast.makeText(TuikuanActivity.this, "服务器异常，请联系客服", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    // Reached when the body is not JSON, lacks "code", or lacks "result" on the
                    // non-zero path; the user then sees the generic retry toast.
                    e.printStackTrace();
                    Toast.makeText(TuikuanActivity.this, "申请退票失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                LoadDialog.dismiss(TuikuanActivity.this);
                Toast.makeText(TuikuanActivity.this, "申请退票失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void init() {
        rl_tuikuan_back = (RelativeLayout) findViewById(R.id.rl_tuikuan_back);
        rl_waytwo = (RelativeLayout) findViewById(R.id.rl_waytwo);
        btn_tuipiao = (Button) findViewById(R.id.btn_tuipiao);
        tv_tuikuan_money = (TextView) findViewById(R.id.tv_tuikuan_money);
        tuikuan_two = (ImageView) findViewById(R.id.tuikuan_two);
        // The amount is shown exactly as passed in, with no formatting or currency handling.
        tv_tuikuan_money.setText(getIntent().getStringExtra("ordermoney"));
        radiogroup_refund=(RadioGroup) findViewById(R.id.radiogroup_refund);
        reason_one=(RadioButton) findViewById(R.id.reason_one);
        reason_two=(RadioButton) findViewById(R.id.reason_two);
        reason_three=(RadioButton) findViewById(R.id.reason_three);
        reason_four=(RadioButton) findViewById(R.id.reason_four);
        reason_five=(RadioButton) findViewById(R.id.reason_five);
    }
}
