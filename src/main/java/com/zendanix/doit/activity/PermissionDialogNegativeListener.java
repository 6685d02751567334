/*
 * Keeps the SplashActivity it was built with and, on any click, calls its goToMainDelayed. The app
 * then goes on without the missing permissions.
 */
package com.zendanix.doit.activity;

import android.content.DialogInterface;

/**
 * 缺少权限对话框的取消：忽略，延时进入主页
 */
class PermissionDialogNegativeListener implements DialogInterface.OnClickListener {
    private final SplashActivity activity;

    PermissionDialogNegativeListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.goToMainDelayed();
    }
}
