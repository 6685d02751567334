/*
 * Asks the server to send a verification code to a phone, and the reply's data holds a PHONE
 * value. The Params fields carry no @SerializedName, so they go out under their own snake_case
 * names.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 手机验证码下发
 */

public class CmdSendSMS extends BaseCmd<CmdSendSMS.Params, CmdSendSMS.Results> {
    @Keep
    static class Params {
        String app_id;
        String mobile_refe;
        String phone;
        String openid;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus{
        @SerializedName("timestamp")
        public int timestamp;

        public Data data;

    }

    @Keep
    public static class Data {
        @SerializedName("PHONE")
        public String phone;
    }
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.app_id = (String)objects[0];
        params.mobile_refe = (String)objects[1];
        params.phone = (String)objects[2];
        // openid is optional: calls with only three arguments leave it null instead of throwing.
        if(objects.length >= 4) {
            params.openid = (String) objects[3];
        }
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/account/sms_send";
    }
}
