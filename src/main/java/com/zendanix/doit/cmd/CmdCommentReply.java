/*
 * Replies to a comment. It sends the same payload as posting a comment plus the comment_id being
 * answered, and reads a plain ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 回复评论
 */

public class CmdCommentReply extends BaseCmd<CmdCommentReply.Params, BaseCmd.ResponseStatus> {

    /**
     * Takes five Strings. The first four follow CmdCommentAct's order, and the id of the comment
     * being answered comes last.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.dynamicId = (String) objects[1];
        params.habitId = (String) objects[2];
        params.content = (String) objects[3];
        params.commentId = (String) objects[4];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/comment/reply";
    }

    @Keep
    static class Params {

        String openid;

        @SerializedName("dynamic_id")
        String dynamicId;

        @SerializedName("habit_id")
        String habitId;

        String content;

        @SerializedName("comment_id")
        String commentId;
    }
}
