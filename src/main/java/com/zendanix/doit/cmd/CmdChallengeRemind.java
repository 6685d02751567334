/*
 * Sets a challenge's reminder. buildParams reads openid, challenge id, state, time and form id
 * from five positional arguments, and always adds a remindType of 2. The reply carries only the
 * shared ResponseStatus fields.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 目标的闹钟提醒
 */

public class CmdChallengeRemind extends BaseCmd<CmdChallengeRemind.Params, CmdChallengeRemind.Results> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        params.challengeId = (String) values[1];
        // The (int) cast unboxes an Integer; any other boxed type, or null, throws.
        params.remindState = (int) values[2];
        params.remindTime = (String) values[3];
        params.formId = (String) values[4];
        // remindType is not taken from the caller, so every request from this command sends 2.
        params.remindType = 2;
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/challenge/remind";
    }

    @Keep
    static class Params {
        String openid;
        @SerializedName("remind_state")
        int remindState;
        @SerializedName("challenge_id")
        String challengeId;
        @SerializedName("form_id")
        String formId;
        @SerializedName("remind_type")
        int remindType;
        @SerializedName("remind_time")
        String remindTime;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
    }
}
