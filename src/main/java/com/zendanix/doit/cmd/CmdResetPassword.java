/*
 * Changes the account password using a phone number and an SMS verification code. The reply
 * carries only a status, a timestamp and an empty data object.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 修改密码
 */

public class CmdResetPassword extends BaseCmd<CmdResetPassword.Params, CmdResetPassword.Results> {
    @Keep
    static class Params {
        String app_id;
        String verify_code;
        String phone;
        String password;
    }

    @Keep
    public static class Results extends ResponseStatus{
        @SerializedName("timestamp")
        public int timestamp;

        public Data data;

    }

    @Keep
    public static class Data {

    }
    /**
     * The argument order differs from the field order: app id, phone, password, then verify code
     * as the fourth argument.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.app_id = (String)objects[0];
        params.phone = (String)objects[1];
        params.password = (String)objects[2];
        params.verify_code = (String )objects[3];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/account/changePassword";
    }
}
