/*
 * Shows a centered, full-width dialog with rule text and two choices for one habit. The text given
 * to the constructor is shown in onCreate. Backing off dismisses the dialog, while agreeing only
 * passes the habit id to the listener registered through setAgreeListener.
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

import com.zendanix.meirizuodao.R;

public class HabitRuleDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private String habitId, content;
    private TextView tvContent, tvThinkAbout, tvAgree;
    private OnAgreeListener agreeListener;

    public HabitRuleDialog(Activity activity, String habitId, String content) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.habitId = habitId;
        this.content = content;
    }

    /**
     * Can be called before or after the dialog is shown, because onClick reads the field at tap
     * time. A null listener makes the agree button do nothing.
     */
    public void setAgreeListener(OnAgreeListener listener) {
        this.agreeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);//显示在中间
        setContentView(R.layout.dialog_habit_rule);

        Display d = this.activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();  //设置宽度为屏幕宽度
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        tvContent = findViewById(R.id.tv_content);
        tvThinkAbout = findViewById(R.id.tv_think_about);
        tvAgree = findViewById(R.id.tv_agree);
        tvThinkAbout.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        // The content is shown exactly as passed to the constructor; a null leaves the view empty.
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_think_about:
                dismiss();
                break;
            // Unlike the think-about button, agree does not call dismiss here. The only effect is
            // the callback, when one is set.
            case R.id.tv_agree:
                if (agreeListener != null) {
                    agreeListener.onAgree(habitId);
                }
                break;
        }
    }

    /**
     * Callback for the agree button; it receives the habit id the dialog was built with.
     */
    public interface OnAgreeListener {

        void onAgree(String habitId);
    }
}
