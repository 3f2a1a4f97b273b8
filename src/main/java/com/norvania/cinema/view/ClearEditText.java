/*
 * An EditText that can shake sideways to flag bad input.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 左右晃动，提示输入有误
     */
    public void setShakeAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) runs five sine cycles over the 1000 ms. The text moves between -10
        // and +10 pixels, 200 ms per swing, and ends back where it started.
        animation.setInterpolator(new CycleInterpolator(5));
        animation.setDuration(1000);
        startAnimation(animation);
    }
}
