/*
 * Sends a like action for a dynamic, with an integer flag choosing the operation. It reads back
 * only a ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

/**
 * 点赞
 */

public class CmdDynamicLike extends BaseCmd<CmdDynamicLike.Params, BaseCmd.ResponseStatus> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.id = (String) objects[1];
        // The third argument must be a boxed Integer. A null there throws NullPointerException
        // when it is unboxed into the int field.
        params.flag = (Integer) objects[2];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/dynamic/like";
    }

    @Keep
    static class Params {

        String openid;

        String id;

        // 操作类型
        int flag;
    }
}
