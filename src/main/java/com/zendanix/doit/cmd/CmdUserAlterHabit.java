/*
 * Edits one of the user's habits. buildParams fills name, description, icon URL, state, rule type,
 * and start and end times from nine positional arguments, and the reply is just a status.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 修改习惯
 */

public class CmdUserAlterHabit extends BaseCmd<CmdUserAlterHabit.Params, BaseCmd.ResponseStatus> {
    @Keep
    static class Params {
        String openid;
        @SerializedName("habit_id")
        String habitId;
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
        int types;
    }

    /**
     * Order is openid, habit id, name, desc, icon URL, state, rule types, start time, end time.
     * Indexes five and six must be Integers, and unlike creation, both times are required.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String) objects[1];
        params.name = (String) objects[2];
        params.desc = (String) objects[3];
        params.iconUrl = (String) objects[4];
        params.state = (int) objects[5];
        params.ruleTypes = (int) objects[6];
        params.startTime = (String) objects[7];
        params.endTime = (String) objects[8];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/user/alter_habit";
    }
}
