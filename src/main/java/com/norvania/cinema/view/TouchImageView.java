/*
 * An ImageView with pinch zoom between 1× and 4× and one-finger panning while zoomed in, both
 * applied through one Matrix. On the first touch it switches the scale type to MATRIX, starting
 * from the current image matrix, so the picture does not jump. scale holds the zoom relative to
 * that starting matrix. moved separates a tap, which calls performClick on release, from a drag or
 * a pinch.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可双指缩放（1～4 倍）、放大后可拖动的图片；轻点仍是普通点击。
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private Matrix matrix = new Matrix();
    /**
     * Kept between 1 and MAX_SCALE by the clamp in onScale.
     */
    private float scale = 1f;
    private float lastX, lastY, downX, downY;
    private boolean moved;
    private final int touchSlop;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the total stays in range. At scale 3, a factor of 1.5 is cut
                // to 4/3, which gives exactly 4. At scale 1, a factor of 0.8 is raised to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling around the focus point keeps the spot under the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                // A pinch never counts as a tap.
                moved = true;
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on the first touch, and again if the scale type is changed from outside.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // The detector must see every event, including the second finger's, to track pinches.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                // Pans only while zoomed in and with exactly one finger down.
                if (scale > 1f && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last position is updated even when not panning, so panning after a pinch
                // starts without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if nothing moved past the slop and no pinch
                // happened.
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Consuming every event bypasses ImageView's own click handling, which is why performClick
        // is called above.
        return true;
    }
}
