/*
 * Lets its content be dragged vertically to close. onInterceptTouchEvent records the down point
 * and takes over the gesture once a move qualifies in startDrag. onTouchEvent then shifts every
 * child by the vertical offset and reports progress through onSwiping. On release the layout
 * either closes or animates back. The state goes from idle to dragging, and through settling back
 * to idle, and setState reports each change once.
 */
package com.mimefen.pictureselector.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout whose content follows a vertical drag. Let go past a quarter of its height it reports
 * onClose; otherwise the content springs back.
 */
public class SwipeableLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = -1;

    /**
     * Minimum movement in pixels, scaled for the device, before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    /**
     * Down point in this view's coordinates; every offset is measured from it.
     */
    private float downY;
    private int state = STATE_IDLE;
    private OnLayoutCloseListener closeListener;

    public SwipeableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener listener) {
        closeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false on the down, so children still receive it; only a qualifying move takes
        // the gesture from them.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning true keeps the rest of the gesture coming here when no child handled
                // the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here, for a gesture that came straight to this view
                // without being intercepted.
                if (state == STATE_DRAGGING || startDrag(ev)) {
                    float dy = ev.getY() - downY;
                    moveContent(dy);
                    if (closeListener != null) {
                        // With a height of 2000 and dy of -300 this reports DIRECTION_UP, a
                        // distance of 300 and a multiple of 15 percent.
                        closeListener.onSwiping(dy >= 0 ? DIRECTION_DOWN : DIRECTION_UP, (int) Math.abs(dy),
                                getHeight() > 0 ? (int) (Math.abs(dy) * 100 / getHeight()) : 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_DRAGGING) {
                    float dy = ev.getY() - downY;
                    // With a height of 2000 the threshold is 500: a release at 600 closes, while
                    // one at 400 springs back; on close the content keeps its offset.
                    if (Math.abs(dy) > getHeight() / 4f) {
                        // The state is set to idle before onClose, so the listener's state handler
                        // runs first.
                        setState(STATE_IDLE);
                        if (closeListener != null) closeListener.onClose(this, ev.getX(), ev.getY());
                    } else {
                        springBack(dy);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A single finger moved further vertically than sideways and past the touch slop starts a drag.
     */
    private boolean startDrag(MotionEvent ev) {
        // New drags are ignored while settling, until the animation ends, and a multi-finger move
        // never starts one.
        if (state == STATE_SETTLING || ev.getPointerCount() > 1) return false;
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dy > touchSlop && dy > dx) {
            // Stops the parent from intercepting the rest of this gesture once the drag has begun.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            setState(STATE_DRAGGING);
            return true;
        }
        return false;
    }

    private void moveContent(float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            // The children move rather than this layout, so touch coordinates stay in a fixed
            // frame and dy stays relative to the original down point.
            getChildAt(i).setTranslationY(dy);
        }
    }

    private void springBack(float from) {
        setState(STATE_SETTLING);
        // Animates from the release offset to 0 over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(from, 0f);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContent((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the offset to exactly 0 at the end, whatever the last animated value was.
                moveContent(0f);
                setState(STATE_IDLE);
            }
        });
        animator.start();
    }

    private void setState(int newState) {
        // A repeated state skips the callback, so listeners hear each change once.
        if (state == newState) return;
        state = newState;
        if (closeListener != null) closeListener.onStateChange(newState);
    }

    public interface OnLayoutCloseListener {

        /**
         * distance is in pixels; multiple is the distance as a percentage of the layout height.
         */
        void onSwiping(int direction, int distance, int multiple);

        void onClose(SwipeableLayout layout, float x, float y);

        void onStateChange(int state);
    }
}
