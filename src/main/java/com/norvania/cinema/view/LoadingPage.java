/*
 * A layout with three states: a loading overlay with LoadDialog, a tap-to-retry disconnect panel,
 * or nothing. Taps on the retry panel go to a reloadingListener. Only the two-argument constructor
 * inflates gif_loading and binds the child views. It also schedules the loading state one second
 * later, unless a result state has been set by then.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

import io.rong.app.server.widget.LoadDialog;

/**
 *  自定义loading页面
 */

public class LoadingPage extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_disconnect_tab1;
    private TextView tv_loading_word;
    private GifView gif_tab1;
    private RelativeLayout fl_tab1_disconnect;
    private RelativeLayout rl_disconnect;
    private reloadingListener listener=null;
    /**
     * 3 marks that no state has been chosen yet; showPageView stores 0, 1 or 2 here.
     */
    private int pageState=3;

    public LoadingPage(Context context) {
        super(context);
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gif_loading, this);
        iv_disconnect_tab1 = (ImageView) findViewById(R.id.iv_disconnect_tab1);
        tv_loading_word = (TextView) findViewById(R.id.tv_loading_word);
        gif_tab1 = (GifView) findViewById(R.id.gif_tab1);
        fl_tab1_disconnect = (RelativeLayout) findViewById(R.id.fl_tab1_disconnect);
        rl_disconnect = (RelativeLayout) findViewById(R.id.rl_disconnect);
        rl_disconnect.setOnClickListener(this);
        gif_tab1.setMovieResource(R.drawable.gload);

        //全局延迟1s加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If showPageView(1) or (2) ran within the first second, the delayed loading state
                // is skipped; a success at 400 ms, for example, means the overlay never shows.
                if (pageState==1||pageState==2)
                    return;
                else
                    showPageView(0);
            }
        },1000);
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingWord(String loadingWord){
        tv_loading_word.setText(loadingWord);
    }

    public void hideLoadingPage() {
        fl_tab1_disconnect.setVisibility(GONE);
        LoadDialog.dismiss(getContext());
    }

    /**
     * Any value other than 0, 1 or 2 is stored in pageState but changes no view.
     */
    public void showPageView(int pageView) {
        pageState=pageView;
        switch (pageView) {
            // 0为没点购票，Dialog加载动画
            case 0:
                fl_tab1_disconnect.setVisibility(VISIBLE);
                rl_disconnect.setVisibility(GONE);
                gif_tab1.setVisibility(GONE);
                LoadDialog.show(getContext());
                break;
            // 1为网络不好，点击刷新
            case 1:
                fl_tab1_disconnect.setVisibility(VISIBLE);
                rl_disconnect.setVisibility(VISIBLE);
                gif_tab1.setVisibility(GONE);
                // Dismisses the dialog that state 0 may have shown, leaving only the retry panel
                // visible.
                LoadDialog.dismiss(getContext());
                break;
            // 2为加载正常，return数据页面
            case 2:
                hideLoadingPage();
                break;
        }
    }

    /**
     * 设置加载监听
     */
    public void setOnLoadClickListener(reloadingListener lis){
        this.listener=lis;
    }

    /**
     * 接口回调 供自定义本次点击监听
     */
    public interface reloadingListener{
        void onItemClick();
    }

    @Override
    public void onClick(View v) {
        // Taps with no listener set do nothing.
        if (listener!=null){
            listener.onItemClick();
        }
    }
}
