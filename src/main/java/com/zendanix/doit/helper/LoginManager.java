/*
 * Holds the signed-in user in static memory and in preferences, and performs phone and WeChat
 * login. userId and the user JSON are written together through setCurrentUser. The getters fall
 * back to preferences when the in-memory copy is null, as after a process restart. Both login
 * methods send a command, parse the reply and store a UserVo built from the returned userInfo.
 * They then route to the habit index page, or back to the login page when the status code differs
 * from BaseCmd.successCode.
 */
package com.zendanix.doit.helper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.SmApplication;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdLoginNow;
import com.zendanix.doit.cmd.CmdWXLogin;
import com.zendanix.doit.event.UserVo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.FileUtils;
import com.sm.lib.ui.Logger;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;

/**
 * 用户登录
 */
public class LoginManager {

    /**
     * Set only by setCurrentUser; getCurrentUser does not fill it from preferences, so each call
     * after a restart parses the stored JSON again.
     */
    private static UserVo currentUser;
    private static String userId;  //用户id

    public static String getUserId() {
        if (userId != null) {   //优先返回内存中的用户id
            return userId;
        }
        // Falls back to the stored id without copying it into the field.
        return PreferenceUtils.getString(SmApplication.instance, "userId", null);   //  上下文 这条数据 默认 null
    }

    public static void setUserId(String userId) {
        LoginManager.userId = userId;
        PreferenceUtils.putString(SmApplication.instance, "userId", userId);
    }

    /**
     * 设置当前用户信息
     */
    public static void setCurrentUser(UserVo user) {
        currentUser = user;
        if (user != null) {
            setUserId(user.userId);
        } else {
            setUserId(null);
        }
        // Runs for a null user too, so logout replaces the stored user entry instead of leaving
        // the old one.
        PreferenceUtils.putString(SmApplication.instance, "user", FileUtils.toJson(user));  //保存用户信息 序列化
    }

    /**
     * 返回当前用户信息
     */
    public static UserVo getCurrentUser() {
        if (currentUser != null) {
            // Each call also rewrites userId, in memory and in preferences, to match the returned
            // user.
            setUserId(currentUser.userId);   //在内存中 获取id
            return currentUser;
        }
        UserVo user = (UserVo) FileUtils.fromJson(PreferenceUtils.getString(SmApplication.instance, "user", null));
        if (user != null) {
            setUserId(user.userId);
        }
        return user;
    }

    /**
     * 点击登录
     */
    public static void loginNow(final String mobile, final String password) {    //手机号 密码
        final CmdExecutor executor = new CmdLoginNow();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String data) {   //返回解析的json
                if (data != null) {
                    CmdLoginNow.Results results = (CmdLoginNow.Results) executor.parseResult(data);
                    if (results.statusCode == BaseCmd.successCode) {
                        if (results.data != null) {
                            // buildUser returns null when the reply has no userInfo, and
                            // setCurrentUser then clears the stored user before the index page
                            // opens.
                            setCurrentUser(buildUser(mobile, password, results.data.userInfo));
                            ARouter.getInstance().build("/habit/index").navigation();
                        }
                    } else {
                        // Only non-success codes route back to login; a success code with null
                        // data leaves the user on the current page with no message.
                        ARouter.getInstance().build("/user/login").navigation();
                    }
                } else {
                    ToastUtils.showToast(SmApplication.instance, R.string.toast_parse_error);
                }

                // Reached on every onSuccess path, so the loading dialog closes whether login
                // worked or not; onError and onFailure close it themselves.
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(SmApplication.instance, R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(SmApplication.instance, R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "13", mobile, password);
    }

    /**
     * 构建用户
     */
    private static UserVo buildUser(String mobile, String password, CmdLoginNow.UserInfo info) {  //user数据
        if (info == null) {
            return null;
        }
        UserVo user = new UserVo();

        // Mobile and password come from the caller, not the server; the rest is copied field by
        // field from userInfo.
        user.userId = info.userId;      //服务器字段和客户端不一样 所以均需要自己定义来
        user.mobile = mobile;
        user.password = password;
        user.iconUrl = info.icon;
        user.nickname = info.nickname;
        user.sex = info.sex;
        user.signature = info.signature;
        user.isBindingWX = info.isBindingWX;
        user.isBindingPhone = info.isBindingPhone;
        user.accountId = info.accountId;
        user.sessionId = info.sessionId;
        user.msgPushSwitch = info.msgPushSwitch;

        return user;
    }

    /**
     * 注销
     */
    public static void logout() {  //如果注销了，就变为null
        setCurrentUser(null);
    }


    /**
     * 微信登录
     */
    public static void wxLogin(final String code) {
        final CmdExecutor executor = new CmdWXLogin();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    CmdWXLogin.Results results = (CmdWXLogin.Results) executor.parseResult(data);
                    if (results.statusCode == BaseCmd.successCode) {  //请求成功
                        if (results.data != null) {
                            setCurrentUser(buildWxUser(code, results.data.userInfo));
                            ARouter.getInstance().build("/habit/index").navigation();
                        }
                    } else {
                        // Unlike loginNow, the server's status message is shown before returning
                        // to login, and no path here dismisses the loading dialog.
                        ToastUtils.showToast(SmApplication.instance, results.statusMsg);
                        ARouter.getInstance().build("/user/login").navigation();
                    }
                } else {
                    ToastUtils.showToast(SmApplication.instance, R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(SmApplication.instance, R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(SmApplication.instance, R.string.toast_server_error);
            }
        }, code);
    }

    /**
     * 构建微信用户
     */
    private static UserVo buildWxUser(String code, CmdWXLogin.UserInfo info) {
        Logger.debug("CmdWXLogin");
        if (info == null) {
            return null;
        }
        UserVo user = new UserVo();
        user.userId = info.userId;
        user.iconUrl = info.icon;
        user.nickname = info.nickName;
        user.sex = info.sex;
        user.signature = info.signature;
        user.isBindingWX = info.isBindingWX;
        user.isBindingPhone = info.isBindingPhone;
        user.accountId = info.accountId;
        user.sessionId = info.sessionId;
        user.msgPushSwitch = info.msgPushSwitch;
        // The WeChat code is kept as wxCode; mobile and password stay unset in this user.
        user.wxCode = code;

        return user;
    }
}
