/*
 * Sends a user log entry. Only the openid comes from the caller; buildParams fills in the rest
 * with a fixed app id, the current time from TimeUtil, OS code 1, the device's API level and fixed
 * version strings. The reply is the shared ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.os.Build;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import common.app.lib.util.TimeUtil;

public class CmdUserLog extends BaseCmd<CmdUserLog.Params, BaseCmd.ResponseStatus> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.appId = "YOUR_WECHAT_APP_ID";
        params.openid = (String) values[0];
        params.time = TimeUtil.currentTime();
        params.os = 1;
        // SDK_INT is the device's API level, for example 28, sent as an int under OS_VERSION.
        params.osVersion = Build.VERSION.SDK_INT;
        params.sdkVersion = "1.2.0";
        params.gameVersion = "1.2.0";
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/sdk/WxUserLog/user_log";
    }

    @Keep
    static class Params {
        @SerializedName("APP_ID")
        String appId;

        @SerializedName("OPEN_ID")
        String openid;

        @SerializedName("TIME")
        String time;

        @SerializedName("OS")
        int os;

        @SerializedName("OS_VERSION")
        int osVersion;

        @SerializedName("SDK_VERSION")
        String sdkVersion;

        @SerializedName("GAME_VERSION")
        String gameVersion;
    }
}
