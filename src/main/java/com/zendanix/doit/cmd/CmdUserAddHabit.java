/*
 * Adds a library habit to the user's own list by openid and habit id. It reads no data back, so
 * the response type is the bare ResponseStatus from BaseCmd.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户应用习惯库习惯
 */

public class CmdUserAddHabit extends BaseCmd<CmdUserAddHabit.Params, BaseCmd.ResponseStatus> {

    @Keep
    static class Params {
        String openid;
        @SerializedName("habit_id")
        String habitId;
    }

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String) objects[1];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/user/add_habit";
    }
}
