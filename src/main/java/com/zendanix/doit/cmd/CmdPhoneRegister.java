/*
 * Registers an account by phone: buildParams maps five positional strings into Params, and
 * getApiName gives the account register endpoint. Results wraps the response status, a timestamp
 * and a data object holding the new user's profile.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 手机号注册
 */

public class CmdPhoneRegister extends BaseCmd<CmdPhoneRegister.Params, CmdPhoneRegister.Results> {

    @Keep
    static class Params {
        @SerializedName("app_id")
        String appId;
        @SerializedName("verify_code")
        String verifyCode;
        @SerializedName("login_account")
        String loginAccount;
        String password;
        @SerializedName("nick_name")
        String nickname;
        String channel;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {

        public Data data;
        public int timestamp;

    }
    @Keep
    public static class Data {
        public UserInfo userInfo;
    }
    @Keep
    public static class UserInfo {
        @SerializedName("ID")
        public int id;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("NICK_NAME")
        public String nickname;
        @SerializedName("IS_BIND_PHONE")
        public String isBindPhone;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("SIGNATURE")
        public String signature;
    }


    /**
     * Callers must pass at least five arguments in this order: app id, verify code, login account,
     * password, nickname. Fewer throws ArrayIndexOutOfBoundsException, and a non-String throws
     * ClassCastException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.appId = (String) objects[0];
        params.verifyCode = (String)objects[1];
        params.loginAccount = (String)objects[2];
        params.password = (String)objects[3];
        params.nickname = (String)objects[4];
        // The channel is a fixed string here, and callers cannot set it.
        params.channel = "xiaomi";

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/account/register";
    }
}
