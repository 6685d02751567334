/*
 * Logs in by sending a single code argument with a fixed channel string. The reply nests the
 * profile as data.userInfo. It holds a session id, user and account ids, and two binding flags,
 * plus profile fields such as nickname, sex and push switch.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 微信登录-wxlogin
 */

public class CmdWXLogin extends BaseCmd<CmdWXLogin.Params, CmdWXLogin.Results> {

    @Keep
    static class Params {
        String code;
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

    @Keep
    public static class UserInfo {
        @SerializedName("SESSION_ID")
        public String sessionId;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("ACCOUNT_ID")
        public String accountId;
        @SerializedName("NICK_NAME")
        public String nickName;
        /**
         * The binding flags arrive as strings, not booleans, so compare their text.
         */
        @SerializedName("IS_BIND_PHONE")
        public String isBindingPhone;
        @SerializedName("IS_BIND_WX")
        public String isBindingWX;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("SIGNATURE")
        public String signature;
        @SerializedName("SEX")
        public String sex;
        @SerializedName("MSG_PUSH_SWITCH")
        public String msgPushSwitch;
    }

    /**
     * Only the first argument is read, and the channel is the same fixed value the phone register
     * command sends.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.code = (String)objects[0];
        params.channel = "xiaomi";
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/account/wx_login";
    }
}
