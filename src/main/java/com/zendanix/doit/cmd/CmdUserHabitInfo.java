/*
 * Fetches one habit's details for a user from an openid and a habit id. The reply's Data holds the
 * user's settings for that habit (sign week, dates, reminder, state) and nests the habit
 * definition as HabitInfo under HABIT. Some numeric-looking values are read as Strings and others
 * as ints, so each field type must match what the server sends, or Gson fails the parse.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 用户的习惯详情
 */
public class CmdUserHabitInfo extends BaseCmd<CmdUserHabitInfo.Params, CmdUserHabitInfo.Results> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        params.targetUserId = (String) values[0];
        // Only values[0] and values[1] are read; both must be Strings.
        params.habitId = (String) values[1];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/user/user_habit_info";
    }

    @Keep
    static class Params {
        String openid;
        @SerializedName("target_user")
        String targetUserId;
        @SerializedName("habit_id")
        String habitId;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * HABIT is an object here, while in CmdChallengeInfo the same key holds a String id.
         */
        @SerializedName("HABIT")
        public HabitInfo habit;
        @SerializedName("DAYS")
        public String days;
        //习惯的完成率
        @SerializedName("FINISH_RATE")
        public String finishRate;
        @SerializedName("JOIN")
        public String join;
        //提醒时间
        @SerializedName("REMIND_TIME")
        public String remindTime;
        //提醒状态
        @SerializedName("REMIND_STATE")
        public String remindState;
        @SerializedName("SIGN_WEEK")
        public String signWeek;
        @SerializedName("SING_TYPE")
        public int signType;
        @SerializedName("SIGN_DATE_STATE")
        public String signDateState;
        //签到开始时间
        @SerializedName("SIGN_START")
        public String signStart;
        @SerializedName("SIGN_END")
        public String signEnd;
        @SerializedName("STATE")
        public int state;
        @SerializedName("HABIT_ID")
        public String habitId;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("REMIND_TYPE")
        public String remindType;
    }

    @Keep
    public static class HabitInfo {
        //习惯名称
        @SerializedName("NAME")
        public String name;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("CHALLENGES_PERSON")
        public int joinNum;
        @SerializedName("HABIT_TYPES")
        public String habitTypes;
        @SerializedName("DESC")
        public String desc;
        @SerializedName("SIGN_TIMES")
        public int signTimes;
        /**
         * CHECK, EDITABLE and PUBLIC_STATE are ints, so Gson needs numbers under these keys.
         */
        @SerializedName("CHECK")
        public int checkState;
        @SerializedName("EDITABLE")
        public int editable;
        @SerializedName("RULE_TYPES")
        public String ruleTypes;
        //规则开始时间
        @SerializedName("RULE_START_TIME")
        public String ruleStartTime;
        @SerializedName("RULE_END_TIME")
        public String ruleEndTime;
        @SerializedName("PUBLIC_STATE")
        public int publicState;
        @SerializedName("USER_ID")
        public String userId;
    }
}
