/*
 * Requests the details of one habit in the habit library by user openid and habit id. The reply's
 * single Data object maps the server's upper-case keys onto Java fields, and getApiName returns
 * the habit_info endpoint.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 获取习惯挑战列表详情
 */

public class CmdRepertoryHabitInfo extends BaseCmd<CmdRepertoryHabitInfo.Params, CmdRepertoryHabitInfo.Results> {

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
        @SerializedName("ID")
        public String id;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("NAME")
        public String name;
        @SerializedName("DESC")
        public String desc;
        @SerializedName("JOIN")
        public int join;
        @SerializedName("STATE")
        public int state;
        @SerializedName("RULE")
        public String rule;
        @SerializedName("PUBLIC_STATE")
        public int publicState;
        @SerializedName("START_TIME")
        public String startTime;
        @SerializedName("END_TIME")
        public String endTime;
        @SerializedName("CHECK")
        public int checkState;
        @SerializedName("EDITABLE")
        public int editable;
        /**
         * The RULE_TYPES key lands in a field named signType, so search for the key rather than
         * the field name when tracing rule data.
         */
        @SerializedName("RULE_TYPES")
        public String signType;
    }

    /**
     * Expects openid, then habit id, both strings. A null entry is stored as null, while a missing
     * second argument throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String)objects[1];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/repertory/habit_info";
    }
}
