/*
 * Quits a habit for the user by openid and habit id, and expects only a status in reply. Its
 * arguments take the same order as the add and delete commands.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户退出习惯
 */

public class CmdUserQuitHabit extends BaseCmd<CmdUserQuitHabit.Params, BaseCmd.ResponseStatus> {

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
        return "https://api.service.example/habit/user/quit_habit";
    }
}
