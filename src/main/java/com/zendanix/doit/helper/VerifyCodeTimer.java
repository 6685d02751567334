/*
 * Turns a TextView into a verification-code countdown: while ticking it is disabled and shows the
 * seconds left, and when finished it becomes clickable again with a style chosen by its tag.
 */
package com.zendanix.doit.helper;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.ui.Logger;

/**
 * 验证码倒计时
 */
public class VerifyCodeTimer extends CountDownTimer {
    private TextView textView;

    public VerifyCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {   // 剩余的时间
        textView.setClickable(false);  //不可点击
        // Integer division floors the time, so 59999 ms left shows 59s.
        textView.setText(millisUntilFinished / 1000 + "s");                   //要更新剩余的时间
        textView.setBackgroundResource(R.drawable.btn_verification_code_disable_bg);

        textView.setTextColor(0xFF999999);
    }

    @Override
    public void onFinish() {      //如果结束了，就变成获取验证码样式
        textView.setText("获取验证码");
        textView.setClickable(true);    //可以被点击
        Logger.debug("mTextView.getTag() = " + textView.getTag());
        // The tag must be null or a Boolean; only Boolean true restores the active orange style,
        // while null or false keeps the grey look although the view is clickable again.
        if (textView.getTag() == null || !(boolean) textView.getTag()) {
            Logger.debug("mTextView==" + textView);
            Logger.debug("mTextView.getTag()==" + textView.getTag());
            Logger.debug("(boolean)mTextView.getTag() = " + textView.getTag());
            textView.setBackgroundResource(R.drawable.btn_verification_code_disable_bg);
            textView.setTextColor(0xFF999999);
        } else {
            Logger.debug("(boolean)mTextView.getTag() = " + (boolean) textView.getTag());
            textView.setBackgroundResource(R.drawable.btn_verification_code_default_bg);
            textView.setTextColor(0xFFFF5722);
        }
    }
}
