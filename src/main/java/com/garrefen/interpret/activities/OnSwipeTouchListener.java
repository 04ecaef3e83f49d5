package com.garrefen.interpret.activities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that turns flings into swipe callbacks. Override onSwipeTop() and onSwipeLeft();
 * a fling counts when it moves mostly along one axis by at least SWIPE_MIN_DISTANCE_DP, faster
 * than the system's minimum fling velocity.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final float SWIPE_MIN_DISTANCE_DP = 50f;

    private final GestureDetector mGestureDetector;
    private final float mMinDistancePx;
    private final int mMinVelocity;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // Converts the distance from dp to pixels; at density 2.0, 50 dp is 100 px.
        mMinDistancePx = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeLeft() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the gesture so the following moves and the fling reach this detector.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null when the detector did not see the down event; that case is
            // not a swipe.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // When the two distances are equal, the vertical branch is taken.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // A negative diffX means a move to the left. Rightward flings are not reported.
                if (diffX < -mMinDistancePx && Math.abs(velocityX) > mMinVelocity) {
                    onSwipeLeft();
                    return true;
                }
            } else if (diffY < -mMinDistancePx && Math.abs(velocityY) > mMinVelocity) {
                onSwipeTop();
                return true;
            }
            return false;
        }
    }
}
