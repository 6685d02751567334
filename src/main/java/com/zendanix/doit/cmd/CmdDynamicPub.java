/*
 * Publishes a dynamic under a habit. It sends openid, habit id, content, images, address and an
 * integer type. Results adds no fields to ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 发布动态
 */

public class CmdDynamicPub extends BaseCmd<CmdDynamicPub.Params, CmdDynamicPub.Results> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.habitId = (String) objects[1];
        params.content = (String) objects[2];
        // imgs is a single String, unlike the IMGS list that CmdDynamicList reads back. Any
        // combining of several images happens before this call.
        params.imgs = (String) objects[3];
        params.address = (String) objects[4];
        // Type must be a non-null Integer, since unboxing null throws NullPointerException.
        params.type = (Integer) objects[5];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/dynamic/pub";
    }

    @Keep
    static class Params {

        String openid;

        @SerializedName("habit_id")
        String habitId;

        String content;

        String imgs;

        String address;

        int type;
    }

    @Keep
    public static class Results extends BaseCmd.ResponseStatus {
    }
}
