/*
 * onTouch follows one gesture at a time. ACTION_DOWN picks the row under the finger and starts a
 * VelocityTracker. MOVE decides once whether the gesture is a sideways swipe and then drags the
 * row. UP or CANCEL either animates the row back or calls slideOff. slideOff counts running
 * animations and reports the finished positions together, highest first, when the last one ends.
 */
package org.dratavex.kbbi.app;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets a ListView row be swiped sideways off the list. A drag past half the row's width, or a
 * sideways fling, slides the row off and hands its position to DismissCallbacks.onDismiss; a
 * shorter or mostly vertical move puts the row back. Taps and scrolling stay with the ListView.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each ACTION_DOWN, so rows it rejects never start a swipe; onDismiss
     * gets positions highest first, so removing them in that order keeps the lower ones valid.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * Pixels the finger must travel sideways, and more than it travels vertically, before a swipe
     * begins.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private float downY;
    private int downPosition;
    /**
     * Null whenever no dismissable gesture is being tracked; every later event checks it first.
     */
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;

    // Rows slid off are handed over together once no slide is running, so positions stay valid.
    private final List<Integer> pendingPositions = new ArrayList<>();
    private int runningSlides;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downView = null;
            // pointToPosition gives an adapter position; subtracting the first visible position
            // turns it into a child index, e.g. position 7 with row 5 at the top is child 2.
            downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
            if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                downX = event.getX();
                downY = event.getY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
            // Returning false lets the ListView see the press too, so taps and scrolls start
            // normally.
            return false;
        }
        if (downView == null) {
            return false;
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getX() - downX;
        // Kept so the closing UP or CANCEL is consumed only if the gesture had become a swipe.
        boolean wasSwiping = swiping;
        if (action == MotionEvent.ACTION_MOVE) {
            // With a slop of 16 px, a move of 20 px right and 30 px down stays a scroll, while 20
            // right and 5 down starts a swipe; once started, later vertical drift does not undo
            // it.
            if (!swiping && Math.abs(deltaX) > touchSlop
                    && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                swiping = true;
                // Keeps the list's parents from taking the rest of the gesture as a scroll.
                listView.requestDisallowInterceptTouchEvent(true);
                // The list stops treating this gesture as a press, a tap or a scroll.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                listView.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (swiping) {
                downView.setTranslationX(deltaX);
            }
            return swiping;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (swiping) {
                // Units of 1000 give pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                boolean fling = Math.abs(velocityX) >= minFlingVelocity
                        && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                        && velocityX * deltaX > 0;
                // Only a real UP dismisses, and a CANCEL always snaps back. On a 1080 px list a
                // 600 px drag dismisses, while a 300 px drag dismisses only if it ends in a fling.
                if (action == MotionEvent.ACTION_UP
                        && (Math.abs(deltaX) > listView.getWidth() / 2 || fling)) {
                    slideOff(downView, downPosition, deltaX > 0);
                } else {
                    downView.animate().translationX(0).setDuration(animationTime);
                }
            }
            // The tracker is recycled at every end of a tracked gesture, so the next DOWN obtains
            // a fresh one.
            velocityTracker.recycle();
            downView = null;
            swiping = false;
        }
        return wasSwiping;
    }

    private void slideOff(final View row, final int position, boolean toRight) {
        // The count rises before the animation starts, so a second row slid during this one holds
        // the callback until both have ended.
        runningSlides++;
        row.animate().translationX(toRight ? listView.getWidth() : -listView.getWidth())
                .setDuration(animationTime).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        row.setTranslationX(0); // the list reuses the row's view
                        pendingPositions.add(position);
                        if (--runningSlides == 0) {
                            // Slides ending for positions 1 and then 3 are handed over as [3, 1].
                            Collections.sort(pendingPositions, Collections.reverseOrder());
                            int[] positions = new int[pendingPositions.size()];
                            for (int i = 0; i < positions.length; i++) {
                                positions[i] = pendingPositions.get(i);
                            }
                            pendingPositions.clear();
                            callbacks.onDismiss(listView, positions);
                        }
                    }
                });
    }
}
