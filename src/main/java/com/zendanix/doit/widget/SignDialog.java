/*
 * Shows a centered result dialog after a sign-in attempt, titled with the success or failure
 * string chosen by the constructor flag. Tapping the card body and tapping the close text take the
 * same path. Unless the stored preference isStopAutoGotoDynamicsActivity is true, the habit's
 * record screen opens through ARouter, and then the dialog dismisses.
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
import com.sm.lib.prefs.PreferenceUtils;

public class SignDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private boolean signSuccess;
    private String habitId;

    public SignDialog(Activity activity, String habitId, boolean signSuccess) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.habitId = habitId;
        this.signSuccess = signSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);//显示在中间
        setContentView(R.layout.dialog_habit_sign);

        Display d = this.activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();  //设置宽度为屏幕宽度
        getWindow().setAttributes(p);
        // Outside touches are ignored so that closing goes through the click handler. The back key
        // can still cancel the dialog, and that route skips the navigation.
        setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
        TextView tvTitle = findViewById(R.id.tv_sign_result_title);
        if (signSuccess) {
            tvTitle.setText(R.string.sign_state_success);
        } else {
            tvTitle.setText(R.string.sign_state_fail);
        }
        // The card body is clickable as a whole, so a tap anywhere on it acts like the close text.
        findViewById(R.id.ll_sign_dialog).setOnClickListener(this);
        findViewById(R.id.tv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sign_dialog:
            case R.id.tv_close:
                // Read at tap time with a default of false, so the record screen opens unless this
                // preference was stored as true.
                boolean isStopAuto = PreferenceUtils.getBoolean(getContext(), "isStopAutoGotoDynamicsActivity", false);
                if (!isStopAuto) {
                    ARouter.getInstance().build("/dynamics/record")
                            .withString("habitId", habitId)
                            .navigation();
                }
                dismiss();
                break;
        }
    }
}
