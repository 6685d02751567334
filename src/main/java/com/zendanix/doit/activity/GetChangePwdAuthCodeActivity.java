/*
 * Runs the first step of a password change. The user types an 11-character phone number, requests
 * an SMS code, types a 4-character code, and once the server accepts it the screen navigates to
 * the "/setting/changePassword" route carrying the phone and code. One TextWatcher shared by both
 * input fields re-evaluates the button states and clear icons after every edit. Click handlers
 * copy the input into the phone and verificationCode fields before each request, because the
 * request arguments and the navigation read those fields and not the live text. The activity
 * listens on EventBus from onCreate to onDestroy and closes itself when a TaggedValue whose value
 * is 120 arrives.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdSendSMS;
import com.zendanix.doit.cmd.CmdVerifySMS;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.helper.VerifyCodeTimer;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.XEditText;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取修改密码验证码页
 */
@Route(path = "/setting/getAuthCode")
public class GetChangePwdAuthCodeActivity extends BaseToolbarActivity {
    /** The running resend countdown, cancelled when the screen goes. */
    private VerifyCodeTimer verifyCodeTimer;

    /**
     * ButterKnife.bind in onCreate fills these views, so they are null before that call.
     */
    @BindView(R.id.edt_phone) XEditText edtPhone;
    @BindView(R.id.iv_phone_clear) ImageView ivPhoneClear;
    @BindView(R.id.edt_verification_code) XEditText edtVerificationCode;
    @BindView(R.id.btn_verification_code) Button btnVerificationCode;
    @BindView(R.id.btn_next) Button btnNext;
    @BindView(R.id.iv_verification_code_clear) ImageView ivVerificationCodeClear;
    /**
     * Copied from the phone field on every click of the code or next button, before that click's
     * length check runs; sendSmsCode and verifyAuthCode send this copy.
     */
    private String phone;
    /**
     * Set only after both the phone check and the code check pass in the next-button branch.
     */
    private String verificationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listeners are added, because edtPhone and edtVerificationCode stay
        // null until binding.
        ButterKnife.bind(this);
        edtPhone.addTextChangedListener(textWatcher);
        edtVerificationCode.addTextChangedListener(textWatcher);
        // Paired with unregister in onDestroy, so onEvent is delivered only while the activity
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_change_pwd_auth_code;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected String getToolbarTitle() {
        return "修改密码";
    }

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    /**
     * Both fields share this watcher and afterTextChanged ignores its argument, so an edit in
     * either field re-reads both fields and rebuilds the whole form state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNum = edtPhone.getText().toString();
            String code = edtVerificationCode.getText().toString();

                // Only the length is checked here, not the characters. For example "1380013800"
                // has 10 characters, which disables next whatever the code field holds.
                if (TextUtils.isEmpty(phoneNum)||phoneNum.length()!=11) {
                    btnNext.setBackgroundResource(R.drawable.gray_circle_bg);
                    btnNext.setEnabled(false);

                    // The tag records whether the phone is valid. The code button's background and
                    // text color change only while it is clickable, so a non-clickable button
                    // keeps the look it already has.
                    btnVerificationCode.setTag(false);
                    if (btnVerificationCode.isClickable()) {
                        btnVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_disable_bg);
                        btnVerificationCode.setTextColor(0xffaeaeae);
                    }
                } else {
                    btnVerificationCode.setTag(true);
                    if (btnVerificationCode.isClickable()) {
                        btnVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_default_bg);
                        btnVerificationCode.setTextColor(0xffd32f2f);
                    }

                    // Any non-empty code enables next; the exact four-character rule is enforced
                    // only when next is clicked.
                    if (!TextUtils.isEmpty(code)) {
                        btnNext.setBackgroundResource(R.drawable.orange_circle_bg);
                        btnNext.setEnabled(true);
                    } else {
                        btnNext.setBackgroundResource(R.drawable.gray_circle_bg);
                        btnNext.setEnabled(false);
                    }
                }


            // The clear icons use INVISIBLE rather than GONE, so they keep their space in the
            // layout and the fields do not shift.
            if (!TextUtils.isEmpty(phoneNum)) {
                ivPhoneClear.setVisibility(View.VISIBLE);
            } else {
                ivPhoneClear.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(code)) {
                ivVerificationCodeClear.setVisibility(View.VISIBLE);
            } else {
                ivVerificationCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Shows the loading dialog and sends CmdVerifySMS with "2", phone and verificationCode. Every
     * callback path dismisses the dialog. A successful check navigates onward but does not finish
     * this screen.
     */
    private void verifyAuthCode(){
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor cmd = new CmdVerifySMS();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    // The cast depends on CmdVerifySMS.parseResult returning its own Results type.
                    CmdVerifySMS.Results results = (CmdVerifySMS.Results) cmd.parseResult(response);
                    // Any status other than BaseCmd.successCode shows the server's statusMsg and
                    // stays on this screen.
                    if (results.statusCode == BaseCmd.successCode) {
                        ARouter.getInstance().build("/setting/changePassword")
                                .withString("phone", phone).withString("code", verificationCode)
                                .navigation();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    // A null response is reported as a parse error, separately from network errors
                    // (onError) and server errors (onFailure).
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "2",phone,verificationCode);
    }
    /**
     * Requests an SMS code with "13", "2" and phone, using the same loading dialog and error
     * toasts as verifyAuthCode.
     */
    private void sendSmsCode() {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor cmd = new CmdSendSMS();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    CmdSendSMS.Results results = (CmdSendSMS.Results) cmd.parseResult(response);
                    if (results.statusCode == BaseCmd.successCode) {
                        // Each successful send starts a new timer on the code button, running
                        // 60000 ms with 1000 ms ticks (60 ticks); onDestroy cancels it.
                        verifyCodeTimer = new VerifyCodeTimer(btnVerificationCode, 60000L, 1000L);
                        verifyCodeTimer.start();
                        ToastUtils.showToast(getApplicationContext(), "已发送，请注意查收");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "13","2",phone);
    }

