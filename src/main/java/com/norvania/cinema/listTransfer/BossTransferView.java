/*
 * The constructor draws the tapped child view into a bitmap and records two rectangles in screen
 * coordinates: the child's bounds and the root view's bounds. show then runs a 400 ms
 * ValueAnimator that moves the shared current rectangle from the first to the second, and onDraw
 * stretches the snapshot into current on every frame. When the animation ends, the intent is
 * started, and 300 ms later the view removes itself from the given WindowManager and recycles the
 * snapshot. show relies on the caller having already added this view to that WindowManager,
 * because the final step removes it from there.
 */
package com.norvania.cinema.listTransfer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;

/**
 * 列表项展开转场：在浮窗里把被点的列表项从原位置放大到整屏，结束时打开 intent 并移除浮窗。
 */
public class BossTransferView extends View {

    private final Context context;
    private final WindowManager windowManager;
    private final Intent intent;
    private final Bitmap snapshot;
    private final Rect from = new Rect();
    private final Rect to = new Rect();
    private final RectF current = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BossTransferView(Context context, View rootView, View childView, WindowManager windowManager, Intent intent) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        this.intent = intent;
        // Width and height are clamped to at least 1 px because createBitmap throws on zero, for
        // example when the child has not been laid out yet.
        snapshot = Bitmap.createBitmap(Math.max(childView.getWidth(), 1), Math.max(childView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        childView.draw(new Canvas(snapshot));
        int[] location = new int[2];
        childView.getLocationOnScreen(location);
        // Both rectangles use screen coordinates, so they can be interpolated against each other
        // directly.
        from.set(location[0], location[1], location[0] + childView.getWidth(), location[1] + childView.getHeight());
        rootView.getLocationOnScreen(location);
        to.set(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
        // current starts at the child's bounds, so a draw before the first animation frame shows
        // the item where it already is.
        current.set(from);
    }

    public void show() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Each edge is interpolated linearly; at f = 0.5, a left edge going from 0 to 100
                // is drawn at 50.
                current.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                context.startActivity(intent);
                // Removal waits 300 ms after startActivity, so the enlarged snapshot stays on
                // screen over that gap; recycling comes only after removal.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(BossTransferView.this);
                        snapshot.recycle();
                    }
                }, 300);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Prevents drawing a recycled bitmap, which Canvas.drawBitmap rejects with an exception.
        if (!snapshot.isRecycled()) {
            // A null source rectangle draws the whole snapshot, stretched to fill current.
            canvas.drawBitmap(snapshot, null, current, paint);
        }
    }
}
