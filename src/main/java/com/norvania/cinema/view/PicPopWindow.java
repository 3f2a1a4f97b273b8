/*
 * A full-screen popup that pages through the given image list with a ViewPager. It starts at the
 * chosen index and shows a one-based position and the total count; the position updates as pages
 * are selected. The window is sized to the display, is focusable and touchable outside, and has a
 * translucent black background. showPopupWindow switches it between shown and dismissed.
 */
package com.norvania.cinema.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvania.cinema.R;
import com.norvania.cinema.adapter.Mypageradapter;

import java.util.List;

public class PicPopWindow extends PopupWindow {

    private View contentView;

    public PicPopWindow(final Activity ctx,final List<String> array, int item){
        //获取LayoutInflater实例
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.image2, null);

        final TextView firstNumTv = (TextView) contentView.findViewById(R.id.firstnum);
        TextView lastNumTv = (TextView) contentView.findViewById(R.id.lastnum);
        // item is zero-based, so item 0 of a 5-image list shows 1 and 5.
        firstNumTv.setText(""+(item+1));
        lastNumTv.setText(""+array.size());
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.pager);
        Mypageradapter mypageradapter = new Mypageradapter(array, ctx, this);

        if(mypageradapter != null){
            mypageradapter.notifyDataSetChanged();
            viewPager.setAdapter(mypageradapter);
        }
        // Called before the listener is attached, so the starting position never reaches
        // onPageSelected; the counter text set above covers it.
        viewPager.setCurrentItem(item);

        // viewPager的事件处理,滑动时数字变化
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based: swiping to position 2 shows 3.
                firstNumTv.setText(""+(position+1)+"");
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        //这是获取高和宽的方法，如果要明确写多少数字的话就不用这几行，
        //但是如果要自适应手机的大小的话就要用下面的方法，否则会出现手机大小不一样的时候的那种全屏的效果
        mypageradapter.notifyDataSetChanged();
        int h = ctx.getWindowManager().getDefaultDisplay().getHeight();
        int w = ctx.getWindowManager().getDefaultDisplay().getWidth();
        //设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setWidth(w);
        this.setHeight(h);
        this.update();


        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }


    //显示popupWindow
    public void showPopupWindow(View parent) {
        // Each call switches state: if hidden, it shows at the parent's center with no offset; if
        // showing, it is dismissed.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0,0);
        } else {
            this.dismiss();
        }
    }

}
