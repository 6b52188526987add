package com.ralrinia.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports horizontal swipes made anywhere over it, including over its children.
 * Finger right to left calls onSwipeLeft (next), left to right calls onSwipeRight (previous).
 *
 * A gesture is taken from the children only once it has moved horizontally past the touch slop
 * and more sideways than up or down, so vertical scrolling and taps on list items stay with the
 * children (they then receive a cancel). Touches no child takes are watched directly. Without a
 * listener the layout behaves like a plain LinearLayout.
 */
public class SwipeLinearLayout extends LinearLayout {

    public interface OnSwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }

    /** Minimum horizontal travel of a swipe, in dp. */
    private static final int MIN_SWIPE_DISTANCE_DP = 50;

    private OnSwipeListener onSwipeListener;

    private int touchSlop;

    private float minSwipeDistance;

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
        minSwipeDistance = MIN_SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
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
                break;

            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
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
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onSwipeListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took this touch, so the whole gesture comes here.
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                return true;

            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > minSwipeDistance && Math.abs(dx) > Math.abs(dy)) {
                        if (dx < 0) {
                            onSwipeListener.onSwipeLeft();
                        } else {
                            onSwipeListener.onSwipeRight();
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return true;

            default:
                return true;
        }
    }
}
