/*
 * Deletes a comment or reply by its id for the given openid, and reads back only a ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 删除评论/回复
 */

public class CmdCommentDelete extends BaseCmd<CmdCommentDelete.Params, BaseCmd.ResponseStatus> {

    /**
     * The order is openid, then comment id. Each must be a String, or the cast throws
     * ClassCastException.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.commentId = (String) objects[1];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/comment/delete";
    }

    @Keep
    static class Params {

        String openid;

        @SerializedName("comment_id")
        String commentId;
    }
}
