/*
 * Shows a raw resource as an animated Movie or, when decoding it as a Movie fails, as a static
 * Drawable. setMovieResource picks the mode, and exactly one of the two fields is non-null
 * afterwards. onMeasure sizes the view to the movie or to the drawable. onDraw picks the movie
 * frame from elapsed uptime and invalidates itself, so the animation keeps running.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放gif资源；资源不是gif时按普通图片显示
 */
public class GifView extends View {

    private Movie mMovie;
    private Drawable mDrawable;
    /**
     * Uptime at which playback began. 0 means not started yet, and the first draw sets it.
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        mDrawable = mMovie == null ? getResources().getDrawable(resId) : null;
        // Resetting the start time makes the new resource play from its first frame.
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // The movie's own pixel size is used as is, ignoring the parent's measure specs.
            setMeasuredDimension(mMovie.width(), mMovie.height());
        } else if (mDrawable != null) {
            setMeasuredDimension(resolveSize(mDrawable.getIntrinsicWidth(), widthMeasureSpec),
                    resolveSize(mDrawable.getIntrinsicHeight(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            // A duration of 0 falls back to 1000 ms so the modulo below never divides by zero.
            int duration = mMovie.duration() == 0 ? 1000 : mMovie.duration();
            // Playback loops: with a duration of 800 ms and 2000 ms elapsed, the frame at 400 ms
            // is shown.
            mMovie.setTime((int) ((now - mMovieStart) % duration));
            mMovie.draw(canvas, 0, 0);
            // Asks for the next frame at once, so redrawing goes on while a movie is set.
            invalidate();
        } else if (mDrawable != null) {
            // The static drawable is stretched to fill the whole view.
            mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mDrawable.draw(canvas);
        }
    }
}
