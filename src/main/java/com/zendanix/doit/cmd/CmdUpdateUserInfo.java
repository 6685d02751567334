/*
 * Updates the user's profile. Six positional strings become openid, sex, signature, nickname, icon
 * and push switch, and the reply carries only a status and an empty Data.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户更新个人信息
 */

public class CmdUpdateUserInfo extends BaseCmd<CmdUpdateUserInfo.Params, CmdUpdateUserInfo.Results> {

    @Keep
    static class Params {
        String openid;
        String sex;
        String signature;
        @SerializedName("nick_name")
        String nickname;
        String icon;
        @SerializedName("msg_push_switch")
        String msgPushSwitch;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {}


    /**
     * All six arguments are required and must be strings, even sex and the push switch, which are
     * not numbers here.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.sex = (String) objects[1];
        params.signature = (String) objects[2];
        params.nickname = (String) objects[3];
        params.icon = (String) objects[4];
        params.msgPushSwitch = (String) objects[5];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/store/update_userinfo";
    }
}
