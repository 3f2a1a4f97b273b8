/*
 * Report screen used inside a chat room: the user taps one of four reason rows and then the
 * complete button to send a report. Each reason row sets complaintType to a value from 0 to 3 and
 * shows only its own check image, so exactly one mark is visible after any pick. complaint posts
 * the reported membercode and objecttype from the intent, the cached "DEMO_USERID" and the type to
 * the chat complaint URL, with a loading dialog up until either callback answers. A response code
 * of 0 shows success and closes the screen. Any other code, a parse error or a network error shows
 * the failure toast and leaves the screen open.
 */
package com.norvania.cinema;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用来进行聊天的房间内进行举报
 */
public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_complaint_back, rl_complaint_complete, rl_one, rl_two, rl_three, rl_four;
    private ImageView iv_one, iv_two, iv_three, iv_four;
    private ACache mCache;
    private String membercode;
    private String objecttype;
    /**
     * -1 means no reason has been picked yet. The rows set 0 to 3, and later taps overwrite the
     * value, so the last pick wins.
     */
    int complaintType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        init();
        // Both extras are read once here and sent unchanged in the report. They are null if the
        // caller did not pass them.
        membercode = getIntent().getStringExtra("membercode");
        objecttype = getIntent().getStringExtra("objecttype");
        rl_complaint_back.setOnClickListener(this);
        rl_complaint_complete.setOnClickListener(this);
        rl_one.setOnClickListener(this);
        rl_two.setOnClickListener(this);
        rl_three.setOnClickListener(this);
        rl_four.setOnClickListener(this);
    }

    private void init() {
        mCache = ACache.get(this);
        rl_complaint_back = (RelativeLayout) findViewById(R.id.rl_complaint_back);
        rl_complaint_complete = (RelativeLayout) findViewById(R.id.rl_complaint_complete);
        rl_one = (RelativeLayout) findViewById(R.id.rl_one);
        rl_two = (RelativeLayout) findViewById(R.id.rl_two);
        rl_three = (RelativeLayout) findViewById(R.id.rl_three);
        rl_four = (RelativeLayout) findViewById(R.id.rl_four);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_complaint_back:
                finish();
                break;
            case R.id.rl_complaint_complete:
                // The request is sent only after a reason has been picked. While complaintType is
                // still -1, a tap on complete does nothing.
                if (complaintType >= 0) {
                    complaint();
                } else if (complaintType < 0) {

                }
                break;
            case R.id.rl_one:
                // Shows this row's mark and hides the other three, so the visible mark always
                // matches complaintType.
                complaintType = 0;
                iv_one.setVisibility(View.VISIBLE);
                iv_two.setVisibility(View.GONE);
                iv_three.setVisibility(View.GONE);
                iv_four.setVisibility(View.GONE);
                break;
            case R.id.rl_two:
                complaintType = 1;
                iv_one.setVisibility(View.GONE);
                iv_two.setVisibility(View.VISIBLE);
                iv_three.setVisibility(View.GONE);
                iv_four.setVisibility(View.GONE);
                break;
            case R.id.rl_three:
                complaintType = 2;
                iv_one.setVisibility(View.GONE);
                iv_two.setVisibility(View.GONE);
                iv_three.setVisibility(View.VISIBLE);
                iv_four.setVisibility(View.GONE);
                break;
            case R.id.rl_four:
                complaintType = 3;
                iv_one.setVisibility(View.GONE);
                iv_two.setVisibility(View.GONE);
                iv_three.setVisibility(View.GONE);
                iv_four.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*
    *进行举报的方法
    * */
    private void complaint() {
        LoadDialog.show(this);
        // complaintType + "" sends the type as a decimal string, for example "2" for the third
        // row. The reporting user comes from the cache entry "DEMO_USERID".
        Map<String, String> params = ParserConfig.getChat_complaintParams(membercode, mCache.getAsString("DEMO_USERID"), complaintType + "", objecttype);
        VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getChat_complaint(), "complaint", params, new VolleyInterface(getApplicationContext()) {
            @Override
            public void onMySuccess(String result) {
                // The dialog is dismissed first in both callbacks, so it never stays up after the
                // request ends.
                LoadDialog.dismiss(ComplaintActivity.this);
                try {
                    JSONObject object = new JSONObject(result);
                    // The response is read as a JSON object whose integer "code" of 0 means the
                    // report was accepted. A missing key or a non-JSON body lands in the catch and
                    // is shown as a failure.
                    if (object.getInt("code") == 0) {
                        Toast.makeText(ComplaintActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ComplaintActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ComplaintActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                LoadDialog.dismiss(ComplaintActivity.this);
                Toast.makeText(ComplaintActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
