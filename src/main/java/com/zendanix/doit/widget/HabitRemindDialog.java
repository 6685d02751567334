/*
 * Shows a full-width bottom sheet of actions for one habit and turns each tap into a single effect
 * followed by dismissal. The constructor only stores the habit id, reminder time and flags, and
 * onCreate binds the views. onClick then does one of two things. It either opens the reminder
 * settings, sign record or habit detail screen through ARouter, passing the stored values as
 * extras, or it posts a delete event on the default EventBus. Every button, cancel included, ends
 * by dismissing the sheet.
 */
package com.zendanix.doit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.meirizuodao.R;
import com.sm.lib.vo.TaggedValue;

import org.greenrobot.eventbus.EventBus;

public class HabitRemindDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only for its window manager, so the sheet can be sized to the display width.
     */
    private Activity activity;
    private String habitId, remindTime;
    private boolean remindEnabled;
    private TextView tvSignRecord, tvSetRemind,
            tvEditHabit, tvDeleteHabit, tvCancel;
    private View lineView;
    /**
     * Read once in onCreate, so it must be set through the constructor before the dialog is first
     * shown.
     */
    private boolean showEditOptions;

    public HabitRemindDialog(Activity activity, String habitId, String remindTime, boolean remindEnabled, boolean showEditOptions) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.habitId = habitId;
        this.remindTime = remindTime;
        this.remindEnabled = remindEnabled;
        this.showEditOptions = showEditOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window nothing below runs, so no views are bound and none of the buttons
        // respond.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);//显示在底部
        window.setWindowAnimations(R.style.BottomMenuAnimation);
        setContentView(R.layout.dialog_habit_more);

        Display d = this.activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();  //设置宽度为屏幕宽度
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        tvSignRecord = findViewById(R.id.tv_sign_record);
        tvSetRemind = findViewById(R.id.tv_set_remind);
        tvDeleteHabit = findViewById(R.id.tv_delete_habit);
        tvCancel = findViewById(R.id.tv_cancel);
        tvEditHabit = findViewById(R.id.tv_edit_habit);
        lineView = findViewById(R.id.view_line);
        tvSignRecord.setOnClickListener(this);
        tvSetRemind.setOnClickListener(this);
        tvEditHabit.setOnClickListener(this);
        tvDeleteHabit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // The edit button and its divider are only made visible here. When the flag is false they
        // keep whatever visibility the layout gives them.
        if (showEditOptions) {
            lineView.setVisibility(View.VISIBLE);
            tvEditHabit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_remind:
                // The reminder screen gets all three stored values, so it can open with this
                // habit's current time and on/off state.
                ARouter.getInstance().build("/habit/notification")
                        .withString("habitId", habitId)
                        .withString("time", remindTime)
                        .withBoolean("remind", remindEnabled)
                        .navigation();
                dismiss();
                break;
            case R.id.tv_sign_record:
                ARouter.getInstance().build("/dynamics/report")
                        .withString("habitId", habitId)
                        .navigation();
                dismiss();
                break;
            case R.id.tv_edit_habit:
                ARouter.getInstance().build("/habit/detail")
                        .withString("habitId", habitId)
                        .navigation();
                dismiss();
                break;
            case R.id.tv_delete_habit:
                // Deletion is not done here. The habit id is posted under tag 102 for whichever
                // subscriber handles that tag, and the sheet closes without waiting for a result.
                EventBus.getDefault().post(new TaggedValue(102, habitId));
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
