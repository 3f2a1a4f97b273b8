/*
 * A Toolbar that inflates a three-part bar (left, middle, right), each part holding a text and an
 * image, and offers setters for them. Both constructors call init, which binds the views and gives
 * each side's container one fixed click handler. That handler calls whichever listener was last
 * set for its side, so listeners can be set, replaced or cleared at any time after construction. A
 * side with no listener ignores clicks.
 */
package com.norvania.cinema.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.cinema.R;

public class TextTitleBar extends Toolbar {

    /**
     * Click targets for each side, so a tap anywhere in a side's area, not just on its text or
     * image, reaches the listener.
     */
    protected LinearLayout tt_leftside;
    protected LinearLayout tt_middleside;
    protected LinearLayout tt_rightside;

    /**
     * Protected, so subclasses can restyle or hide these views directly.
     */
    protected TextView tt_left_text;
    protected TextView tt_middle_text;
    protected TextView tt_right_text;

    protected ImageView tt_left_image;
    protected ImageView tt_middle_image;
    protected ImageView tt_right_image;

    /**
     * Null means clicks on that side are ignored, and this is the initial state.
     */
    private OnLeftClickListener mLeftClickListener = null;
    private OnMiddleClickListener mMiddleClickListener = null;
    private OnRightClickListener mRightClickListener = null;


    public TextTitleBar(Context context) {
        super(context);
        init(context);
    }

    public TextTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root adds the layout's views as children of the toolbar, which is
        // why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.text_title_toolbar, this);

        tt_leftside = (LinearLayout) findViewById(R.id.tt_leftside);
        tt_middleside = (LinearLayout) findViewById(R.id.tt_middleside);
        tt_rightside = (LinearLayout) findViewById(R.id.tt_rightside);

        tt_left_image = (ImageView) findViewById(R.id.tt_left_image);
        tt_middle_image = (ImageView) findViewById(R.id.tt_middle_image);
        tt_right_image = (ImageView) findViewById(R.id.tt_right_image);

        tt_left_text = (TextView) findViewById(R.id.tt_left_text);
        tt_middle_text = (TextView) findViewById(R.id.tt_middle_text);
        tt_right_text = (TextView) findViewById(R.id.tt_right_text);

        //设置默认事件
        tt_leftside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, not captured here, so a listener set later
                // through setLeftClick still takes effect.
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick();
                }
            }
        });

        tt_middleside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMiddleClickListener != null) {
                    mMiddleClickListener.onClick();
                }
            }
        });

        tt_rightside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightClickListener != null) {
                    mRightClickListener.onClick();
                }
            }
        });
    }

    /**
     * @param text 设置左边text内容
     */
    public void setLeftText(String text) {
        tt_left_text.setText(text);
    }

    /**
     * @param text 设置中间text的内容
     */
    public void setMiddleText(String text) {
        tt_middle_text.setText(text);
    }


    /**
     * @param text 设置右边text的内容
     */
    public void setRightText(String text) {
        tt_right_text.setText(text);
    }


    /**
     * @param src 设置左边的图片的id
     */
    public void setLeftImage(int src ) {
        // Expects a drawable resource id, and the image is replaced immediately.
        tt_left_image.setImageResource(src);
    }

    /**
     * @param src 设置中间图片的id
     */
    public void setMiddleImage(int src) {
        tt_middle_image.setImageResource(src);
    }


    /**
     * @param src 设置右边图片的id
     */
    public void setRightImage(int src) {
        tt_right_image.setImageResource(src);
    }


    /**
     * @param listener 设置左边布局的点击事件
     */
    public void setLeftClick( OnLeftClickListener listener ) {
        // Replaces any earlier listener, and passing null turns off left clicks.
        mLeftClickListener = listener;
    }


    /**
     * @param listener 设置中间布局的点击事件
     */
    public void setMiddleClick(OnMiddleClickListener listener) {
        mMiddleClickListener = listener;
    }

    /**
     *
     * @param listener 设置右边布局的点击事件
     */
    public void setRightClick( OnRightClickListener listener){
        mRightClickListener = listener;
    }


    /**
     * The three interfaces share the same no-argument onClick. One object implementing all of them
     * has only a single onClick, so it cannot tell which side was tapped.
     */
    public interface OnLeftClickListener {
        public void onClick();
    }


    public interface OnRightClickListener {
        public void onClick();
    }


    public interface OnMiddleClickListener {
        public void onClick();
    }

}
