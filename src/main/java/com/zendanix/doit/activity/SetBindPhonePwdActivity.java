/*
 * Lets a signed-in user set a password while binding a phone number, taking the phone and
 * verification code from the launching Intent. Butter Knife injects the views and sends clicks on
 * both clear icons and the confirm button to onViewClicked. One TextWatcher keeps the button and
 * the icons in step with both fields. A valid, matching password leads to requestBindPhone, whose
 * callbacks either report an error or, on success, mark the cached user as bound, post events and
 * close the screen.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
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
import com.zendanix.doit.cmd.CmdBindingPhone;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.event.UserVo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.widget.XEditText;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/user/setBindPhonePwd")
public class SetBindPhonePwdActivity extends BaseToolbarActivity {

    @BindView(R.id.edt_set_password)
    XEditText edtSetPassword;
    @BindView(R.id.iv_set_password_clear)
    ImageView ivSetPasswordClear;
    @BindView(R.id.edt_set_repetitive_password)
    XEditText edtSetRepetitivePassword;
    @BindView(R.id.iv_set_repetitive_password_clear)
    ImageView ivSetRepetitivePasswordClear;
    @BindView(R.id.btn_set_sure)
    Button btnSetSure;

    /**
     * Filled from Intent extras in onCreate and passed unchanged to the bind request;
     * getStringExtra yields null when an extra was not supplied.
     */
    private String phone;
    private String verificationCode;

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before the listener calls below, since the injected
        // fields stay null until bind runs.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        verificationCode = intent.getStringExtra("verificationCode");

        edtSetPassword.addTextChangedListener(passwordWatcher);
        edtSetRepetitivePassword.addTextChangedListener(passwordWatcher);
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Reads both fields rather than s, so an edit to either one re-evaluates everything. The
        // confirm button is enabled, with the orange background, only when neither field is empty,
        // and each clear icon is visible only while its own field has text.
        @Override
        public void afterTextChanged(Editable s) {
            String password = edtSetPassword.getText().toString();
            String repPassword = edtSetRepetitivePassword.getText().toString();

            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repPassword)) {
                btnSetSure.setBackgroundResource(R.drawable.gray_circle_bg);
                btnSetSure.setEnabled(false);
            } else {
                btnSetSure.setBackgroundResource(R.drawable.orange_circle_bg);
                btnSetSure.setEnabled(true);
            }

            if (!TextUtils.isEmpty(password)) {
                ivSetPasswordClear.setVisibility(View.VISIBLE);
            } else {
                ivSetPasswordClear.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(repPassword)) {
                ivSetRepetitivePasswordClear.setVisibility(View.VISIBLE);
            } else {
                ivSetRepetitivePasswordClear.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Clearing a field with setText also fires passwordWatcher, which hides that icon and disables
     * the confirm button.
     */
    @OnClick({R.id.iv_set_password_clear, R.id.iv_set_repetitive_password_clear, R.id.btn_set_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_set_password_clear:
                edtSetPassword.setText("");
                break;
            case R.id.iv_set_repetitive_password_clear:
                edtSetRepetitivePassword.setText("");
                break;
            case R.id.btn_set_sure:
                // Checks run in order: an empty or malformed first password gives the format
                // toast, then a repeat that fails the pattern or differs gives the mismatch toast.
                // For example, 'abc12' is too short for [A-Za-z0-9]{6,20}, while 'abc123' against
                // 'abc124' passes the pattern but fails equals. An empty repeat shows nothing and
                // sends nothing.
                String password = edtSetPassword.getText().toString();
                String repPassword = edtSetRepetitivePassword.getText().toString();

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, "请输入6-20位数字或字母的密码");
                } else if (!password.matches("[A-Za-z0-9]{6,20}")) {
                    ToastUtils.showToast(this, "请输入6-20位数字或字母的密码");
                } else if (!TextUtils.isEmpty(repPassword)) {
                    if (!repPassword.matches("[A-Za-z0-9]{6,20}")) {
                        ToastUtils.showToast(this, "密码不一致");
                    } else if (!password.equals(repPassword)) {
                        ToastUtils.showToast(this, "密码不一致");
                    } else {
                        requestBindPhone();
                    }
                }

                break;
        }
    }

    private void requestBindPhone() {
        // Without a current user nothing is sent. The command gets the user id, the literal "13",
        // the code, the phone and the password as read from the field when the request is built.
        UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            LoadingDialog.getInstance().show(SetBindPhonePwdActivity.this, getString(R.string.dialog_loading_tips_on_request));
            final CmdExecutor cmdExecutor = new CmdBindingPhone();
            cmdExecutor.execute(new RequestListeners.Listener() {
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

                @Override
                public void onSuccess(String response) {
                    // Each callback ends by dismissing the loading dialog. A null body gives the
                    // parse-error toast; otherwise the status code chooses between onBindSuccess
                    // and a toast of the server's statusMsg.
                    if (response != null) {
                        BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus) cmdExecutor.parseResult(response);
                        if (result.statusCode == BaseCmd.successCode) {
                            SetBindPhonePwdActivity.this.onBindSuccess();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), result.statusMsg);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    }

                    LoadingDialog.getInstance().dismiss();
                }
            }, userVo.getUserId(), "13", verificationCode, phone, edtSetPassword.getText().toString());
        }
    }

    /**
     * The success toast always shows, but if no current user remains the cache is left as is, no
     * events are posted and the activity stays open.
     */
    private void onBindSuccess() {
        ToastUtils.showToast(getApplicationContext(), "绑定成功");

        UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            userVo.isBindingPhone = "1";
            userVo.mobile = phone;
            LoginManager.setCurrentUser(userVo);

            EventBus.getDefault().post(new TaggedValue(107));
            EventBus.getDefault().post(new TaggedValue(119));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_bind_phone_pwd;
    }

    @Override
    protected String getToolbarTitle() {
        return "设置密码";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }
}
