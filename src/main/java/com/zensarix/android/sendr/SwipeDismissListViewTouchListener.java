/*
 * Tracks one gesture at a time over a ListView. The down records the row under the finger and
 * starts a velocity tracker. Each move checks whether the gesture has become a sideways swipe,
 * then drags and fades that row. The up slides the row out, slides it back or reports a tap. The
 * cases share the per-gesture fields, which reset() clears after every tracked up or cancel, and
 * pausing works only once the listener from makeScrollListener is set on the same list, since it
 * alone writes mPaused.
 */
package com.zensarix.android.sendr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the rows of a ListView be swiped away sideways and reports taps on them. A row dragged more
 * than half the list's width, or flung sideways, slides out and is reported to onDismiss; a row let
 * go earlier slides back. A touch that stays within the touch slop is a tap, reported to onClick
 * with the row's position. While the list scrolls (see makeScrollListener) no swipe starts.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    private ListView mListView;
    private DismissCallbacks mCallbacks;
    private int mSlop;
    /**
     * Sixteen times the system minimum, in pixels per second as computeCurrentVelocity(1000)
     * reports, so only a fast fling dismisses a row that has not crossed half the width.
     */
    private int mMinFlingVelocity;
    private long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDownPosition = ListView.INVALID_POSITION;
    private View mDownView;
    /**
     * Non-null only between a down that hit a row and the following up or cancel; move and up
     * treat it as the sign that a gesture is being tracked.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Not cleared by reset(); only the next scroll-state change can clear it.
     */
    private boolean mPaused;

    public interface DismissCallbacks {
        /**
         * Asked on each move that passes the other swipe tests until it answers true; false leaves
         * the gesture to the list.
         */
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);

        void onClick(ListView listView, int[] reverseSortedPositions, int position);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; a fling or the idle state clears the
                // flag.
                mPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    // Every down returns false, so the list still sees it and its own taps and
                    // scrolls keep working.
                    return false;
                }
                // A down between or below rows leaves mDownView null and no tracker, so the rest
                // of that gesture is ignored.
                mDownView = findRow((int) event.getX(), (int) event.getY());
                if (mDownView != null) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDownPosition = mListView.getPositionForView(mDownView);
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // With a slop of 16, a move of dx 30, dy 10 starts a swipe; dx 30, dy 40 does not,
                // being more vertical than sideways.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX)
                        && mCallbacks.canDismiss(mDownPosition)) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // The list must not take the swipe for a press or a scroll
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // On a 1000 px wide list, dx -250 gives alpha 0.75; at the full width or
                    // beyond it stays at 0.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mListView.getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                if (mSwiping) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // Width / 2 is integer division. On a 1000 px list, dx 600 dismisses at any
                    // speed, while dx 100 with a fast fling to the left slides back, because the
                    // fling opposes the drag.
                    boolean dismiss = Math.abs(deltaX) > mListView.getWidth() / 2
                            || (Math.abs(velocityX) >= mMinFlingVelocity && (velocityX > 0) == (deltaX > 0));
                    if (dismiss) {
                        slideOut(mDownView, mDownPosition, deltaX > 0);
                    } else {
                        // The animator keeps the last listener set, so clearing it stops a
                        // listener left by slideOut from running when this slide-back ends.
                        mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                    }
                } else if (Math.abs(deltaX) <= mSlop && Math.abs(deltaY) <= mSlop
                        && mDownPosition != ListView.INVALID_POSITION) {
                    mCallbacks.onClick(mListView, new int[] {}, mDownPosition);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mDownView != null && mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * Returns the first child whose hit rectangle holds the point, or null when none does.
     */
    private View findRow(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideOut(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? mListView.getWidth() : -mListView.getWidth()).alpha(0)
                .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The row view is reused for the rows that move up into its place
                        row.animate().setListener(null);
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        // The position is the one captured at the down, not looked up again after
                        // the animation.
                        mCallbacks.onDismiss(mListView, new int[] {position});
                    }
                });
    }

    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }
}
