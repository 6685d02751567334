package com.zendanix.doit.fragment;

/**
 * 首页各页面的基类，用户信息变化时由首页通知刷新
 */
public abstract class BaseIndexFragment extends BaseFragment {

    /**
     * 刷新用户信息
     *
     * @param result 用户信息变化的结果
     */
    public abstract void refreshUserInfo(String result);
}
