/*
 * Reads a swipe from the finger's down and up positions only: ACTION_DOWN stores the start point
 * and claims the gesture, ACTION_UP compares the end point and calls one of the two overridable
 * methods, and ACTION_CANCEL drops the gesture. The tracking flag ties each UP to a DOWN this
 * listener saw.
 */
package com.ralrinia.interfaces;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a view that is not clickable (the empty-list text): it takes the whole
 * gesture and, when the finger is lifted after a mainly horizontal move, reports the direction.
 * Left to right is the previous week, right to left the next one.
 *
 * The base callbacks do nothing; the screens override them and call super.
 */
public class RelativeLayoutTouchListener implements View.OnTouchListener {

    /** Minimum horizontal travel of a swipe, in dp. */
    private static final int MIN_DISTANCE_DP = 50;

    private float downX, downY;

    private boolean tracking;

    /**
     * The context may be null (the screens build their listeners before they have one). It is not
     * needed: sizes are taken from the touched view.
     */
    public RelativeLayoutTouchListener(Context context) {
    }

    public void onLeftToRightSwipe() {
    }

    public void onRightToLeftSwipe() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                // Returning true here is what makes the rest of the gesture reach this listener.
                return true;

            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // On a screen of density 3.0 the finger must travel more than 150 px.
                float minDistance = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                // Horizontal travel must also exceed vertical: dx = -200 with dy = 40 gives
                // onRightToLeftSwipe, while dx = -200 with dy = 250 gives nothing.
                if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        onLeftToRightSwipe();
                    } else {
                        onRightToLeftSwipe();
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture over (for example a swipe layout); nothing is reported.
                tracking = false;
                return false;

            default:
                // Moves are claimed only while a gesture is tracked.
                return tracking;
        }
    }
}
