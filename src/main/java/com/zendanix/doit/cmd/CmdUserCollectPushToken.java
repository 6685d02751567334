/*
 * Sends a push token with the device's manufacturer, model and OS version, all Strings in that
 * argument order, and gets back only ResponseStatus. There is no @SerializedName, so the Java
 * field names are the keys sent.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

public class CmdUserCollectPushToken extends BaseCmd<CmdUserCollectPushToken.Params, BaseCmd.ResponseStatus> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        params.token = (String) values[1];
        params.manufacturer = (String) values[2];
        params.model = (String) values[3];
        params.osVer = (String) values[4];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/user/collect_push_token";
    }

    @Keep
    static class Params {
        String openid;
        String token;
        String manufacturer;
        String model;
        String osVer;
    }
}
