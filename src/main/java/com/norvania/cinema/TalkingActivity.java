/*
 * Lets a signed-in user rate and comment on either a film or a merchant, then reports back to the
 * calling screen through the activity result. init picks the mode once from the "filmid" extra.
 * The rating bar turns the star value into an integer score and a label. The submit button checks
 * the text length, then sends the score and trimmed text through commit for films or addComment
 * for merchants. Both network paths show a loading dialog, dismiss it on every outcome, and finish
 * with RESULT_OK only when the server reports success; the back arrow and back key finish with
 * RESULT_CANCELED.
 */
package com.norvania.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.AlertDialog;

import io.rong.app.server.widget.LoadDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: TalkingActivity
* @Description: 评论
 */
public class TalkingActivity extends BaseActivity {
    protected Toolbar talking_toolbar;
    private TextView main_title,talkType;//标题
    private ImageView open_side;//侧拉返回
    private RelativeLayout rl_open_side,rl_area;//侧拉按钮 区域
    private FrameLayout back_fl;//返回
    private EditText et_talking;
    private Button btn_talking;//评论按钮
    private RatingBar ratingBar;
    private ACache mCache;
    /**
     * Sent as the score when the user never moves the bar. It changes only when the rating
     * listener meets one of its listed values, and then always holds a whole number from 0 to 5.
     */
    private int score = 3;
    /**
     * Boxed flag set in init from the "filmid" extra. Every listener below unboxes it, so init has
     * to run before any of them can fire; onCreate calls init before registering them.
     */
    private Boolean isFilm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talking);
        // commit and addComment read the stored "loginResult" object from mCache for the member
        // fields, so it must exist before any submit.
        mCache = ACache.get(this);
        // init runs before setSupportActionBar because init is where talking_toolbar gets
        // assigned.
        init();
        setSupportActionBar(talking_toolbar);
        rl_open_side.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_CANCELED tells the caller that nothing was posted.
                if(isFilm){
                    Intent it=new Intent(TalkingActivity.this,FilmDetailActivity.class);
                    setResult(RESULT_CANCELED,it);
                    finish();
                }else{
                    Intent it=new Intent(TalkingActivity.this,NewMContentActivity.class);
                    setResult(RESULT_CANCELED,it);
                    finish();
                }
            }
        });
        // Film mode groups each half star with the whole star below it, while merchant mode groups
        // it with the star above, but only for the label: score is always the truncated rating. At
        // 4.5, film mode shows the 4-star label and keeps score 4; merchant mode shows the 5-star
        // label but still sends 4.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(isFilm){
                    if(rating==5.0f){
                        score=(int)rating;
                        talkType.setText("鼎力推荐");
                    }else if(rating==4.0f||rating==4.5){
                        score=(int)rating;
                        talkType.setText("非常好看");
                    }else if(rating==3.0f||rating==3.5){
                        score=(int)rating;
                        talkType.setText("一般般喽");
                    }else if(rating==2.0f||rating==2.5){
                        score=(int)rating;
                        talkType.setText("差强人意");
                    }else if(rating==1.0f||rating==1.5){
                        score=(int)rating;
                        talkType.setText("年度烂片");
                    }else if(rating==0f||rating==0.5){
                        score=(int)rating;
                        talkType.setText("无话可说");
                    }
                }else{
                    if(rating==5.0f||rating==4.5){
                        score=(int)rating;
                        talkType.setText("鼎力推荐");
                    }else if(rating==4.0f||rating==3.5){
                        score=(int)rating;
                        talkType.setText("下次还来");
                    }else if(rating==3.0f||rating==2.5){
                        score=(int)rating;
                        talkType.setText("一般般喽");
                    }else if(rating==2.0f||rating==1.5){
                        score=(int)rating;
                        talkType.setText("差强人意");
                    }else if(rating==1.0f||rating==0.5){
                        score=(int)rating;
                        talkType.setText("不推荐");
                    }else if(rating==0f){
                        score=(int)rating;
                        talkType.setText("不推荐");
                    }
                }

            }
        });
        btn_talking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length counts the raw text, spaces included, while the text that is sent is
                // trimmed. Under 5 characters only the alert opens; its confirm handler is empty,
                // so the dialog closes and nothing is sent.
                if (et_talking.getText().toString().length()<5) {
                    new AlertDialog(TalkingActivity.this).builder().setTitle("系统提示").setMsg("请至少评论5个字")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }else{
                    // The mode picks the endpoint: film comments go out with the film id and
                    // memberId, merchant comments with merchantId and memberCode.
                    if(isFilm){
                        commit();
                    }else{
                        addComment();
                    }
                }

            }
        });
    }
    private void commit(){
        // Shown before the try so that every exit below can dismiss it: success, server error, or
        // an exception thrown while building the request.
        LoadDialog.show(this);
        try {
            // JSONObject.getString throws when memberId is absent from the cached login result.
            // Any exception here lands in the catch, which dismisses the dialog and shows the
            // failure toast.
            Map<String, String> params= ParserConfig.getAddFilmCommentParams(getIntent().getStringExtra("filmid"),mCache.getAsJSONObject("loginResult").getString("memberId"),et_talking.getText().toString().trim(),score+"");
            VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getAddFilmComment(), "add film comment",params,new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(TalkingActivity.this);
                    // The film endpoint's body is read as a bare integer, where 0 means stored.
                    // Any other number keeps the screen open with the text intact so the user can
                    // send again.
                    if(Integer.parseInt(result)==0){
                        Toast.makeText(TalkingActivity.this,"评论上传成功",Toast.LENGTH_SHORT).show();
                        Intent it=new Intent(TalkingActivity.this,FilmDetailActivity.class);
                        // RESULT_OK tells the caller that a comment was posted.
                        setResult(RESULT_OK,it);
                        finish();
                    }else{
                        Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    LoadDialog.dismiss(TalkingActivity.this);
                    Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadDialog.dismiss(TalkingActivity.this);
            Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    }
    private void addComment(){
        LoadDialog.show(this);
        try {
            // Same flow as commit, but with the merchant id and the memberCode from the cached
            // login.
            Map<String,String> params=ParserConfig.getaddMerchantComment(getIntent().getStringExtra("merchantId"),mCache.getAsJSONObject("loginResult").getString("memberCode"),et_talking.getText().toString().trim(),score+"");
            VolleyRequest.RequestPost(getApplicationContext(),MyApplication.getAddMerchantComment(),"add film comment",params,new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(TalkingActivity.this);
                    try {
                        // Unlike the film endpoint, this body is a JSON object whose "code"
                        // decides success. A body that fails to parse or lacks "code" is only
                        // logged: the dialog is already gone and no toast appears.
                        JSONObject jo = new JSONObject(result);
                        if(jo.getInt("code")==0){
                            Toast.makeText(TalkingActivity.this,"评论上传成功",Toast.LENGTH_SHORT).show();

                            Intent it=new Intent(TalkingActivity.this,NewMContentActivity.class);
                            setResult(RESULT_OK,it);
                            finish();
                        }else{
                            Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    LoadDialog.dismiss(TalkingActivity.this);
                    Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadDialog.dismiss(TalkingActivity.this);
            Toast.makeText(TalkingActivity.this,"评论上传失败,请重新上传",Toast.LENGTH_SHORT).show();
        }
    }
    private void init(){
        talking_toolbar=(Toolbar) findViewById(R.id.talking_toolbar);
        main_title=(TextView) findViewById(R.id.main_title);
        main_title.setText("评论");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        rl_open_side=(RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area=(RelativeLayout) findViewById(R.id.rl_area);
        rl_area.setVisibility(View.GONE);
        back_fl=(FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.INVISIBLE);
        et_talking=(EditText) findViewById(R.id.et_talking);
        btn_talking=(Button) findViewById(R.id.btn_talking);
        ratingBar=(RatingBar) findViewById(R.id.talkStar);
        talkType=(TextView) findViewById(R.id.talkType);
        // TextUtils.isEmpty treats a missing extra (null) the same as an empty one, so either case
        // falls back to merchant mode.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("filmid"))){
            isFilm=true;
        }else{
            isFilm=false;
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean  result;
        // Returning true consumes the back key, so the default back handling does not run in
        // addition to the finish done here.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isFilm){
                Intent it=new Intent(TalkingActivity.this,FilmDetailActivity.class);
                setResult(RESULT_CANCELED,it);
                finish();
            }else{
                Intent it=new Intent(TalkingActivity.this,NewMContentActivity.class);
                setResult(RESULT_CANCELED,it);
                finish();
            }
            result = true;
        }else{
            result  = super.onKeyDown(keyCode, event);  //继续对其它事件进行处理
        }

        return result;
    }
}
