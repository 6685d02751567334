package com.zendanix.doit.cmd;

import com.sm.lib.request.RequestListeners;

/**
 * 命令接口
 */
public interface CmdExecutor<R> {

    /**
     * 执行命令
     */
    void execute(RequestListeners.Listener listener, Object... params);

    /**
     * 解析返回结果
     */
    R parseResult(String json);
}
