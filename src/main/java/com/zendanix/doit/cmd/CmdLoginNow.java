/*
 * Logs in with an account and password. buildParams takes app id, login account and password and
 * adds a channel fixed in code. The reply's data.userInfo returns the profile, binding flags and
 * session id. This UserInfo mirrors the one in CmdBindingWX but adds ID.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 登陆立即使用
 */

public class CmdLoginNow extends BaseCmd<CmdLoginNow.Params, CmdLoginNow.Results> {
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.appId = (String) objects[0];
        params.loginAccount = (String) objects[1];
        params.password = (String) objects[2];
        // Channel always comes from this constant and never from the arguments. Changing it means
        // editing this line.
        params.channel = "xiaomi";
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/account/login";
    }

    /**
     * app_id and login_account are renamed for the request, while password and channel go out
     * under their field names.
     */
    @Keep
    static class Params {
        @SerializedName("app_id")
        String appId;

        /** 登陆账号 **/
        @SerializedName("login_account")
        String loginAccount;

        /** 登陆密码 **/
        String password;

        String channel;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public UserInfo userInfo;
    }

    /**
     * All values are Strings. The field is nickname here but nickName in CmdBindingWX, so code
     * copying between the two types must map it by hand.
     */
    @Keep
    public static class UserInfo {
        /** 用户id**/
        @SerializedName("ID")
        public String id;

        @SerializedName("ACCOUNT_ID")
        public String accountId;

        @SerializedName("USER_ID")
        public String userId;

        @SerializedName("NICK_NAME")
        public String nickname;

        /** 性别**/
        @SerializedName("SEX")
        public String sex;

        /** 签名**/
        @SerializedName("SIGNATURE")
        public String signature;

        /** 头像URL**/
        @SerializedName("ICON")
        public String icon;

        /** 是否绑定微信**/
        @SerializedName("IS_BIND_WX")
        public String isBindingWX;

        /** 是否绑定手机**/
        @SerializedName("IS_BIND_PHONE")
        public String isBindingPhone;

        /** 消息推送开关**/
        @SerializedName("MSG_PUSH_SWITCH")
        public String msgPushSwitch;

        /** 用户会话id**/
        @SerializedName("SESSION_ID")
        public String sessionId;
    }
}
