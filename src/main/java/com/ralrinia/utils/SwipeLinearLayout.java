/*
 * Watches gestures over the layout and turns sideways ones into OnSwipeListener calls through the
 * swipes helper. onInterceptTouchEvent records each down in downX/downY and hands it to swipes,
 * then measures the moves against touchSlop until the gesture proves vertical or horizontal. A
 * horizontal gesture is intercepted, and after that onTouchEvent passes every later event to
 * swipes. setOnSwipeListener has to be called before touches reach the layout for any of this to
 * run.
 */
package com.ralrinia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralrinia.interfaces.RelativeLayoutTouchListener;

/**
 * LinearLayout that reports horizontal swipes made anywhere over it, including over its children.
 * Finger right to left calls onSwipeLeft (next), left to right calls onSwipeRight (previous).
 *
 * A gesture is taken from the children only once it has moved horizontally past the touch slop
 * and more sideways than up or down, so vertical scrolling and taps on list items stay with the
 * children (they then receive a cancel). Touches no child takes are watched directly. The swipe is
 * then decided at the lift as on the empty-list text (RelativeLayoutTouchListener). Without a
 * listener the layout behaves like a plain LinearLayout.
 */
public class SwipeLinearLayout extends LinearLayout {

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    /**
     * Both touch methods check it first and fall back to LinearLayout when it is null, so swipes
     * only runs while a listener is set.
     */
    private OnSwipeListener onSwipeListener;

    /** Told of each gesture the layout watches; reports the swipe when the finger is lifted. */
    private final RelativeLayoutTouchListener swipes = new RelativeLayoutTouchListener(null) {
        @Override
        public void onLeftToRightSwipe() {
            onSwipeListener.onSwipeRight();
        }

        @Override
        public void onRightToLeftSwipe() {
            onSwipeListener.onSwipeLeft();
        }
    };

    /**
     * Distance in pixels a finger must move before the gesture counts as a scroll, taken from the
     * device's ViewConfiguration.
     */
    private int touchSlop;

    private float downX, downY;

    /** True while a gesture that may still become a horizontal swipe is being watched. */
    private boolean tracking;

    public SwipeLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onSwipeListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                // Swipes has to see the down here: when a child takes the touch, onTouchEvent only
                // starts to receive events after the interception.
                swipes.onTouch(this, ev);
                break;

            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // E.g. with touchSlop 16 px: dx 30 and dy 5 takes the gesture; dx 10 and dy 20
                    // drops it; dx 12 and dy 3 keeps watching. A tie past the slop counts as
                    // vertical.
                    if (dy > touchSlop && dy >= dx) {
                        // A vertical gesture: leave it to the list for good.
                        tracking = false;
                    } else if (dx > touchSlop && dx > dy) {
                        // A horizontal gesture: take it over; the rest comes to onTouchEvent.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;

            default:
                break;
        }
        // False leaves the event with the children. Once true has been returned, this method is
        // not called again for the rest of that gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onSwipeListener == null) {
            return super.onTouchEvent(ev);
        }
        // No child took the touch, or the layout took the gesture over in onInterceptTouchEvent.
        return swipes.onTouch(this, ev);
    }
}
