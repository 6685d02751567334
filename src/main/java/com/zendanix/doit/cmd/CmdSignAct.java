/*
 * Records a check-in for one habit. It sends openid and habit id and reads back a Data object
 * holding a FAIL_REASON string.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 签到
 */

public class CmdSignAct extends BaseCmd<CmdSignAct.Params, CmdSignAct.Results> {

    @Keep
    static class Params {
        String openid;
        @SerializedName("habit_id")
        String habitId;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        @SerializedName("FAIL_REASON")
        public String failReason;
    }

    /**
     * Both arguments are strings, in the order openid, habit id. A missing one throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String) objects[1];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/sign/act";
    }
}
