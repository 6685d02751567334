/*
 * Checks an SMS verification code against a phone number. The reply has a status, a timestamp and
 * an empty data object.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 验证码验证
 */

public class CmdVerifySMS extends BaseCmd<CmdVerifySMS.Params, CmdVerifySMS.Results> {
    @Keep
    static class Params {
        String mobile_refe;
        String phone;
        String verify_code;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus{
        @SerializedName("timestamp")
        public int timestamp;

        public Data data;

    }

    @Keep
    public static class Data {

    }
    /**
     * Arguments are mobile_refe, phone, then verify code. This order differs from the send
     * command, where app id comes first.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.mobile_refe = (String)objects[0];
        params.phone = (String)objects[1];
        params.verify_code = (String)objects[2];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/account/sms_verify";
    }
}
