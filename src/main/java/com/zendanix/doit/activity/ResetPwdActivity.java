/*
 * Lets a user set a new password for the phone number and verification code carried in the
 * launching intent, then signs them in with that password. One watcher on both password fields
 * greys or highlights the confirm button and shows or hides each field's clear icon. Confirm
 * checks the input and calls resetPassword. A successful reset leads to loginAfterReset, which
 * stores a UserVo through LoginManager and routes to "/habit/index". Both requests show the shared
 * LoadingDialog and dismiss it in each callback.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdLoginNow;
import com.zendanix.doit.cmd.CmdResetPassword;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.widget.XEditText;

/**
 * Reached through ARouter by this path; the caller should put "phone" and "verificationCode"
 * string extras, which are read only when confirm is pressed.
 */
@Route(path = "/user/resetPassword")
public class ResetPwdActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Assigned in findViews; every other method assumes they are non-null.
     */
    private XEditText newPasswordEdit, repeatPasswordEdit;
    private ImageView newPwdClearIcon, repeatPwdClearIcon;
    private Button sureButton;

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViews has to run first, because setClickListeners and addTextWatchers dereference
        // the views and would throw on null otherwise.
        findViews();
        setClickListeners();
        addTextWatchers();
    }

    private void findViews() {
        newPasswordEdit = findViewById(R.id.edt_reset_new_password);
        newPwdClearIcon = findViewById(R.id.iv_reset_new_password_clear);
        repeatPasswordEdit = findViewById(R.id.edt_reset_repetitive_password);
        repeatPwdClearIcon = findViewById(R.id.iv_reset_repetitive_password_clear);
        sureButton = findViewById(R.id.btn_reset_sure);
    }

    private void addTextWatchers() {
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        repeatPasswordEdit.addTextChangedListener(passwordWatcher);
    }
    /**
     * The field initializer runs before onCreate, so the watcher exists when addTextWatchers
     * attaches it. Because it is shared, it re-reads both fields on every edit. For example, new
     * "abc" with repeat "" gives a gray button, the new-password icon visible and the repeat icon
     * invisible.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newPwd = newPasswordEdit.getText().toString();
            String repeatPwd = repeatPasswordEdit.getText().toString();
            if(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(repeatPwd)){
                // Only the look changes; the button stays clickable, so onClick repeats the
                // emptiness check.
                sureButton.setBackgroundResource(R.drawable.gray_circle_bg);
            } else {
                sureButton.setBackgroundResource(R.drawable.orange_circle_bg);
            }
            if(!TextUtils.isEmpty(newPwd)){
                newPwdClearIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
                // shift when it appears.
                newPwdClearIcon.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(repeatPwd)){
                repeatPwdClearIcon.setVisibility(View.VISIBLE);
            } else {
                repeatPwdClearIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void setClickListeners() {
        newPwdClearIcon.setOnClickListener(this);
        repeatPwdClearIcon.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.iv_reset_new_password_clear){
            // Clearing the text fires passwordWatcher, which hides this icon and greys the button.
            newPasswordEdit.setText("");
        } else if(id == R.id.iv_reset_repetitive_password_clear){
            repeatPasswordEdit.setText("");
        } else if(id == R.id.btn_reset_sure){
            String newPwd = newPasswordEdit.getText().toString();
            String repeatPwd = repeatPasswordEdit.getText().toString();
            // Returns without a message, matching the gray button state.
            if(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(repeatPwd)){
                return;
            }
            // The whole string must be 6 to 20 ASCII letters or digits: "abc12" fails on length
            // and "abc 123" fails on the space, while "abc123" passes. Only the first field is
            // checked, and the equality test below covers the second.
            if(!newPwd.matches("[A-Za-z0-9]{6,20}")){
                ToastUtils.showToast(this, "请输入6-20位数字或字母的密码");
                return;
            }
            if(!newPwd.equals(repeatPwd)){
                ToastUtils.showToast(this, "密码不一致");
                return;
            }
            // Here both strings are equal. A missing extra arrives as null and is passed on
            // unchanged.
            resetPassword(getIntent().getStringExtra("phone"), getIntent().getStringExtra("verificationCode"), repeatPwd);
        }
    }

    /**
     * Every callback path dismisses the loading dialog; on success before loginAfterReset shows
     * its own on the same getInstance() object.
     */
    private void resetPassword(final String phone, String verifyCode, final String newPassword){
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        // Kept final so the callback can parse the response with the same command instance.
        final CmdExecutor cmd = new CmdResetPassword();
        // The arguments after the listener are passed in a fixed order ("13", phone, new password,
        // code), which CmdResetPassword depends on.
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.getInstance().dismiss();
                if (response != null) {
                    // The cast relies on CmdResetPassword.parseResult returning its own Results
                    // type.
                    CmdResetPassword.Results result = (CmdResetPassword.Results) cmd.parseResult(response);
                    if (result.statusCode == BaseCmd.successCode) {
                        ToastUtils.showToast(getApplicationContext(), "重置成功！");
                        // Signs in with the password just set, so the user is not asked for it
                        // again.
                        loginAfterReset(phone, newPassword);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), result.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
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
        }, "13", phone, newPassword, verifyCode);
    }

    /**
     * The dialog stays up until the whole login response is handled, and onSuccess dismisses it
     * last.
     */
    private void loginAfterReset(final String phone, final String newPassword){
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_login));
        final CmdExecutor cmd = new CmdLoginNow();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    CmdLoginNow.Results result = (CmdLoginNow.Results) cmd.parseResult(response);
                    if (result.statusCode == BaseCmd.successCode) {
                        // On success with no data, nothing is stored, nothing is shown and the
                        // screen stays open.
                        if(result.data != null){
                            // buildUserProfile returns null when userInfo is null, so
                            // setCurrentUser can receive null before navigation still happens.
                            UserVo userVo = buildUserProfile(phone, newPassword, result.data.userInfo);
                            LoginManager.setCurrentUser(userVo);
                            // 跳转到习惯首页
                            ARouter.getInstance().build("/habit/index").navigation();
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), result.statusMsg);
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
        }, "13", phone, newPassword);
    }

    /**
     * Merges server fields with the phone and password from this screen, which the login response
     * does not supply.
     */
    private UserVo buildUserProfile(String phone, String password, CmdLoginNow.UserInfo userInfo){
        if(userInfo == null){
            return null;
        }
        UserVo userVo = new UserVo();
        userVo.userId = userInfo.userId;
        userVo.mobile = phone;
        userVo.password = password;
        userVo.iconUrl = userInfo.icon;
        userVo.nickname = userInfo.nickname;
        userVo.signature = userInfo.signature;
        return userVo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected String getToolbarTitle() {
        // The title means "change password".
        return "修改密码";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }
}
