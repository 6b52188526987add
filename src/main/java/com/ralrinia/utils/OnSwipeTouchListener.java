/*
 * Turns touch streams into direction callbacks for subclasses to override. onTouch builds a
 * GestureDetector on the first event, clears swipedSideways and feeds every event to the detector.
 * The inner GestureListener measures each fling against swipeDistance, calls the matching hook and
 * sets swipedSideways for sideways ones. onTouch then reads that flag to turn the event into a
 * cancel, and decides by the kind of view whether to keep the event.
 */
package com.ralrinia.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * Touch listener that reports flings in the four directions. A fling with the finger moving from
 * right to left calls onSwipeLeft (the screens go to the next week or team), left to right calls
 * onSwipeRight (previous). Top and bottom flings are reported too and do nothing by default.
 *
 * On lists and clickable views the listener only watches the events, so scrolling and item clicks
 * keep working. On other views, such as the empty-list text, it takes the whole gesture, otherwise
 * the view would not receive the events after the first touch.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /** Minimum horizontal or vertical travel of a swipe, in dp. */
    private static final int SWIPE_DISTANCE_DP = 50;

    /** May be null: the screens create their listeners before they have a context. */
    private final Context context;

    /** Created on the first touch, from the touched view's context when none was given. */
    private GestureDetector gestureDetector;

    /**
     * Minimum travel in pixels, set together with the detector: SWIPE_DISTANCE_DP times the screen
     * density, e.g. 50 × 2.0 = 100 px.
     */
    private float swipeDistance;

    /** Set while the event being handled ends a left or right swipe. */
    private boolean swipedSideways;

    public OnSwipeTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            // The context is needed only here, so a listener built with null still works once it
            // is attached to a view.
            Context detectorContext = context != null ? context : v.getContext();
            swipeDistance = SWIPE_DISTANCE_DP * detectorContext.getResources().getDisplayMetrics().density;
            gestureDetector = new GestureDetector(detectorContext, new GestureListener());
        }
        // Cleared for every event, so only the event on which the detector reports a sideways
        // fling, normally the lift, turns into a cancel.
        swipedSideways = false;
        gestureDetector.onTouchEvent(event);

        if (handlesTouchesItself(v)) {
            // A left or right swipe is not a tap: the view gets a cancel instead of the lift, so
            // a list does not also open the item under the finger.
            if (swipedSideways) {
                // Returning false below passes this same event object on to the view, so the view
                // sees the changed action.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            return false;
        }
        return true;
    }

    /**
     * Lists, scroll views and clickable views need the events themselves. The sticky list passes
     * itself (a FrameLayout around the real ListView) as the touched view, so it is named here.
     */
    private boolean handlesTouchesItself(View v) {
        return v instanceof AdapterView
                || v instanceof se.emilsjolander.stickylistheaders.StickyListHeadersListView
                || v instanceof ScrollView
                || v.isClickable()
                || v.isLongClickable();
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // onTouch ignores what the detector returns, so this value does not decide whether the
            // view gets the event.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // When the detector passes no start event, nothing is reported.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger travel picks the axis: e.g. diffX = -130 and diffY = 40 with
            // swipeDistance 100 calls onSwipeLeft. Equal travel counts as vertical.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > swipeDistance) {
                    swipedSideways = true;
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > swipeDistance) {
                // Vertical flings leave swipedSideways false, so the view still gets the lift.
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