    /**
     * One handler serves the four views. The branch is chosen by view id.
     */
    @OnClick({R.id.iv_phone_clear, R.id.btn_verification_code, R.id.btn_next,
            R.id.iv_verification_code_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_clear:
                edtPhone.setText("");
                break;
            case R.id.btn_verification_code:
                // The phone is read again at click time, so the value sent always matches the
                // current text even if the watcher has not run.
                phone = edtPhone.getText().toString();
                if (TextUtils.isEmpty(phone)||phone.length()!=11) {
                    ToastUtils.showToast(getApplicationContext(), "请输入11位数字的手机号码");
                    return;
                }
                // Sets the tag to true again after validation, matching what the watcher sets for
                // an 11-character phone.
                btnVerificationCode.setTag(true);
                sendSmsCode();
                break;
            case R.id.btn_next:
                phone = edtPhone.getText().toString();
                String code = edtVerificationCode.getText().toString();
                if (TextUtils.isEmpty(phone)||phone.length()!=11) {
                    ToastUtils.showToast(getApplicationContext(), "请输入11位数字的手机号码");
                    return;
                }
                // The code must be exactly four characters. For example "123" shows the toast and
                // "1234" goes on to verification.
                if (TextUtils.isEmpty(code)||code.length()!=4) {
                    ToastUtils.showToast(getApplicationContext(), "请输入4位验证码");
                    return;
                }
                verificationCode = code;
                verifyAuthCode();
                break;
            case R.id.iv_verification_code_clear:
                edtVerificationCode.setText("");
                break;
        }
    }

    /**
     * Delivered on the main thread. Because it is not sticky, only events posted while registered
     * arrive, and any value other than 120 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue event) {
        if (event.value == 120) {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        // Unregisters after super.onDestroy so EventBus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
