/*
 * Sets a check-in reminder for one habit from openid, habit id, remind state, remind time and a
 * form id, and reads back only a status.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 签到提醒设置
 */

public class CmdUserSignRemind extends BaseCmd<CmdUserSignRemind.Params, BaseCmd.ResponseStatus> {


    @Keep
    static class Params {
        String openid;
        @SerializedName("habit_id")
        String habitId;
        int type;
        @SerializedName("remind_type")
        int remindType;
        @SerializedName("remind_time")
        String remindTime;
        @SerializedName("remind_state")
        int remindState;
        @SerializedName("form_id")
        String formId;
    }

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String) objects[1];
        params.remindState = (int) objects[2];
        params.remindTime = (String) objects[3];
        params.formId = (String) objects[4];
        // type and remindType are fixed at 1 and 2, and callers cannot choose them. Only
        // remindState comes in as an int argument, at index two.
        params.type = 1;
        params.remindType = 2;

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/sign/remind";
    }
}
