/*
 * ScrollView that reports double taps to an optional listener, except after a fling. A
 * GestureDetector sees every event the view intercepts or handles, without changing ScrollView's
 * own results, and the isFlinging flag links its fling, single-tap and double-tap callbacks.
 */
package com.sm.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private GestureDetector gestureDetector;
    private boolean isFlinging;
    private OnDoubleClickListener doubleClickListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetector();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Suppressed while isFlinging is set; returning true marks the double tap as
                // handled by the detector.
                if (!isFlinging && doubleClickListener != null)
                    doubleClickListener.onDoubleClick();
                isFlinging = false;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A lone tap clears the flag a fling set, so double taps are reported again; the
                // first tap of a double tap does not, so the double tap after a fling is skipped.
                isFlinging = false;
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The flag stays set until a later lone tap or double tap clears it.
                isFlinging = true;
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeding events from the intercept path lets taps that land on child views still reach
        // the detector; the return value is ScrollView's own.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }
}
