/*
 * Edits a goal's reminder. The intent's goalId, time and remind extras set up the screen. The
 * check box shows or hides the time row, and tapping that row opens a TimePickerDialog that writes
 * "hour:minute" into timeText. The confirm button sends a CmdChallengeRemind request. A success
 * status posts an EventBus TaggedValue, shows a "set" or "cancelled" toast chosen by the check
 * box, and closes the screen; any other status shows the server message and keeps the screen open.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanix.meirizuodao.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdChallengeRemind;
import com.zendanix.doit.helper.LoginManager;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class GoalRemindActivity extends BaseToolbarActivity {
    /**
     * Read from the launching intent and sent unchanged with every request; it stays null if the
     * intent has no goalId extra.
     */
    private String goalId;
    private RelativeLayout remindLayout;
    CheckBox remindCheck;
    TextView timeText;

    /**
     * Reminder time from the launching intent. showRemindLayout copies it into timeText each time
     * the row is shown, which replaces any time picked before the box was unchecked and checked
     * again.
     */
    String time;
    private boolean remind;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goal_remind;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.title_goal_remind);
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_close_black_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindLayout= findViewById(R.id.remindLayout);
        remindCheck= findViewById(R.id.remindCheck);
        timeText= findViewById(R.id.timeText);
        remindCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    showRemindLayout();
                }else {
                    hideRemindLayout();
                }
            }
        });
        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog=new TimePickerDialog(new TimePickerDialog.OnTimeListener() {
                    @Override
                    public void onTimeSelected(String hour, String minuteStr) {
                        // The picker's strings are joined as they arrive, so their padding is
                        // kept: "08" and "05" give "08:05". Confirm later sends exactly this text.
                        timeText.setText(hour+":"+minuteStr);
                    }
                });
                dialog.show(getSupportFragmentManager());
            }
        });
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is 1 when the box is checked and 0 when it is not. The timeText text is
                // sent in both cases, even while its row is hidden.
                if(remindCheck.isChecked()){
                    requestChallengeRemind(1, LoginManager.getCurrentUser().userId,timeText.getText().toString());
                }else {
                    requestChallengeRemind(0, LoginManager.getCurrentUser().userId,timeText.getText().toString());
                }
            }
        });
        Intent intent=getIntent();
        if(intent!=null){
            goalId=intent.getStringExtra("goalId");
            time=intent.getStringExtra("time");
            remind=intent.getBooleanExtra("remind",false);
        }
        // setChecked calls the listener only when the state changes. The direct show or hide call
        // makes the row match even when the box already had that state.
        if(remind){
            remindCheck.setChecked(true);
            showRemindLayout();
        }else {
            remindCheck.setChecked(false);
            hideRemindLayout();
        }


    }

    /**
     * 隐藏提醒部分
     */
    final void hideRemindLayout(){
        remindLayout.setVisibility(View.GONE);
    }

    /**
     * 显示提醒部分，并填入已有的提醒时间
     */
    final void showRemindLayout(){
        remindLayout.setVisibility(View.VISIBLE);
        if(time!=null){
            timeText.setText(time);
        }
    }

    /**
     * 请求设置目标提醒
     */
    final void requestChallengeRemind(int status,String userId,String time){
        // cmd is final so the anonymous listener can parse the response with the same instance
        // that sent the request.
        final CmdExecutor<CmdChallengeRemind.Results> cmd=new CmdChallengeRemind();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                // Failures and errors both pass null, and handleRemindResult then returns without
                // a toast, so the screen stays open.
                handleRemindResult(null);
            }

            @Override
            public void onError(Exception e) {
                handleRemindResult(null);
            }

            @Override
            public void onSuccess(String data) {
                handleRemindResult(cmd.parseResult(data));
            }
        },userId,goalId,status,time,null);
    }

    /**
     * The check box is read again when the response arrives, so the toast matches its state at
     * that moment rather than when confirm was pressed.
     */
    private void handleRemindResult(BaseCmd.ResponseStatus result){
        if(result==null){
            return;
        }
        if(result.statusCode==BaseCmd.successCode){
            EventBus.getDefault().post(new TaggedValue(127));
            if(remindCheck.isChecked()){
                ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_set_remind_success));
            }else {
                ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_cancel_remind_success));
            }
            finish();
        }else {
            ToastUtils.showToast(getApplicationContext(),result.statusMsg);
        }
    }
}
