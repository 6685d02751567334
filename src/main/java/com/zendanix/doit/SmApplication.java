/*
 * Application subclass that sets up process-wide services once at startup. MultiDex is installed
 * in attachBaseContext, before onCreate. onCreate then stores the instance statically and starts
 * ARouter, the network monitor, the WeChat API and push.
 */
package com.zendanix.doit;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.helper.PushHelper;
import com.sm.lib.network.NetworkMonitor;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 程序入口
 */
public class SmApplication extends Application {
    /**
     * Assigned at the start of onCreate, so it is null before the application has been created.
     */
    public static SmApplication instance;

    /**
     * Shared WeChat API handle, created in initWeChat during onCreate.
     */
    public static IWXAPI wxApi;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class in a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 阿里路由初始化
        ARouter.openLog();
        // ARouter requires openLog and openDebug to be called before init for them to take effect.
        ARouter.openDebug();
        ARouter.init(this);
        // 初始化网络监听模块
        NetworkMonitor.getInstance().register(getApplicationContext());
        // 向微信注册appId
        initWeChat();
        PushHelper.initXGPush(this);
    }

    private void initWeChat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

}
