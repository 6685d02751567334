/*
 * EditText whose right-hand drawable acts as a button: a release over it calls
 * OnIconClickListener. After the first layout it reads the right drawable from the layout, tints
 * it with the accent colour and sets the result back as the only compound drawable. The touch
 * listener always returns false, so a tap on the icon still gets the EditText's normal touch
 * handling.
 */
package com.sm.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sm.app.R;
import com.sm.lib.ui.ViewUtils;

public class IconClickableEditText extends AppCompatEditText {
    private Drawable icon;
    private Resources resources;
    private int iconPadding;
    private Rect visibleRect;
    private OnIconClickListener iconClickListener;

    public IconClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public IconClickableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        resources = getResources();
        iconPadding = resources.getDimensionPixelOffset(R.dimen.item_padding);
        visibleRect = new Rect();
        setCompoundDrawablePadding(iconPadding);
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Before the first layout icon is null, so releases are ignored.
                    if (visibleRect == null || icon == null) {
                        return false;
                    }
                    getGlobalVisibleRect(visibleRect);
                    // With screen right 1000, icon width 48 and padding 16, releases at raw x 936
                    // or more count; with no listener set, nothing happens.
                    if (event.getRawX() >= (visibleRect.right - icon.getBounds().width() - iconPadding) && iconClickListener != null) {
                        iconClickListener.onIconClick();
                    }
                }
                return false;
            }
        });
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // icon keeps the untinted original, whose bounds give the hit width;
                    // setCompoundDrawables keeps existing bounds and clears the left, top and
                    // bottom slots.
                    icon = getCompoundDrawables()[2];
                    setCompoundDrawables(null, null, ViewUtils.tintDrawable(resources, icon, R.color.color_accent), null);
                    // Removing the listener makes the tinting happen once rather than on every
                    // layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public OnIconClickListener getOnIconClickListener() {
        return iconClickListener;
    }

    public void setOnIconClickListener(OnIconClickListener iconClickListener) {
        this.iconClickListener = iconClickListener;
    }

    public interface OnIconClickListener {
        void onIconClick();
    }
}
