/*
 * An abstract ImageView that shows its drawable only where the subclass's mask bitmap is opaque.
 * onDraw paints the drawable into an offscreen layer, then draws the mask over it with DST_IN. The
 * mask is built lazily and rebuilt only when the view size no longer matches it.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 按 createMask() 给出的遮罩形状显示图片。
 */
public abstract class MaskedImage extends ImageView {

    public interface MaskedOnClickListener {
        void onclick();
    }

    /**
     * Cached mask, compared against the view size on every draw.
     */
    private Bitmap mask;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskedImage(Context context) {
        super(context);
        // DST_IN keeps the pixels already drawn only where the mask has alpha, and scales them by
        // that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Should return a bitmap the size of the view, drawn at 0,0. A bitmap of any other size fails
     * the size check and is rebuilt on every draw.
     */
    public abstract Bitmap createMask();

    public void setMaskImageViewListener(final MaskedOnClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onclick();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Skips drawing when there is no image, and avoids calling createMask while the view still
        // has no size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            mask = createMask();
        }
        // The separate layer keeps DST_IN from erasing whatever lies beneath this view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // The drawable is stretched to the view bounds, bypassing scaleType and the image matrix.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        // Restoring the layer composites the masked image onto the canvas.
        canvas.restoreToCount(saved);
    }
}
