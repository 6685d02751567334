/*
 * Lets the user set a new password, typed twice, and sends it along with the phone number and code
 * received through the intent. One shared watcher on both fields recolours the confirm button and
 * shows each field's clear icon while that field has text. On confirm, submitPassword checks the
 * format and that the two entries match before resetPassword sends CmdResetPassword. A success
 * status updates the cached user's password, posts two events and closes the screen. Network
 * errors, server errors and empty responses each show their own toast and dismiss the loading
 * dialog.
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
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdResetPassword;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.XEditText;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/setting/changePassword")
public class ChangePasswordActivity extends BaseToolbarActivity {
    /**
     * Read from intent extras in onCreate and sent unchanged with the new password. A missing
     * extra leaves the field null.
     */
    private String phone;
    private String code;
    @BindView(R.id.edt_change_new_password)
    XEditText edtChangeNewPassword;
    @BindView(R.id.iv_change_new_password_clear)
    ImageView ivChangeNewPasswordClear;
    @BindView(R.id.edt_change_repetitive_password)
    XEditText edtChangeRepetitivePassword;
    @BindView(R.id.iv_change_repetitive_password_clear)
    ImageView ivChangeRepetitivePasswordClear;
    @BindView(R.id.btn_change_sure)
    Button btnChangeSure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // One watcher can serve both fields because afterTextChanged rereads both fields rather
        // than using its Editable argument.
        edtChangeNewPassword.addTextChangedListener(inputWatcher);
        edtChangeRepetitivePassword.addTextChangedListener(inputWatcher);
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    protected String getToolbarTitle() {
        return "修改密码";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @OnClick({R.id.iv_change_new_password_clear, R.id.iv_change_repetitive_password_clear, R.id.btn_change_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_change_new_password_clear:
                // Setting the text to empty fires the watcher, which then hides this clear icon.
                edtChangeNewPassword.setText("");
                break;
            case R.id.iv_change_repetitive_password_clear:
                edtChangeRepetitivePassword.setText("");
                break;
            case R.id.btn_change_sure:
                submitPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: the new password is present; it is 6 to 20 ASCII letters or
     * digits; and, only if the repeat field has text, the repeat has the same format and equals
     * the new password. Example: "abc123" twice reaches resetPassword; "abc12" fails the format
     * check; "abc123" with "abc124" shows the mismatch toast. If the repeat field is empty, no
     * toast is shown and no request is sent.
     */
    private void submitPassword() {
        String newPassword = edtChangeNewPassword.getText().toString();
        String repeatPassword = edtChangeRepetitivePassword.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(this, "请输入6-20位数字或字母的密码");
        } else if (!newPassword.matches("[A-Za-z0-9]{6,20}")) {
            ToastUtils.showToast(this, "请输入6-20位数字或字母的密码");
        } else if (!TextUtils.isEmpty(repeatPassword)) {
            // A repeat entry in the wrong format is reported as a mismatch, since it cannot equal
            // a new password that has already passed the format check.
            if (!repeatPassword.matches("[A-Za-z0-9]{6,20}")) {
                ToastUtils.showToast(this, "密码不一致");
            } else if (!newPassword.equals(repeatPassword)) {
                ToastUtils.showToast(this, "密码不一致");
            } else {
                resetPassword(repeatPassword);
            }
        }
    }

    /**
     * password is final so the anonymous listener can hand it to onPasswordReset.
     */
    private void resetPassword(final String password) {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor executor = new CmdResetPassword();
        // Fixed operation code, passed first in the argument list, before phone, password and
        // code.
        String oprCode = "13";
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String content) {
                if (content != null) {
                    // A parsed body with a non-success status shows the server's statusMsg and
                    // keeps the screen open, so the user can retry.
                    CmdResetPassword.Results results = (CmdResetPassword.Results) executor.parseResult(content);
                    if (results.statusCode == BaseCmd.successCode) {
                        onPasswordReset(password);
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
        }, oprCode, phone, password, code);
    }

    private void onPasswordReset(String password) {
        ToastUtils.showToast(getApplicationContext(), R.string.toast_change_success);
        // The cached password is replaced only when a user is logged in. The events are posted and
        // the screen closes either way.
        UserVo user = LoginManager.getCurrentUser();
        if (user != null) {
            user.password = password;
            LoginManager.setCurrentUser(user);
        }
        EventBus.getDefault().post(new TaggedValue(107));
        EventBus.getDefault().post(new TaggedValue(120));
        finish();
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read directly, because the Editable argument belongs to whichever
            // field changed.
            String newPassword = edtChangeNewPassword.getText().toString();
            String repeatPassword = edtChangeRepetitivePassword.getText().toString();
            // Gray while either field is empty, orange once both have text. The button is enabled
            // in both branches, so submitPassword is where the input is actually checked.
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword)) {
                btnChangeSure.setBackgroundResource(R.drawable.gray_circle_bg);
                btnChangeSure.setEnabled(true);
            } else {
                btnChangeSure.setBackgroundResource(R.drawable.orange_circle_bg);
                btnChangeSure.setEnabled(true);
            }
            if (!TextUtils.isEmpty(newPassword)) {
                ivChangeNewPasswordClear.setVisibility(View.VISIBLE);
            } else {
                ivChangeNewPasswordClear.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(repeatPassword)) {
                ivChangeRepetitivePasswordClear.setVisibility(View.VISIBLE);
            } else {
                ivChangeRepetitivePasswordClear.setVisibility(View.INVISIBLE);
            }
        }
    };
}
