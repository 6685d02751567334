/*
 * Fetches one challenge's details. buildParams packs the caller's positional arguments into
 * Params, and the reply is read through Results into Data and then GoalData, whose HabitInfo list
 * holds per-habit counts. The @SerializedName keys fix the JSON names on both sides, and @Keep
 * stops code shrinking from renaming these classes.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CmdChallengeInfo extends BaseCmd<CmdChallengeInfo.Params, CmdChallengeInfo.Results> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        // The first two arguments must be Strings; with fewer than two values the array access
        // throws ArrayIndexOutOfBoundsException.
        params.openid = (String) values[0];
        params.challengeId = (String) values[1];
        // The last two arguments are optional. With ("u1", "c7") both flags stay 0, and with
        // ("u1", "c7", 1) only getKeepDay becomes 1; a null Integer here fails when it is unboxed
        // into the int field.
        if (values.length > 2) {
            params.getKeepDay = (Integer) values[2];
        }
        if (values.length > 3) {
            params.getFinishRate = (Integer) values[3];
        }
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/Challenge/challenge_info";
    }

    @Keep
    static class Params {
        String openid;
        @SerializedName("challenge_id")
        String challengeId;

        @SerializedName("get_keep_day")
        int getKeepDay;

        @SerializedName("get_finish_rate")
        int getFinishRate;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        /**
         * The reply nests the goal one level deeper, under a second data key inside Data.
         */
        @SerializedName("data")
        public GoalData goalData;
    }

    @Keep
    public static class GoalData {
        //目标Id
        @SerializedName("ID")
        public String id;
        //目标名称
        @SerializedName("NAME")
        public String name;
        //目标创建时间
        @SerializedName("ADD_TIME")
        public String addTime;
        //目标备注
        @SerializedName("REMARK")
        public String remark;
        //参加用户个数
        @SerializedName("JOIN")
        public int join;
        //完成用户个数
        @SerializedName("FINISH")
        public int finish;
        //挑战中的习惯的统计
        @SerializedName("HABIT_LIST")
        public List<HabitInfo> habitList;
        /**
         * KEEP_DAY is read as a String, so callers must parse it if they need a number.
         */
        @SerializedName("KEEP_DAY")
        public String keepDay;
        //完成百分比
        @SerializedName("FINISH_RATE")
        public int finishRate;
        //挑战习惯
        @SerializedName("CHALLENGES")
        public String challenges;
        //提醒时间
        @SerializedName("REMIND_TIME")
        public String remindTime;
        //是否提醒
        @SerializedName("REMIND_STATE")
        public String remindState;
        //服务器时间
        @SerializedName("NOW_TIME")
        public String nowTime;
    }

    @Keep
    public static class HabitInfo {
        @SerializedName("HABIT")
        public String habitId;
        //习惯名称
        @SerializedName("NAME")
        public String name;
        @SerializedName("ICON")
        public String icon;
        //签到次数
        @SerializedName("SIGN")
        public int sign;
        @SerializedName("DAYS")
        public String days;
    }
}
