/*
 * Caps this frame's height at a fraction of its parent's height. The fraction comes from the
 * maxHeightPercent style attribute and is read once, in the constructor. While attached, the view
 * listens for layout changes on its parent. After each parent layout it shrinks its own layout
 * params height to the cap if it is currently taller, and it never raises the height again.
 */
package ru.pelraro.libnotify.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.pelraro.libnotify.R;

public class FrameLayoutWithSizeLimit extends FrameLayout implements View.OnLayoutChangeListener {
    private float maxHeightPercent;

    public FrameLayoutWithSizeLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FrameLayoutWithSizeLimit, 0, 0);
        // Defaults to -1 when the attribute is absent, in which case no limit is applied.
        maxHeightPercent = a.getFloat(
                R.styleable.FrameLayoutWithSizeLimit_maxHeightPercent, -1);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is observed rather than this view, so the cap follows the parent's size; the
        // matching removal in onDetachedFromWindow ends the listening when the view leaves the
        // window.
        if (getParent() instanceof View) {
            ((View) getParent()).addOnLayoutChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getParent() instanceof View) {
            ((View) getParent()).removeOnLayoutChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        if (maxHeightPercent < 0) {
            return;
        }
        final int height = getHeight();
        // The view argument is the parent, since that is where the listener was added. Example: a
        // 1000 px parent with 0.6 gives a max of 600. The int cast truncates, so 0.3335 of 1000
        // gives 333.
        final int max = (int) (view.getHeight() * maxHeightPercent);
        if (max < height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = max;
            setLayoutParams(params);
        }
    }
}
