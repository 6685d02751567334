/*
 * Runs a two-step password recovery on one screen: a phone step and a code step, shown one at a
 * time by toggling their layouts' visibility. A single TextWatcher serves both inputs and enables
 * the current step's button only at the right length, and onClick validates again before any
 * request. sendSms asks the server to send a code and, on success, switches to the code step with
 * a masked number. verifySmsCode then checks the code and, on success, routes to
 * "/user/resetPassword" with the phone and code. The back arrow returns from the code step to the
 * phone step before it closes the screen.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdSendSMS;
import com.zendanix.doit.cmd.CmdVerifySMS;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.Logger;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.XEditText;
import com.sm.lib.widget.ToastUtils;

@Route(path = "/user/findPassword")
public class FindPasswordActivity extends BaseToolbarActivity implements View.OnClickListener {

    private LinearLayout phoneLayout;
    private XEditText phoneEdit;
    private ImageView phoneClearView;
    private Button nextButton;
    private LinearLayout codeLayout;
    private TextView maskedPhoneView;
    private XEditText codeEdit;
    private ImageView codeClearView;
    private Button findNowButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected String getToolbarTitle() {
        return "找回密码";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    /**
     * Visibility is the only record of the current step, so the back arrow moves from the code
     * layout back to the phone layout and closes the screen only from the phone step.
     */
    @Override
    protected void onNavigationClick(View v) {
        if (codeLayout.getVisibility() == View.VISIBLE) {
            phoneLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.INVISIBLE);
        } else if (phoneLayout.getVisibility() == View.VISIBLE) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners and watchers are attached to them, hence this
        // order.
        bindViews();
        setClickListeners();
        addTextWatchers();
    }

    private void bindViews() {
        phoneLayout = findViewById(R.id.ll_fp_phone_layout);
        phoneEdit = findViewById(R.id.edt_fp_phone);
        phoneClearView = findViewById(R.id.iv_fp_phone_clear);
        nextButton = findViewById(R.id.btn_fp_next);
        codeLayout = findViewById(R.id.ll_fp_verification_code_layout);
        maskedPhoneView = findViewById(R.id.tv_fp_phone);
        codeEdit = findViewById(R.id.edt_fp_verification_code);
        codeClearView = findViewById(R.id.iv_fp_verification_code_clear);
        findNowButton = findViewById(R.id.btn_fp_find_now);
    }

    private void setClickListeners() {
        phoneClearView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        codeClearView.setOnClickListener(this);
        findNowButton.setOnClickListener(this);
    }

    private void addTextWatchers() {
        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Shared by both inputs; it decides which step to update by which layout is visible, not by
     * which field changed.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Phone step: the clear icon shows for any text, and the next button turns orange and
            // enabled only at exactly 11 characters; 10 digits keep it gray and disabled.
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                String phoneNum = phoneEdit.getText().toString();
                Logger.debug("phoneNum = " + phoneNum);
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneClearView.setVisibility(View.INVISIBLE);
                    nextButton.setBackgroundResource(R.drawable.gray_circle_bg);
                    nextButton.setEnabled(false);
                } else {
                    phoneClearView.setVisibility(View.VISIBLE);
                    if (phoneNum.length() == 11) {
                        nextButton.setBackgroundResource(R.drawable.orange_circle_bg);
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setBackgroundResource(R.drawable.gray_circle_bg);
                        nextButton.setEnabled(false);
                    }
                }
            } else if (codeLayout.getVisibility() == View.VISIBLE) {
                String verificationCodeStr = codeEdit.getText().toString();
                // only the length is logged, never the code itself
                Logger.debug("verificationCodeStr length = " + verificationCodeStr.length());
                // Code step: same rule, with exactly 4 characters.
                if (TextUtils.isEmpty(verificationCodeStr)) {
                    codeClearView.setVisibility(View.INVISIBLE);
                    findNowButton.setBackgroundResource(R.drawable.gray_circle_bg);
                    findNowButton.setEnabled(false);
                } else {
                    codeClearView.setVisibility(View.VISIBLE);
                    if (verificationCodeStr.length() == 4) {
                        findNowButton.setBackgroundResource(R.drawable.orange_circle_bg);
                        findNowButton.setEnabled(true);
                    } else {
                        findNowButton.setBackgroundResource(R.drawable.gray_circle_bg);
                        findNowButton.setEnabled(false);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing triggers the watcher, which hides the clear icon and disables the button again.
        if (id == R.id.iv_fp_phone_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.btn_fp_next) {
            String phone = phoneEdit.getText().toString();
            // The length check repeats the watcher's rule, and ViewUtils.isPhoneNumber then checks
            // the format, since 11 characters alone need not form a number.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                if (ViewUtils.isPhoneNumber(phone)) {
                    sendSms(phone);
                } else {
                    ToastUtils.showToast(this, "手机号格式错误");
                }
            }
        } else if (id == R.id.iv_fp_verification_code_clear) {
            codeEdit.setText("");
        } else if (id == R.id.btn_fp_find_now) {
            // The phone is read from the hidden phone field, which still holds the number the code
            // was sent to.
            String phone = phoneEdit.getText().toString();
            String verificationCode = codeEdit.getText().toString();
            if (!TextUtils.isEmpty(verificationCode)) {
                // The enabled button only proves 4 characters; the regex also requires digits, so
                // "12ab" gets a toast and no request.
                if (verificationCode.matches("[0-9]{4}")) {
                    verifySmsCode(phone, verificationCode);
                } else {
                    ToastUtils.showToast(this, "请输入4位数字验证码");
                }
            }
        }
    }

    /**
     * Shows a loading dialog and requests a code for phone; every callback dismisses the dialog.
     * The two leading arguments are fixed values passed through to CmdSendSMS.
     */
    private void sendSms(final String phone) {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdSendSMS();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    CmdSendSMS.Results results = (CmdSendSMS.Results) executor.parseResult(response);
                    if (results.statusCode == BaseCmd.successCode) {
                        // The step switch is posted with runOnUiThread, so the view changes happen
                        // on the main thread whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the code step replaces the phone step and the number
                                // is masked, e.g. 13812345678 shows as 138****5678. onClick sends
                                // only 11-character numbers, so substring(7) is always in range.
                                codeLayout.setVisibility(View.VISIBLE);
                                phoneLayout.setVisibility(View.INVISIBLE);
                                // mask the digits at positions 3..6
                                maskedPhoneView.setText(phone.substring(0, 3) + "****" + phone.substring(7));
                            }
                        });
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
        }, "13", "2", phone);
    }

    /**
     * Checks the code against the phone. On a success status it navigates to the reset screen with
     * both values as string extras and does not finish this activity.
     */
    private void verifySmsCode(final String phone, final String verificationCode) {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdVerifySMS();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    CmdVerifySMS.Results results = (CmdVerifySMS.Results) executor.parseResult(response);
                    if (results.statusCode == BaseCmd.successCode) {
                        ARouter.getInstance().build("/user/resetPassword")
                                .withString("phone", phone)
                                .withString("verificationCode", verificationCode)
                                .navigation();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
                // Dismissed after navigation has started, on every success-path branch alike.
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
        }, "2", phone, verificationCode);
    }
}
