/*
 * Base activity without a toolbar: initWindow runs before setContentView with getLayoutId, then
 * initView and initData. onUserInfoChanged is the hook for a change of the user's info.
 */
package com.sm.lib.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initWindow() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * 用户信息变化
     */
    public void onUserInfoChanged(String result) {
    }
}
