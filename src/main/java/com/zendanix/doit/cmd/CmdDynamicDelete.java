/*
 * Deletes a dynamic by id on behalf of openid. Both fields go out under their own names, and only
 * a ResponseStatus returns.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

/**
 * 删除动态
 */

public class CmdDynamicDelete extends BaseCmd<CmdDynamicDelete.Params, BaseCmd.ResponseStatus> {

    /**
     * The order is openid, then id.
     */
    @Override
    protected Params buildParams(Object... objects) {
        Params params = new Params();
        params.openid = (String) objects[0];
        params.id = (String) objects[1];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/dynamic/delete";
    }

    @Keep
    static class Params {

        String openid;

        String id;
    }
}
