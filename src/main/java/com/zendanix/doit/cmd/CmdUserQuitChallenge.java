/*
 * Asks the server to remove a user from a challenge, given an openid and a challenge id in that
 * order, sent under the keys openid and challenge_id.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class CmdUserQuitChallenge extends BaseCmd<CmdUserQuitChallenge.Params, BaseCmd.ResponseStatus> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        // values must hold at least two Strings, or the array access or the cast throws.
        params.openid = (String) values[0];
        params.challengeId = (String) values[1];
        return params;
    }

    @Override
    protected String getApiName() {
        // Only success or failure comes back, through ResponseStatus.
        return "https://api.example/habit/user/quit_challenge";
    }

    @Keep
    static class Params {
        String openid;
        @SerializedName("challenge_id")
        String challengeId;
    }
}
