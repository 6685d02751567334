/*
 * Keeps the SplashActivity it was built with and, on any click, calls its openAppSettings. The
 * dialog and the clicked button are not used.
 */
package com.zendanix.doit.activity;

import android.content.DialogInterface;

/**
 * 缺少权限对话框的确定：前往应用设置
 */
class PermissionDialogPositiveListener implements DialogInterface.OnClickListener {
    private final SplashActivity activity;

    PermissionDialogPositiveListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openAppSettings();
    }
}
