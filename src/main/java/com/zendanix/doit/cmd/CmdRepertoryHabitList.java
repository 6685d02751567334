/*
 * Lists habits from the habit library page by page, with a types value sent alongside openid, page
 * and size. Each HabitInfo in the reply carries a join state and an IS_SELF flag as ints, and its
 * other values as strings.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 得到习惯库习惯列表
 */

public class CmdRepertoryHabitList extends BaseCmd<CmdRepertoryHabitList.Params, CmdRepertoryHabitList.Results> {

    @Keep
    static class Params {
        String openid;
        int page;
        int size;
        int types;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        public List<HabitInfo> list;
        public int totalPage;
        public int totalRecord;
    }

    @Keep
    public static class HabitInfo {
        @SerializedName("ID")
        public String id;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("NAME")
        public String name;
        @SerializedName("EXP")
        public String exp;
        @SerializedName("USER_ID")
        public String userId;
        @SerializedName("CHALLENGES_PERSON")
        public String challengesPerson;
        @SerializedName("STATE")
        public int state;
        @SerializedName("RULE")
        public String rule;
        @SerializedName("JOIN_STATE")
        public int joinState;
        @SerializedName("IS_SELF")
        public int isSelf;
    }

    /**
     * Argument order is openid, page, size, types. The last three are unboxed from Integer, so
     * passing a Long or a null fails with ClassCastException or NullPointerException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.page  = (int) objects[1];
        params.size = (int) objects[2];
        params.types = (int) objects[3];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/repertory/habit_list";
    }
}
