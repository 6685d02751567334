/*
 * Drives the phone-binding screen: the user types an 11-character phone number, asks for an SMS
 * code, types a 4-character code and confirms. onViewClicked validates lengths and starts either
 * sendSms or verifySms. Both send a request through a CmdExecutor and show a loading dialog that
 * every callback path dismisses. A successful send starts a countdown on the code button; a
 * successful verify routes to "/user/setBindPhonePwd" with the phone and code. A single
 * TextWatcher recomputes the button looks and clear icons from both fields, and an EventBus
 * subscription registered in onCreate and removed in onDestroy lets a posted TaggedValue close the
 * screen.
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
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdSendSMS;
import com.zendanix.doit.cmd.CmdVerifySMS;
import com.zendanix.doit.helper.VerifyCodeTimer;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.widget.XEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入手机号和验证码页面
 */

@Route(path = "/setting/bindingPhone")
public class BindPhoneActivity extends BaseToolbarActivity {
    /** The running resend countdown, cancelled when the screen goes. */
    private VerifyCodeTimer timer;
    @BindView(R.id.edt_phone)
    XEditText edtPhone;
    @BindView(R.id.edt_verification_code)
    XEditText edtVerificationCode;
    @BindView(R.id.btn_verification_code)
    Button btnVerificationCode;
    @BindView(R.id.iv_phone_clear)
    ImageView ivPhoneClear;
    @BindView(R.id.iv_verification_code_clear)
    ImageView ivVerificationCodeClear;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private String channel;
    /**
     * Phone text captured at the last code or confirm click; the verify success callback forwards
     * this value, so it reflects the field at click time rather than at response time.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected String getToolbarTitle() {
        return "绑定手机";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @BindView fields stay null until this call, so it must come before the listener
        // registration below.
        ButterKnife.bind(this);

        channel = getIntent().getStringExtra("channel");
        // One watcher serves both fields and rereads both texts on every change, so the result
        // does not depend on which field was edited.
        edtPhone.addTextChangedListener(inputWatcher);
        edtVerificationCode.addTextChangedListener(inputWatcher);

        // Paired with the unregister in onDestroy; this subscription is what lets another screen
        // close this one through onEvent.
        EventBus.getDefault().register(this);
    }

    @OnClick({ R.id.btn_verification_code, R.id.btn_confirm,
            R.id.iv_phone_clear, R.id.iv_verification_code_clear })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_verification_code:
                phone = edtPhone.getText().toString();
                // Passes only for exactly 11 characters: "13812345678" sends the request,
                // "1381234567" shows the toast instead.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    sendSms(phone);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "请输入11位数字的手机号码");
                }
                break;
            case R.id.btn_confirm:
                phone = edtPhone.getText().toString();
                verificationCode = edtVerificationCode.getText().toString();
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    // The code must be exactly 4 characters here, while the watcher enables
                    // confirm for any non-empty code; a 3-character code enables the button but
                    // gets this toast on click.
                    if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() == 4) {
                        verifySms();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "请输入4位验证码");
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), "请输入11位数字的手机号码");
                }
                break;
            case R.id.iv_phone_clear:
                edtPhone.setText("");
                break;
            case R.id.iv_verification_code_clear:
                edtVerificationCode.setText("");
                break;
        }
    }

    /**
     * Code text captured on the confirm click; the verifySms success callback reads it when
     * building the route to the next screen.
     */
    String verificationCode;

    /**
     * Sends the current field texts through CmdVerifySMS. On a success status it routes on with
     * the phone and verificationCode fields captured at click time; otherwise it toasts the server
     * message, a parse error, a network error or a server error.
     */
    private void verifySms() {
        LoadingDialog.getInstance().show(this,
                getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdVerifySMS();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String responseJson) {
                // A null body is reported as a parse error instead of being parsed.
                if (responseJson != null) {
                    CmdVerifySMS.Results results = (CmdVerifySMS.Results) executor.
                            parseResult(responseJson);
                    int statusCode = results.statusCode;
                    // Any status other than BaseCmd.successCode shows the returned statusMsg and
                    // leaves the user on this screen.
                    if (statusCode == BaseCmd.successCode) {
                        // 验证成功
                        ARouter.getInstance().build("/user/setBindPhonePwd")
                                .withString("phone", phone)
                                .withString("verificationCode", verificationCode)
                                .navigation();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.toast_parse_error);
                }
                // Placed after both branches so the dialog closes whether or not the response
                // could be used.
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(),
                        R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(),
                        R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "4", edtPhone.getText().toString(), edtVerificationCode.getText().toString());
    }

    /**
     * Follows the same request and dismissal pattern as verifySms, using CmdSendSMS. On success it
     * creates a new VerifyCodeTimer on the code button and stores it in timer, so onDestroy
     * cancels the most recently started countdown.
     */
    private void sendSms(String phone) {
        LoadingDialog.getInstance().show(this,
                getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdSendSMS();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String responseJson) {
                if (responseJson != null) {
                    CmdSendSMS.Results results = (CmdSendSMS.Results) executor.
                            parseResult(responseJson);
                    int statusCode = results.statusCode;
                    if (statusCode == BaseCmd.successCode) {
                        // 验证码发送倒计时
                        timer = new VerifyCodeTimer(btnVerificationCode, 60*1000, 1000);
                        timer.start();
                        ToastUtils.showToast(getApplicationContext(), "已发送，请注意查收");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(),
                            R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(),
                        R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(),
                        R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "13", "4", edtPhone.getText().toString());
    }

    /**
     * Only afterTextChanged does work. The field initializer runs when the activity is
     * constructed, so the watcher already exists when onCreate attaches it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phoneNum = edtPhone.getText().toString();
            String verificationCode = edtVerificationCode.getText().toString();
            // Valid phone: the code button is tagged true, and confirm is enabled only if the code
            // field is also non-empty. Example: 11 characters plus code "12" enables confirm; the
            // same phone with an empty code disables it.
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
                btnVerificationCode.setTag(true);
                // The look is changed only while the button is clickable, so a button made
                // unclickable elsewhere keeps its current background and color.
                if (btnVerificationCode.isClickable()) {
                    btnVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_default_bg);
                    btnVerificationCode.setTextColor(0xffd32f2f);
                }
                if (!TextUtils.isEmpty(verificationCode)) {
                    btnConfirm.setBackgroundResource(R.drawable.orange_circle_bg);
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setBackgroundResource(R.drawable.gray_circle_bg);
                    btnConfirm.setEnabled(false);
                }
            } else {
                btnConfirm.setBackgroundResource(R.drawable.gray_circle_bg);
                btnConfirm.setEnabled(false);
                btnVerificationCode.setTag(false);
                btnVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_disable_bg);
                if (btnVerificationCode.isClickable()) {
                    btnVerificationCode.setTextColor(0xffaeaeae);
                }
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // as text appears or disappears.
            if (!TextUtils.isEmpty(phoneNum)) {
                ivPhoneClear.setVisibility(View.VISIBLE);
            } else {
                ivPhoneClear.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(verificationCode)) {
                ivVerificationCodeClear.setVisibility(View.VISIBLE);
            } else {
                ivVerificationCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Delivered on the main thread, so finish runs on the UI thread; a TaggedValue with any other
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = false)
    public void onEvent(TaggedValue taggedValue) {
        if(taggedValue.value == 119) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until an SMS send succeeds; cancelling stops a countdown that would
        // otherwise keep updating the button of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }

        // Without this the default EventBus keeps referencing the destroyed activity and keeps
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
