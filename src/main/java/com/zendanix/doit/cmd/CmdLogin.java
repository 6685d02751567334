/*
 * Logs a user in with an app id, an account and a password, given in that order, and adds a fixed
 * channel string to every request. A successful reply nests the user's profile as Data.userInfo,
 * with the session id and the bind and push flags all read as Strings.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class CmdLogin extends BaseCmd<CmdLogin.Params, CmdLogin.Results> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.appId = (String) values[0];
        params.loginAccount = (String) values[1];
        params.password = (String) values[2];
        // channel is not a parameter, so every login sends this same value whatever the caller
        // passes.
        params.channel = "huawei";
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/account/login";
    }

    @Keep
    static class Params {
        @SerializedName("app_id")
        String appId;

        @SerializedName("login_account")
        String loginAccount;

        String password;

        String channel;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public UserInfo userInfo;
    }

    @Keep
    public static class UserInfo {
        @SerializedName("ID")
        public String id;

        @SerializedName("USER_ID")
        public String userId;

        @SerializedName("NICK_NAME")
        public String nickname;

        @SerializedName("ICON")
        public String icon;

        @SerializedName("ACCOUNT_ID")
        public String accountId;

        @SerializedName("SEX")
        public String sex;

        /**
         * Flags such as IS_BIND_PHONE stay Strings, so callers compare text rather than booleans.
         */
        @SerializedName("IS_BIND_PHONE")
        public String isBindingPhone;

        @SerializedName("SESSION_ID")
        public String sessionId;

        @SerializedName("MSG_PUSH_SWITCH")
        public String msgPushSwitch;

        @SerializedName("IS_BIND_WX")
        public String isBindingWX;

        @SerializedName("SIGNATURE")
        public String signature;
    }
}
