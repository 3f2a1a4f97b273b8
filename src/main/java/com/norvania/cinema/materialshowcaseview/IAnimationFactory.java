/*
 * Declares the animation hooks a showcase view relies on. They move its target to a point and fade
 * views in or out over a given duration, with listeners called when a fade starts or ends.
 */
package com.norvania.cinema.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

public interface IAnimationFactory {
    public interface AnimationStartListener {
        public void onAnimationStart();
    }

    public interface AnimationEndListener {
        public void onAnimationEnd();
    }

    public void animateTargetToPoint(MaterialShowcaseView showcaseView, Point point);

    public void fadeInView(View view, long fadeDuration, AnimationStartListener listener);

    public void fadeOutView(View view, long fadeDuration, AnimationEndListener listener);
}
