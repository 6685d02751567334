/*
 * Requests one page of challenges for a user. buildParams takes the openid, the page number and
 * the page size, in that order. The reply fills Data with paging totals and a list of Challenge
 * entries, each carrying its own HabitInfo list. Params and Data fields have no @SerializedName,
 * so their Java names are the JSON keys.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 目标列表
 */
public class CmdChallengeList extends BaseCmd<CmdChallengeList.Params, CmdChallengeList.Results> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        // page and size must be passed as Integer objects; a Long fails the cast and a null fails
        // the unboxing.
        params.page = (Integer) values[1];
        params.size = (Integer) values[2];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/Challenge/challenge_list";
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
        /**
         * Gson leaves a missing field at its default, so list is null when the reply omits it.
         */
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
        @SerializedName("JOIN")
        public int join;
        @SerializedName("FINISH")
        public int finishNum;
        @SerializedName("HABIT_LIST")
        public List<HabitInfo> habitList;
        @SerializedName("REMIND_TIME")
        public String remindTime;
        @SerializedName("REMIND_STATE")
        public String remindState;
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
