/*
 * Sends the WX binding request with a code and an openid, and parses the reply into Results. Its
 * data.userInfo carries the account's profile, binding flags, push switch and session id.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定微信
 */

public class CmdBindingWX extends BaseCmd<CmdBindingWX.Params, CmdBindingWX.Results> {

    /**
     * The order is code, then openid. Params has no SerializedName, so the JSON keys are the field
     * names themselves, and renaming a field changes the request.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.code = (String) objects[0];
        params.openid = (String) objects[1];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/account/bind_wx";
    }

    @Keep
    static class Params {

        String code;

        String openid;
    }

    /**
     * Results extends ResponseStatus, so the status fields and data arrive in one object. Gson
     * leaves data null when the reply has no data key.
     */
    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public UserInfo userInfo;
    }

    /**
     * Every value here is a String, the bind flags and push switch included, so callers compare
     * text rather than booleans or numbers. The keys are upper-case to match the reply.
     */
    @Keep
    public static class UserInfo {
        @SerializedName("ACCOUNT_ID")
        public String accountId;

        @SerializedName("USER_ID")
        public String userId;

        @SerializedName("NICK_NAME")
        public String nickName;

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
