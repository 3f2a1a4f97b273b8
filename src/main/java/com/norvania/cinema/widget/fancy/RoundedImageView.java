/*
 * Clips the image to a rectangle with corners of radius 16 in canvas units. The rectangle is
 * rebuilt from the current size on every draw.
 */
package com.norvania.cinema.widget.fancy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片。
 */
public class RoundedImageView extends ImageView {

    private static final float RADIUS = 16;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The path and rect are reused instead of allocated on each draw, so reset is needed to
        // drop the previous frame's shape.
        path.reset();
        path.addRoundRect(rect, RADIUS, RADIUS, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restoring removes the clip, so it does not affect anything drawn after this view's
        // content.
        canvas.restore();
    }
}
