package ru.cynetro.android.zakazaka.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from height to height + delta; a negative delta shrinks it.
 */
public class ResizeAnimation extends Animation {

    private final View view;
    private final int delta;
    private final int height;

    public ResizeAnimation(View view, int delta, int height) {
        this.view = view;
        this.delta = delta;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (height + delta * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
