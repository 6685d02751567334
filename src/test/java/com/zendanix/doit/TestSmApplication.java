package com.zendanix.doit;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * Robolectric uses this instead of the manifest's SmApplication ("Test" + name, same package).
 * ARouter's singleton outlives each test's Application, so it is destroyed after each test and
 * SmApplication.onCreate() initialises it afresh for the next one.
 */
public class TestSmApplication extends SmApplication implements TestLifecycleApplication {
    @Override public void beforeTest(Method method) { }
    @Override public void prepareTest(Object test) { }
    @Override public void afterTest(Method method) { ARouter.getInstance().destroy(); }
}
