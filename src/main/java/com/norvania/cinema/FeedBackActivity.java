/*
 * Feedback form where the user types a message and submits it for the logged-in member. The submit
 * button rejects text that is empty after trimming and shows a toast. Otherwise uploadFeedback
 * shows a loading dialog and posts the member id and the trimmed text. The back area sets the
 * shared MainActivityTab.tab index to 0 before finishing.
 */
package com.norvania.cinema;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.bean.MainActivityTab;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONException;

/**
 * desription:意见反馈的页面
 */
public class FeedBackActivity extends BaseActivity {
    private RelativeLayout rl_open_side, rl_area;
    private ImageView open_side;
    private FrameLayout back_fl;
    private TextView main_title;
    protected Toolbar feedback_toolbar;
    private Button btn_feedback;
    private ACache mCache;
    private SharedPreferences userInfo;

    private EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // The cache is opened before init and before any click can reach uploadFeedback, which
        // reads it.
        mCache = ACache.get(this);
        userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        init();
        setSupportActionBar(feedback_toolbar);
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivityTab.tab = 0;
                finish();
            }
        });

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text made only of whitespace also counts as empty, because it is trimmed before
                // the check.
                if (et_feedback.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "意见反馈内容不得为空", Toast.LENGTH_SHORT).show();
                } else {
                    uploadFeedback();
                }
            }
        });
    }

    private void uploadFeedback() {
        LoadDialog.show(this);
        try {
            // The member id comes from the "memberId" field of the cached "loginResult" JSON
            // object. If that field is missing, the JSONException handler below dismisses the
            // dialog and no request is sent.
            Map<String, String> params = ParserConfig.getFeedbackParams(mCache.getAsJSONObject("loginResult").getString("memberId"), et_feedback.getText().toString().trim());
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getFeedback(), "feedback", params, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(FeedBackActivity.this);
                    // The response body is parsed as a plain integer, and 0 means the upload
                    // succeeded. Any other number shows the retry toast and keeps the typed text
                    // so the user can submit again.
                    if (Integer.parseInt(result) == 0) {
                        Toast.makeText(FeedBackActivity.this, "意见反馈上传成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedBackActivity.this, "意见反馈上传失败,请重新上传", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    error.printStackTrace();
                    // The dialog is dismissed on error as well, so the submit button can be used
                    // again.
                    LoadDialog.dismiss(FeedBackActivity.this);
                    Toast.makeText(FeedBackActivity.this, "意见反馈上传失败,请重新上传", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LoadDialog.dismiss(this);
        }
    }

    private void init() {
        feedback_toolbar = (Toolbar) findViewById(R.id.feedback_toolbar);
        main_title = (TextView) findViewById(R.id.main_title);
        main_title.setText("意见反馈");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        // Parts of the shared title bar that this screen does not use are removed or hidden.
        rl_area.setVisibility(View.GONE);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
