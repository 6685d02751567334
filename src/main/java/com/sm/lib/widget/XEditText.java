/*
 * An EditText whose left and right compound drawables act as buttons. On a finger lift,
 * onTouchEvent checks the right drawable first and then the left, and calls the matching listener
 * registered through the setters; touches that hit neither go to the normal text editing handling.
 */
package com.sm.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右两侧 drawable 可点击的输入框
 */
public class XEditText extends AppCompatEditText {

    /**
     * Indexes into the array from getCompoundDrawables(), ordered left, top, right, bottom; only
     * DRAWABLE_LEFT and DRAWABLE_RIGHT are read.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableLeftListener drawableLeftListener;
    private DrawableRightListener drawableRightListener;

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawableLeftListener {
        void onDrawableClick(View view);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.drawableLeftListener = listener;
    }

    public interface DrawableRightListener {
        void onDrawableClick(View view);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.drawableRightListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is checked, so the press and moves still reach the normal handling below.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (drawableRightListener != null) {
                // The right drawable is tested first, so on a view narrow enough for both areas to
                // overlap the right listener wins.
                Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                // getX() and getWidth() are both in this view's own coordinates.
                if (drawableRight != null && event.getX() >= getWidth() - drawableRight.getBounds().width()) {
                    drawableRightListener.onDrawableClick(this);
                    return true;
                }
            }
            if (drawableLeftListener != null) {
                Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                // Same test from the left edge: a 48 wide drawable accepts x from 0 to 48.
                if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width()) {
                    drawableLeftListener.onDrawableClick(this);
                    // Returning true here consumes the lift so the text field does not also handle
                    // it.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
