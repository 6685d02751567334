/*
 * Loads a user's profile card from the openid alone. The reply's Data.userInfo carries ids,
 * nickname, icon and signature. This UserInfo is a separate, smaller class from the one in
 * CmdLogin, so a change to one does not reach the other.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 个人中心（用户名片）
 */

public class CmdUserCenter extends BaseCmd<CmdUserCenter.Params, CmdUserCenter.Results> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        // Only the first argument is read; any extra values are ignored.
        params.openid = (String) values[0];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/store/user_center";
    }

    @Keep
    static class Params {
        String openid;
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

        @SerializedName("SIGNATURE")
        public String signature;
    }
}
