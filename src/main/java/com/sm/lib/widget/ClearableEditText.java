/*
 * EditText that shows a clear icon at its right end while it is focused with text or when its text
 * becomes non-empty, and empties the text when that icon is tapped. A one-shot layout listener
 * captures the left drawable and the layout's right drawable, or a tinted default, so showing and
 * hiding swaps only the right slot. The touch listener measures releases in screen coordinates
 * against the icon's current bounds.
 */
package com.sm.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sm.app.R;
import com.sm.lib.ui.ViewUtils;

public class ClearableEditText extends AppCompatEditText {
    private Drawable leftDrawable;
    private Drawable clearIcon;
    private Resources resources;
    private int iconPadding;
    private Rect visibleRect;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        resources = getResources();
        // Used both as the gap between text and drawables and as extra tap margin to the left of
        // the icon.
        iconPadding = resources.getDimensionPixelOffset(R.dimen.item_padding);
        visibleRect = new Rect();
        setCompoundDrawablePadding(iconPadding);
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right drawable, so taps only count while the clear icon is
                    // actually shown.
                    Drawable icon = getCompoundDrawables()[2];
                    if (visibleRect == null || icon == null) {
                        return false;
                    }
                    // The global visible rect and getRawX are both screen coordinates; with right
                    // 1000, icon width 48 and padding 16, a release at x 936 or more clears the
                    // text.
                    getGlobalVisibleRect(visibleRect);
                    if (event.getRawX() >= (visibleRect.right - icon.getBounds().width() - iconPadding)) {
                        Editable text = getText();
                        if (text != null) {
                            text.clear();
                        }
                        // Returning true consumes the release, so the normal EditText handling
                        // does not also run for it.
                        return true;
                    }
                }
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the icon only if there is text; losing focus always hides
                // it.
                if (hasFocus) {
                    if (getText() != null && getText().length() > 0) {
                        showClearIcon();
                    } else {
                        hideClearIcon();
                    }
                } else {
                    hideClearIcon();
                }
            }
        });
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once after the first layout and then removes itself; before that both
                // fields are null.
                leftDrawable = getCompoundDrawables()[0];
                clearIcon = getCompoundDrawables()[2];
                if (clearIcon == null) {
                    clearIcon = ViewUtils.getTintedDrawable(resources, R.drawable.ic_clear_black, R.color.color_accent);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Text set before the first layout (from the layout or in code) leaves the drawables
        // alone until the layout listener has captured them.
        if (clearIcon == null) {
            return;
        }
        if (s.length() > 0) {
            showClearIcon();
        } else if (before > 0) {
            hideClearIcon();
        }
    }


    private void showClearIcon() {
        // Intrinsic bounds make icon.getBounds().width() in the touch listener equal the icon's
        // own width.
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, clearIcon, null);
    }

    private void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }
}
