/*
 * Fetches a user's check-in summary for one habit, keyed by openid and habit id. The reply maps
 * upper-case keys onto Data. Most values, such as HABIT_RATE and OVER_NUM, arrive as strings,
 * while LEVEL and SUSPEND are ints.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户签到信息
 */

public class CmdSignScore extends BaseCmd<CmdSignScore.Params, CmdSignScore.Results> {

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
        @SerializedName("TITLE")
        public String title;
        /**
         * Rates are kept as strings, so parse them before doing arithmetic.
         */
        @SerializedName("HABIT_RATE")
        public String habitRate;
        @SerializedName("LEVEL_RATE")
        public String levelRate;
        @SerializedName("LEVEL")
        public int level;
        @SerializedName("ADD_TIME")
        public String addTime;
        @SerializedName("UPDATE_TIME")
        public String updateTime;
        @SerializedName("DYNAMIC_DAY")
        public String dynamicDay;
        @SerializedName("OVER_NUM")
        public String overNum;
        @SerializedName("INSIST")
        public String insist;
        @SerializedName("LEVEL_TIP")
        public String levelTip;
        @SerializedName("SUSPEND")
        public int suspend;
    }

    /**
     * Uses the same openid-then-habit-id order as the check-in command, so both can be called with
     * the same arguments.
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
        return "https://api.service.example/habit/sign/score";
    }
}
