/*
 * First step of changing the bound phone number: the user proves ownership of the current number
 * with an SMS code and is then sent to the binding screen. onCreate reads the phone and user id
 * extras, shows the number with its middle four digits masked, and watches the code field. The
 * code button requests an SMS through CmdSendSMS and, on success, starts a countdown on that
 * button. The confirm button sends the typed code through CmdVerifySMS and, on a success status,
 * opens "/setting/bindingPhone" and closes this screen. The timer field links sendSms to
 * onDestroy.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.sm.lib.ui.Logger;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.XEditText;
import com.sm.lib.widget.ToastUtils;

@Route(path = "/setting/changePhone")
public class ChangePhoneActivity extends BaseToolbarActivity {
    /** The running resend countdown, cancelled when the screen goes. */
    private VerifyCodeTimer timer;
    /**
     * Both come from intent extras. phone is sent with both requests, and userId only with
     * sendSms.
     */
    private String phone;
    private String userId;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.edt_verification_code)
    XEditText edtVerificationCode;
    @BindView(R.id.btn_verification_code)
    Button btnVerificationCode;
    @BindView(R.id.btn_change_phone_now)
    Button btnChangePhoneNow;
    @BindView(R.id.iv_verification_code_clear)
    ImageView ivVerificationCodeClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // phone must be non-null and at least 7 characters long, or the masking below throws.
        phone = getIntent().getStringExtra("phone");
        userId = getIntent().getStringExtra("user_id");
        // mask the middle four digits of the phone number
        tvPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        edtVerificationCode.addTextChangedListener(codeWatcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected String getToolbarTitle() {
        return "新手机绑定";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @OnClick({R.id.btn_verification_code, R.id.btn_change_phone_now, R.id.iv_verification_code_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_verification_code:
                btnVerificationCode.setTag(true);
                sendSms();
                break;
            case R.id.btn_change_phone_now:
                verifySms();
                break;
            case R.id.iv_verification_code_clear:
                edtVerificationCode.setText("");
                break;
            default:
                break;
        }
    }

    private void verifySms() {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdVerifySMS();
        // Sends the same opr value as sendSms, followed by the phone number and the typed code.
        String opr = "3";
        String smsCode = edtVerificationCode.getText().toString();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    CmdVerifySMS.Results results = (CmdVerifySMS.Results) executor.parseResult(content);
                    if (results.statusCode == BaseCmd.successCode) {
                        Logger.debug("开启绑定手机页面");
                        // Only a success status moves on to the binding screen and closes this
                        // one. Any other status shows the server's message and stays here, so the
                        // user can retry.
                        ARouter.getInstance().build("/setting/bindingPhone").navigation();
                        finish();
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
        }, opr, phone, smsCode);
    }

    private void sendSms() {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdSendSMS();
        // Fixed type and opr values, passed before phone and userId.
        String type = "13";
        String opr = "3";
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    CmdSendSMS.Results results = (CmdSendSMS.Results) executor.parseResult(content);
                    if (results.statusCode == BaseCmd.successCode) {
                        // A new timer is created after each successful send, running 60000 ms in
                        // 1000 ms steps on btnVerificationCode. Only the latest timer is held, so
                        // that is the one onDestroy cancels.
                        timer = new VerifyCodeTimer(btnVerificationCode, 60000L, 1000L);
                        timer.start();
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
        }, type, opr, phone, userId);
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty code: gray, disabled, clear icon hidden. Any text: orange, enabled, icon
            // shown. No length or digit check is done here; the code is sent exactly as typed.
            String code = edtVerificationCode.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                btnChangePhoneNow.setBackgroundResource(R.drawable.orange_circle_bg);
                btnChangePhoneNow.setEnabled(true);
                ivVerificationCodeClear.setVisibility(View.VISIBLE);
            } else {
                btnChangePhoneNow.setBackgroundResource(R.drawable.gray_circle_bg);
                btnChangePhoneNow.setEnabled(false);
                ivVerificationCodeClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the first successful send. Cancelling it stops the countdown from
        // running on after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
