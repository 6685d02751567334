/*
 * Lists one page of challenges for a user, taking the openid, page and size in that order. Each
 * Challenge here reports FINISH_RATE and its reminder state and time, along with HabitInfo entries
 * that carry per-habit SIGN counts.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CmdMyChallengeList extends BaseCmd<CmdMyChallengeList.Params, CmdMyChallengeList.Results> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        // page and size must be Integer objects; a null argument throws on unboxing.
        params.page = (Integer) values[1];
        params.size = (Integer) values[2];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/Challenge/my_challenge_list";
    }

    @Keep
    static class Params {
        String openid;
        int page;
        int size;
    }


    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public int totalPage;
        public int totalRecord;
        public List<Challenge> list;
    }

    @Keep
    public static class Challenge {
        @SerializedName("ID")
        public String id;
        @SerializedName("NAME")
        public String name;
        @SerializedName("REMARK")
        public String remark;
        /**
         * FINISH_RATE is an int here, whereas CmdUserHabitInfo reads the same key as a String.
         */
        @SerializedName("FINISH_RATE")
        public int finishRate;
        @SerializedName("HABIT_LIST")
        public List<HabitInfo> habitList;
        @SerializedName("REMIND_STATE")
        public String remindState;
        @SerializedName("REMIND_TIME")
        public String remindTime;
    }

    @Keep
    public static class HabitInfo {
        @SerializedName("HABIT")
        public String habit;
        @SerializedName("NAME")
        public String name;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("SIGN")
        public int sign;
        @SerializedName("DAYS")
        public String days;
    }
}
