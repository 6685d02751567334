/*
 * Adds a user to a challenge, given an openid and a challenge id in that order. The reply gives
 * the challenge name and a list of Habit entries, each with an id and a name.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 加入目标
 */
public class CmdUserAddChallenge extends BaseCmd<CmdUserAddChallenge.Params, CmdUserAddChallenge.Results> {

    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        params.challengeId = (String) values[1];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/user/add_challenge";
    }

    @Keep
    static class Params {
        String openid;
        @SerializedName("challenge_id")
        String challengeId;
    }

    @Keep
    public static class Results extends ResponseStatus {
        public Data data;
    }

    @Keep
    public static class Data {
        @SerializedName("challenge_name")
        public String challengeName;
        public List<Habit> list;
    }

    @Keep
    public static class Habit {
        @SerializedName("ID")
        public String id;
        @SerializedName("NAME")
        public String name;
    }
}
