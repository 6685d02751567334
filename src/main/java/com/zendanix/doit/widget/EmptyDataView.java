/*
 * Frame layout that inflates its content into itself and attaches a RetryClickListener, built with
 * this view, to one child; each of the three constructors calls initView after super.
 */
package com.zendanix.doit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmptyDataView extends FrameLayout {

    public EmptyDataView(Context context) {
        super(context);
        initView();
    }

    /**
     * Public, so calling it again inflates a second copy of the content into this view.
     */
    public void initView() {
        inflate(getContext(), 2131492973, this);
        findViewById(2131296768).setOnClickListener(new RetryClickListener(this));
    }

    public EmptyDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmptyDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
