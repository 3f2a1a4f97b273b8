/*
 * A Gallery that shrinks and fades each child according to its distance from the centre. It does
 * this through static transformations, which both constructors switch on.
 */
package com.norvania.cinema.widget.fancy;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：离中间越远的条目越小、越淡。
 */
public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float center = getWidth() / 2f;
        // Computes the distance of the child's centre from the gallery's centre as a fraction of
        // half the width, capped at 1. Math.max prevents division by zero when the width is zero.
        // With width 1000, a child at left 700 with width 200 gives offset 0.6, scale 0.82 and
        // alpha 0.7. A child half a width away or more gets scale 0.7 and alpha 0.5.
        float offset = Math.min(1f, Math.abs(child.getLeft() + child.getWidth() / 2f - center) / Math.max(center, 1f));
        float scale = 1f - 0.3f * offset;
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - 0.5f * offset);
        Matrix matrix = t.getMatrix();
        matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
