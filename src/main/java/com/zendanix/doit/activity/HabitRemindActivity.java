/*
 * Lets the user turn the reminder for one habit on or off, pick its time, and send the choice to
 * the server. onCreate reads the habit id, the saved time and the on/off flag from the Intent and
 * sets the checkbox from them; the checkbox then shows or hides the time area. The commit button
 * sends the state, the displayed time and a stored token through CmdUserSignRemind. On success
 * onRemindResult posts an EventBus event and closes the screen. remindTime keeps the value passed
 * in, and the picker changes only the displayed text.
 */
package com.zendanix.doit.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUserSignRemind;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Expects the extras "habitId", "time" as hour:minute text, and "remind" as a boolean.
 */
@Route(path = "/habit/notification")
public class HabitRemindActivity extends BaseToolbarActivity {
    private RelativeLayout timeArea;
    private CheckBox remindCheckBox;
    private TextView remindTimeView;

    private String habitId;
    private boolean remindEnabled;
    private String remindTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_habit_remind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeArea = findViewById(R.id.rl_time_area);
        remindCheckBox = findViewById(R.id.cb_remind);
        remindTimeView = findViewById(R.id.tv_remind_time);

        // Turning the box off only hides the area. Turning it back on resets the shown time to
        // remindTime, which drops any time picked in between.
        remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    showTimeArea();
                } else {
                    hideTimeArea();
                }
            }
        });

        // The picker opens at the time parsed from remindTime, the value passed in, not the text
        // currently shown. If it is missing or parsing fails, the exception is only printed and
        // the picker starts at 00:00.
        timeArea.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                int hour = 0;
                int minute = 0;
                try {
                    String [] split = remindTime.split(":");
                    hour = Integer.parseInt(split[0]);
                    minute = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same zero-padding as the habit detail pickers, so 7 and 30 become "07:30". Only
                // remindTimeView changes, never remindTime.
                new TimePickerDialog(HabitRemindActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        String hourStr;
                        String minuteStr;
                        if (hour < 10) {
                            hourStr = "0" + hour;
                        } else {
                            hourStr = String.valueOf(hour);
                        }
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = String.valueOf(minute);
                        }
                        remindTimeView.setText(hourStr + ":" + minuteStr);
                    }
                }, hour, minute, true).show();
            }
        });

        findViewById(R.id.tv_commit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The state is sent as 1 for on and 2 for off. The displayed time is sent in both
                // cases, and the token is read from preferences under "xgToken", null when nothing
                // was stored.
                int remindState;
                if(remindCheckBox.isChecked()) {
                    remindState = 1;
                } else {
                    remindState = 2;
                }
                String time = remindTimeView.getText().toString();
                String xgToken = PreferenceUtils.getString(getApplicationContext(), "xgToken", null);
                sendRemindRequest(remindState, time, xgToken);
            }
        });

        Intent intent = getIntent();
        if(intent != null) {
            habitId = intent.getStringExtra("habitId");
            remindTime = intent.getStringExtra("time");
            remindEnabled = intent.getBooleanExtra("remind", false);
        }

        // Both calls are needed because setChecked notifies the listener only when the state
        // changes. The explicit show or hide makes the area match the extra even when the box
        // already had that state.
        if(remindEnabled) {
            remindCheckBox.setChecked(true);
            showTimeArea();
        } else {
            remindCheckBox.setChecked(false);
            hideTimeArea();
        }
    }
    private void sendRemindRequest(int remindState, String time, String token) {
        // Sent as user id, habitId, state, time and token, in that order.
        final CmdExecutor cmd = new CmdUserSignRemind();
        RequestListeners.Listener listener = new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onSuccess(String response) {
                if(response == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    return;
                }
                BaseCmd.ResponseStatus status = (BaseCmd.ResponseStatus) cmd.parseResult(response);
                onRemindResult(status);
            }
        };
        cmd.execute(listener, LoginManager.getUserId(), habitId, remindState, time, token);
    }

    private void onRemindResult(BaseCmd.ResponseStatus result) {
        // A null parse result returns without any message.
        if(result == null) {
            return;
        }

        // The toast is chosen from the checkbox state at the moment the reply arrives.
        if(result.statusCode == BaseCmd.successCode) {
            // 习惯提醒设置发生变化
            EventBus.getDefault().post(new TaggedValue(109));
            if (remindCheckBox.isChecked()) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_remind_success));
            } else {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_close_remind_success));
            }
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), result.statusMsg);
        }
    }
    private void showTimeArea() {
        timeArea.setVisibility(View.VISIBLE);
        // The text is overwritten only when a time was passed in; otherwise the layout's text
        // stays.
        if(remindTime != null) {
            remindTimeView.setText(remindTime);
        }
    }

    private void hideTimeArea() {
        timeArea.setVisibility(View.GONE);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }
}
