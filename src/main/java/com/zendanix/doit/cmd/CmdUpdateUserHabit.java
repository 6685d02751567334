/*
 * Updates one habit's sign-in settings for a user from six positional arguments: openid, habit id,
 * sign_week text, state, start date and end date. The reply is only the shared ResponseStatus.
 */
package com.zendanix.doit.cmd;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class CmdUpdateUserHabit extends BaseCmd<CmdUpdateUserHabit.Params, BaseCmd.ResponseStatus> {
    @Override
    protected Params buildParams(Object... values) {
        Params params = new Params();
        params.openid = (String) values[0];
        params.habitId = (String) values[1];
        params.signWeek = (String) values[2];
        // values[3] must be an Integer and the other five must be Strings; the dates are passed on
        // as given, without checks.
        params.state = (int) values[3];
        params.signStartDate = (String) values[4];
        params.signEndDate = (String) values[5];
        return params;
    }

    @Override
    protected String getApiName() {
        return "https://api.example/habit/sign/update_user_habit";
    }

    @Keep
    static class Params {
        String openid;

        @SerializedName("habit_id")
        String habitId;

        @SerializedName("sign_week")
        String signWeek;

        /**
         * The Java field state is sent under the key sign_date_state.
         */
        @SerializedName("sign_date_state")
        int state;

        @SerializedName("sign_start")
        String signStartDate;

        @SerializedName("sign_end")
        String signEndDate;

    }
}
