/*
 * Posts a comment on a dynamic. Openid, dynamic id, habit id and content are taken in that order,
 * the two ids are sent under snake_case keys, and only a ResponseStatus comes back.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 发布评论
 */

public class CmdCommentAct extends BaseCmd<CmdCommentAct.Params, BaseCmd.ResponseStatus> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.dynamicId = (String) objects[1];
        params.habitId = (String) objects[2];
        params.content = (String) objects[3];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/comment/act";
    }

    /**
     * Openid and content have no SerializedName, so their field names are the JSON keys. Renaming
     * them changes the request.
     */
    @Keep
    static class Params {

        String openid;

        @SerializedName("dynamic_id")
        String dynamicId;

        @SerializedName("habit_id")
        String habitId;

        String content;
    }
}
