/*
 * Fetches the phone number of an account. It sends app id, account id and session id, and the
 * number comes back as data.phone under the key PHONE.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 获取用户手机号码
 */

public class CmdGetPhone extends BaseCmd<CmdGetPhone.Params, CmdGetPhone.Results> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        // The Params fields are already snake_case, so they need no SerializedName. The argument
        // order is app id, account id, session id.
        params.app_id = (String)objects[0];
        params.account_id = (String)objects[1];
        params.session_id = (String)objects[2];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/account/get_user_phone";
    }

    @Keep
    public static class Data {
        /** 手机号码 **/
        @SerializedName(value = "PHONE")
        public String phone;

    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    static class Params {
        String app_id;
        String account_id;
        String session_id;
    }
}
