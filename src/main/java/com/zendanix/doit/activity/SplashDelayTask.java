/*
 * Runnable that starts IndexActivity from the SplashActivity it was given. It does not finish the
 * splash screen itself.
 */
package com.zendanix.doit.activity;

import android.content.Intent;

/**
 * 闪屏等待结束后进入主页
 */
class SplashDelayTask implements Runnable {
    private final SplashActivity activity;

    SplashDelayTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, IndexActivity.class));
    }
}
