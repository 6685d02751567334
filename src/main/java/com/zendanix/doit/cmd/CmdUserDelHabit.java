/*
 * Deletes a habit the user created, sending openid and habit id in that order, and expects only a
 * status back.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 创建的习惯中删除习惯
 */

public class CmdUserDelHabit extends BaseCmd<CmdUserDelHabit.Params, BaseCmd.ResponseStatus> {

    @Keep
    static class Params {
        String openid;
        @SerializedName("habit_id")
        String habitId;
    }

    /**
     * A missing second argument throws ArrayIndexOutOfBoundsException before any Params is
     * returned.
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
        return "https://api.service.example/habit/user/del_habit";
    }
}
