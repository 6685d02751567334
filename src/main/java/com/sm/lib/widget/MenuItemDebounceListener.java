/*
 * Tells single from double clicks on a toolbar menu item: the first click starts a 200 ms timer on
 * the main thread, later clicks only raise the counter, and when the timer fires the count picks
 * the callback and resets to zero.
 */
package com.sm.lib.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * description：防抖点击事件, 单击/双击明确区分
 * <BR/>
 */
public abstract class MenuItemDebounceListener implements Toolbar.OnMenuItemClickListener {

    private int clickCount;
    private Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSingleClick(MenuItem item);

    public void onDoubleClick(MenuItem item) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        clickCount++;
        if (clickCount == 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Two or more clicks inside the window all count as one double click.
                    if (clickCount >= 2) {
                        onDoubleClick(item);
                    } else {
                        onSingleClick(item);
                    }
                    clickCount = 0;
                }
            }, 200);
        }
        // Every click is reported as handled, including those that only raise the counter.
        return true;
    }
}
