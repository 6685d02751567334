/*
 * Builds the request that binds a phone number to an account. Five positional String arguments are
 * copied into Params, which Gson writes under the snake_case keys given by SerializedName. The
 * reply is read as the shared BaseCmd.ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定手机号
 */

public class CmdBindingPhone extends BaseCmd<CmdBindingPhone.Params, BaseCmd.ResponseStatus> {

    @Override
    protected Params buildParams(Object... objects) {
        // Arguments must come in the order openid, app id, verify code, phone, password. Fewer
        // than five throws ArrayIndexOutOfBoundsException, and a non-String throws
        // ClassCastException.
        Params params = new Params();
        params.openid = (String) objects[0];
        params.appId = (String) objects[1];
        params.verifyCode = (String) objects[2];
        params.phone = (String) objects[3];
        params.password = (String) objects[4];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/account/bind_phone";
    }

    @Keep
    static class Params {
        @SerializedName("openid")
        String openid;

        @SerializedName("app_id")
        String appId;

        @SerializedName("verify_code")
        String verifyCode;

        @SerializedName("phone")
        String phone;

        @SerializedName("password")
        String password;
    }
}
