/*
 * RxJava callback for the permission request result, bound to one SplashActivity. True moves on to
 * the delayed start of the main page, and false shows the missing-permission dialog.
 */
package com.zendanix.doit.activity;

import rx.functions.Action1;

/**
 * 权限申请结果：全部允许则延时进入主页，否则提示缺少权限
 */
class PermissionResultAction implements Action1<Boolean> {
    private final SplashActivity activity;

    PermissionResultAction(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            activity.goToMainDelayed();
        } else {
            activity.showPermissionDialog();
        }
    }
}
