/*
 * Searches the habit library by name for a given openid. Unlike the list commands, no page or size
 * is sent, and Results.data is a plain list of Data items with no page counts.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 搜索习惯库
 */

public class CmdRepertorySearch extends BaseCmd<CmdRepertorySearch.Params, CmdRepertorySearch.Results> {

    @Keep
    static class Params {
        String openid;
        String name;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public List<Data> data;
    }

    @Keep
    public static class Data {
        @SerializedName("ID")
        public String id;
        @SerializedName("TYPES")
        public String type;
        /**
         * STATE is read as a String here, while JOIN_STATE is an int. Keep these field types in
         * step with the JSON values returned.
         */
        @SerializedName("STATE")
        public String state;
        @SerializedName("NAME")
        public String name;
        @SerializedName("ICON")
        public String icon;
        @SerializedName("RULE")
        public String rule;
        @SerializedName("EXP")
        public String exp;
        @SerializedName("JOIN_STATE")
        public int joinState;
        @SerializedName("CHALLENGES_PERSON")
        public String challengesPerson;
    }

    /**
     * Takes openid, then the search name, both strings.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.name = (String) objects[1];

        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.service.example/habit/repertory/search";
    }
}
