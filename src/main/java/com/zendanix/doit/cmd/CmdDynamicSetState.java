/*
 * Changes a dynamic's state. It sends the same openid, id and integer flag payload as the like
 * command, to a different endpoint, and reads a ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

/**
 * 设置动态状态
 */

public class CmdDynamicSetState extends BaseCmd<CmdDynamicSetState.Params, BaseCmd.ResponseStatus> {

    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.id = (String) objects[1];
        // The third argument must be a non-null Integer, or the unboxing cast throws.
        params.flag = (Integer) objects[2];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/dynamic/set_state";
    }

    @Keep
    static class Params {

        String openid;

        String id;

        // 操作类型
        int flag;
    }
}
