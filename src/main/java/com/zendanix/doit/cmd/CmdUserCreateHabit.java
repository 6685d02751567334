/*
 * Creates a new habit for the user from six to eight positional arguments and returns only a
 * status. Its Params match the alter command's, minus habit id and types.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户创建习惯
 */

public class CmdUserCreateHabit extends BaseCmd<CmdUserCreateHabit.Params, BaseCmd.ResponseStatus> {

    @Keep
    static class Params {
        String openid;
        String name;
        String desc;
        @SerializedName("icon_url")
        String iconUrl;
        int state;
        @SerializedName("rule_types")
        int ruleTypes;
        @SerializedName("start_time")
        String startTime;
        @SerializedName("end_time")
        String endTime;
    }

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.name = (String) objects[1];
        params.desc = (String) objects[2];
        params.iconUrl = (String) objects[3];
        // State and rule types are unboxed here, so they must be passed as Integers.
        params.state = (int) objects[4];
        params.ruleTypes = (int) objects[5];
        // Start and end times are optional: six arguments leave both null, seven set only the
        // start time, and eight set both.
        if(objects.length > 6) {
            params.startTime = (String) objects[6];
        }
        if(objects.length > 7) {
            params.endTime = (String) objects[7];
        }

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/user/create_habit";
    }
}
