// Stand-in for daimajia's SwipeLayout, whose library is not served here. This one drags the surface
// (last child) left over the bottom view (first child) and settles it with a property animation,
// telling the swipe listeners.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drags are read only toward the left, with the first child as the single bottom view; the library
 * instead lets bottom views sit on the left, right, top or bottom drag edges.
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view lies still under the surface. */
    public enum ShowMode {
        LayDown
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final long SETTLE_MILLIS = 200;

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The argument is ignored in this stub, whereas the library also has a PullOut mode and
     * switches to whichever mode is passed.
     */
    public void setShowMode(ShowMode mode) {
        // LayDown is the only mode, and the one this layout always uses.
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeAllSwipeListener() {
        swipeListeners.clear();
    }

    public void close() {
        if (open || surface().getTranslationX() != 0) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onStartClose(this);
            }
            settle(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canSwipe() && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return super.onTouchEvent(event);
        }
        track(event);
        return true;
    }

    private boolean canSwipe() {
        return swipeEnabled && getChildCount() >= 2;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** How far the surface moves when open: the width of the bottom view. */
    private int openDistance() {
        int width = getChildAt(0).getWidth();
        return width > 0 ? width : getWidth();
    }

    /** Follows one gesture; returns whether it has become a swipe. */
    private boolean track(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    surface().animate().cancel();
                    for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                        if (open) {
                            listener.onStartClose(this);
                        } else {
                            listener.onStartOpen(this);
                        }
                    }
                }
                if (dragging) {
                    moveSurface(Math.max(-openDistance(), Math.min(0, startOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    release(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return dragging;
    }

    private void moveSurface(float offset) {
        surface().setTranslationX(offset);
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onUpdate(this, (int) offset, 0);
        }
    }

    /** The surface opens when let go past half of the way, and closes otherwise. */
    private void release(float xvel, float yvel) {
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        settle(surface().getTranslationX() < -openDistance() / 2f);
    }

    private void settle(boolean toOpen) {
        surface().animate()
                .translationX(toOpen ? -openDistance() : 0)
                .setDuration(SETTLE_MILLIS)
                .setUpdateListener(animation -> {
                    for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                        listener.onUpdate(this, (int) surface().getTranslationX(), 0);
                    }
                })
                .withEndAction(() -> {
                    open = toOpen;
                    for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                        if (toOpen) {
                            listener.onOpen(this);
                        } else {
                            listener.onClose(this);
                        }
                    }
                })
                .start();
    }
}
