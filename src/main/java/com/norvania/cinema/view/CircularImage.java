/*
 * Gives MaskedImage its mask: an opaque black circle on a transparent bitmap the size of the view.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形遮罩的头像。
 */
public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Bitmap createMask() {
        int width = getWidth();
        int height = getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The circle is centred with a radius of half the shorter side, so a 200x100 view gets
        // radius 50 at (100, 50). The view must be laid out first, since a zero size makes
        // createBitmap throw.
        new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return mask;
    }
}
