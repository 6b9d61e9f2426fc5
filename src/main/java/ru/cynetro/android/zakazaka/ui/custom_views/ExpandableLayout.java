/*
 * Expands and collapses a content view under a header by animating its height with
 * ResizeAnimation. show measures the content's full height at the current width, sets its height
 * to 0, makes it visible and animates it, then sets it back to wrap-content. hide animates from
 * the current height and then hides the content. isOpened changes at the start of each call, and
 * each end callback acts only if isOpened still matches, so a late callback cannot undo a later
 * call.
 */
package ru.cynetro.android.zakazaka.ui.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ru.cynetro.android.zakazaka.utils.ResizeAnimation;

/**
 * Vertical layout whose first child is the header and second child the content. The content
 * starts hidden; show and hide slide it open and closed under the header, hideMoment closes it at
 * once.
 */
public class ExpandableLayout extends LinearLayout {

    /**
     * In milliseconds, the unit of Animation.setDuration, and the same for both directions.
     */
    private static final int DURATION = 300;

    private View headerLayout;
    private View contentLayout;
    private boolean isOpened;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout needs at least two children; with fewer, there is no content view to
        // hide or show.
        headerLayout = getChildAt(0);
        contentLayout = getChildAt(1);
        // Hidden before the first layout so the layout starts closed, matching isOpened, which
        // starts false.
        contentLayout.setVisibility(GONE);
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void show() {
        // A call while already open is ignored, so no second animation starts.
        if (isOpened) {
            return;
        }
        isOpened = true;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width inside the padding; before the first layout it is 0 or less, and the content is
        // then measured with no width limit.
        contentLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int targetHeight = contentLayout.getMeasuredHeight();
        // Height 0 is set before VISIBLE, so the content does not appear at full size before the
        // animation begins.
        contentLayout.getLayoutParams().height = 0;
        contentLayout.setVisibility(VISIBLE);
        // Once open, the content wraps its children again, so later changes inside it show.
        startResize(new ResizeAnimation(contentLayout, targetHeight, 0), () -> {
            if (isOpened) {
                contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentLayout.requestLayout();
            }
        });
    }

    public void hide() {
        if (!isOpened) {
            return;
        }
        isOpened = false;
        // The on-screen height, taken before the animation starts changing it.
        int height = contentLayout.getHeight();
        startResize(new ResizeAnimation(contentLayout, -height, height), () -> {
            if (!isOpened) {
                closeContent();
            }
        });
    }

    public void hideMoment() {
        // No animation and no open check, so it works in either state and also stops a slide that
        // is still running.
        isOpened = false;
        contentLayout.clearAnimation();
        closeContent();
    }

    private void closeContent() {
        contentLayout.setVisibility(GONE);
        // The height goes back to wrap-content, so the view keeps no size from the animation while
        // it is gone.
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.requestLayout();
    }

    private void startResize(ResizeAnimation animation, Runnable onEnd) {
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting a new animation replaces any that is still running on the content view.
        contentLayout.startAnimation(animation);
    }
}
