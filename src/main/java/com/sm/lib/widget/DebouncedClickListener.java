/*
 * Tells single from double clicks on a view: the first click starts a 100 ms timer on the main
 * thread, later clicks only raise the counter, and when the timer fires the count picks the
 * callback and is reset to zero.
 */
package com.sm.lib.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * description：防抖点击事件, 单击/双击明确区分
 * <BR/>
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private int clickCount;
    private Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSingleClick(View view);

    public void onDoubleClick(View view) {
    }

    @Override
    public void onClick(View view) {
        clickCount++;
        if (clickCount == 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only exactly two clicks count as a double click; one click, or three, run
                    // onSingleClick.
                    if (clickCount == 2) {
                        onDoubleClick(view);
                    } else {
                        onSingleClick(view);
                    }
                    clickCount = 0;
                }
            }, 100);
        }
    }
}
