/*
 * Loads one page of the user's own habits. buildParams takes openid, page and size, plus an
 * optional challenge id. The reply holds a list of HabitCard entries, page totals and a
 * toSignCount. Each card holds per-user values such as reminders and days, with a nested HabitInfo
 * under the HABIT key.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户获取自己习惯列表
 */

public class CmdUserMyHabit extends BaseCmd<CmdUserMyHabit.Params, CmdUserMyHabit.Results> {

    @Keep
    static class Params {
        String openid;
        /**
         * When the caller passes only three arguments, this keeps its int default of 0.
         */
        @SerializedName("challenge_id")
        int challengeId;
        int page;
        int size;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public List<HabitCard> list;
        public int totalPage;
        public int totalRecord;
        public int toSignCount;
    }

    @Keep
    public static class HabitCard {
        @SerializedName("HABIT_ID")
        public String habitId;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("STATE")
        public int state;
        @SerializedName("JOIN")
        public String join;
        @SerializedName("FINISH_RATE")
        public String finishRate;
        /**
         * SING_TYPE and SING_TIP are the JSON keys as written. The Java field names may change,
         * but the key strings must match the JSON.
         */
        @SerializedName("SING_TYPE")
        public int singType;
        @SerializedName("DAYS")
        public String days;
        @SerializedName("SING_TIP")
        public String signTip;
        @SerializedName("REMIND_STATE")
        public String remindState;
        @SerializedName("REMIND_TYPE")
        public String remindType;
        @SerializedName("REMIND_TIME")
        public String remindTime;
        @SerializedName("HABIT")
        public HabitInfo habit;


    }

    @Keep
    public static class HabitInfo {
        @SerializedName("NAME")
        public String name;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("HABIT_TYPES")
        public String habitTypes;
        /**
         * CHALLENGES_PERSON is mapped to an int named joinNum here, whereas the library list and
         * search commands read the same key as a String.
         */
        @SerializedName("CHALLENGES_PERSON")
        public int joinNum;
        @SerializedName("SIGN_TIMES")
        public int signTimes;
        @SerializedName("DESC")
        public String desc;
        @SerializedName("RULE_TYPES")
        public String ruleTypes;
        @SerializedName("RULE_START_TIME")
        public String ruleStartTime;
        @SerializedName("RULE_END_TIME")
        public String ruleEndTime;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("EDITABLE")
        public int editable;
    }

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.page  = (int) objects[1];
        params.size = (int) objects[2];
        // Example: (openid, 1, 20) leaves challengeId at 0, while (openid, 1, 20, 5) sets it to 5.
        if (objects.length > 3) {
            params.challengeId = (int) objects[3];
        }

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/user/my_habit";
    }
}
