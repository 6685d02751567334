package com.zendanix.doit.server;

import com.sm.lib.request.RequestListeners;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.cmd.CmdExecutor;

/** Runs a command the way the app does: execute, then parseResult of the body onSuccess hands over. */
final class Cmds {
    static <R> R run(CmdExecutor<R> cmd, Object... args) {
        final String[] body = new String[1];
        final boolean[] done = new boolean[1];
        cmd.execute(new RequestListeners.Listener() {
            @Override public void onSuccess(String data) { body[0] = data; done[0] = true; }
            @Override public void onError(Exception e) { done[0] = true; }
            @Override public void onFailure(Exception e) { done[0] = true; }
        }, args);
        TestBackend.waitFor(() -> done[0]);
        return cmd.parseResult(body[0]);
    }
}
