/*
 * Builder writes each setting straight into the overlay's fields, and Builder.show starts the only
 * display path. show first checks a SharedPreferences flag for the singleUse id. It then posts to
 * a Handler, which after the delay attaches the overlay to the activity's decor view and only then
 * sets the flag. onLayout places the text-and-image column below or above the target, and onDraw
 * fills an offscreen bitmap and cuts the hole into it with a CLEAR-mode paint before drawing it
 * onto the canvas.
 */
package com.norvania.cinema.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新手引导：压暗整个界面，在目标控件处挖出一个圆，旁边显示说明文字和图片，点一下关闭。
 * 每个 singleUse id 的引导只显示一次。
 */
public class MaterialShowcaseView extends FrameLayout {

    /**
     * This preferences file holds one boolean per singleUse id.
     */
    private static final String PREFS = "material_showcaseview_prefs";
    private View target;
    private String singleUseId;
    /**
     * The delay is in milliseconds; with 0 the attach still goes through the Handler, so it runs
     * on a later message, not inline.
     */
    private int delay = 0;
    private LinearLayout content;
    private TextView contentText;
    private ImageView contentImage;
    /**
     * CLEAR mode makes this paint wipe pixels to transparent instead of painting over them.
     */
    private Paint erase = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This offscreen layer is reused across draws and recreated only when the view size changes.
     */
    private Bitmap bitmap;

    public MaterialShowcaseView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the dim layer and the hole would
        // never be drawn.
        setWillNotDraw(false);
        erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentImage = new ImageView(context);
        content.addView(contentText);
        content.addView(contentImage);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Any tap that reaches the overlay dismisses it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    private void show(final Activity activity) {
        // The flag is read before scheduling, so an id already shown returns at once without
        // posting anything.
        if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(singleUseId, false)) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing when the delay expires, the overlay is not attached
                // and the id stays unmarked, so it can be shown again later.
                if (activity.isFinishing()) {
                    return;
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The id is marked only after the view is attached; apply writes to disk
                // asynchronously.
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(singleUseId, true).apply();
            }
        }, delay);
    }

    private void hide() {
        // A null parent means the overlay was never attached or is already removed, so a second
        // hide does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // Example: with a target whose top is at 400 and whose height is 100, below is 550.
            // The content goes there if 550 plus its height fits within the overlay; otherwise its
            // top is 400 - 50 - its height, which places it just above the target.
            float below = location[1] + target.getHeight() * 1.5f;
            content.setTranslationY(below + content.getHeight() < getHeight() ? below : location[1] - target.getHeight() / 2f - content.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The buffer is recreated only when it is missing or the view size has changed, for
        // example after rotation.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The buffer is refilled with translucent black on every draw, so a hole from an earlier
        // target position does not remain.
        bitmap.eraseColor(0xDD000000);
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            // The hole's radius is 0.75 of the target's larger side: a 100 x 60 target gets a 75
            // px circle centred on it.
            new Canvas(bitmap).drawCircle(location[0] + target.getWidth() / 2f, location[1] + target.getHeight() / 2f,
                    Math.max(target.getWidth(), target.getHeight()) * 0.75f, erase);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * The overlay is created in the Builder's constructor and configured in place, so text or
     * image set after show still changes the live view.
     */
    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(String text) {
            showcaseView.contentText.setText(text);
            return this;
        }

        public Builder setContentImage(int resId) {
            showcaseView.contentImage.setImageResource(resId);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            showcaseView.singleUseId = showcaseId;
            return this;
        }

        /**
         * The view is returned even when its singleUse flag suppressed it; in that case it is
         * never attached.
         */
        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
