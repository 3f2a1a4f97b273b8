/*
 * Scales each ViewPager page by its distance from the centre, so the focused page shows at full
 * size and its neighbours shrink toward 0.8.
 */
package com.norvania.cinema.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

//滑动动画
public class PageTransformer implements ViewPager.PageTransformer {
	public static final float MIN_SIZE = 0.8f;
	public static final float MAX_SIZE = 1.0f;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void transformPage(View page, float position) {
		if (position < -1) { // [-Infinity,-1)
			position = -1;
		} else if (position > 1) { // (1,+Infinity]
			position = 1;
		}

		// Example: position -0.5 gives tempScale 0.5 and scale 0.9, while clamped pages at ±1 get
		// 0.8.
		float tempScale = position < 0 ? 1 + position : 1 - position;

		float slope = (MAX_SIZE - MIN_SIZE) / 1;
		float scaleValue = MIN_SIZE + tempScale * slope;
		page.setScaleX(scaleValue);
		page.setScaleY(scaleValue);
	}

}
