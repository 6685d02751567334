/*
 * Lets a new user choose an initial password after phone verification, then registers the account
 * and signs the user in. Views are looked up by id in onCreate, and this activity itself handles
 * clicks on both clear icons and the confirm button. A shared TextWatcher keeps the button and
 * icons in step with the two fields. A valid, matching password is sent with the phone and code
 * from the Intent; a successful response becomes a UserVo that is stored as the current user, and
 * the app opens the habit index route before closing.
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
import com.zendanix.doit.cmd.CmdPhoneRegister;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.event.UserVo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.widget.XEditText;

@Route(path = "/user/setInitPassword")
public class SetInitPwdActivity extends BaseToolbarActivity implements View.OnClickListener {

    private XEditText passwordEdit;
    private ImageView clearPasswordButton;
    private XEditText repeatPasswordEdit;
    private ImageView clearRepeatButton;
    private Button confirmButton;

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the listener and watcher setup dereference the fields that bindViews
        // fills, so calling either first would throw a NullPointerException.
        bindViews();
        setClickListeners();
        addTextWatchers();
    }

    private void bindViews() {
        passwordEdit = findViewById(R.id.edt_set_init_password);
        clearPasswordButton = findViewById(R.id.iv_set_init_password_clear);
        repeatPasswordEdit = findViewById(R.id.edt_set_init_repetitive_password);
        clearRepeatButton = findViewById(R.id.iv_set_init_repetitive_password_clear);
        confirmButton = findViewById(R.id.btn_set_init_sure);
    }

    private void addTextWatchers() {
        passwordEdit.addTextChangedListener(textWatcher);
        repeatPasswordEdit.addTextChangedListener(textWatcher);
    }

    private void setClickListeners() {
        clearPasswordButton.setOnClickListener(this);
        clearRepeatButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Created at construction, so it already exists when addTextWatchers runs. On every change it
     * reads both fields; the button is enabled only when neither is empty, and each clear icon is
     * visible only while its field has text.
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
            String password = passwordEdit.getText().toString();
            String repPassword = repeatPasswordEdit.getText().toString();

            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repPassword)) {
                confirmButton.setBackgroundResource(R.drawable.gray_circle_bg);
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setBackgroundResource(R.drawable.orange_circle_bg);
                confirmButton.setEnabled(true);
            }

            if (!TextUtils.isEmpty(password)) {
                clearPasswordButton.setVisibility(View.VISIBLE);
            } else {
                clearPasswordButton.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(repPassword)) {
                clearRepeatButton.setVisibility(View.VISIBLE);
            } else {
                clearRepeatButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.iv_set_init_password_clear) {
            passwordEdit.setText("");
        } else if (viewId == R.id.iv_set_init_repetitive_password_clear) {
            repeatPasswordEdit.setText("");
        } else if (viewId == R.id.btn_set_init_sure) {
            // An empty first password, or one that is not 6 to 20 ASCII letters or digits, gives
            // the format toast. A malformed or different repeat gives the mismatch toast, and an
            // empty repeat does nothing. For example, 'pass1234' twice registers, while 'pass
            // 1234' fails the pattern.
            String password = passwordEdit.getText().toString();
            String repPassword = repeatPasswordEdit.getText().toString();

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
                    // The extras are read only at this point, so each is null if the launcher did
                    // not supply it.
                    String phone = getIntent().getStringExtra("phone");
                    String verificationCode = getIntent().getStringExtra("verificationCode");
                    registerPhone(phone, verificationCode, repPassword);
                }
            }
        }
    }

    private void registerPhone(final String phone, final String verificationCode, final String password) {
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));

        // Besides the literal "13", the code, phone and password, the command receives the
        // generated nickname; for the phone 13812345678 that is the prefix text followed by
        // 138****5678.
        final CmdExecutor cmdExecutor = new CmdPhoneRegister();
        // The default nickname is the phone number with its middle digits masked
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
                // A null body gives the parse-error toast, while a non-success status or missing
                // user info just closes the dialog with no toast.
                if (response != null) {
                    CmdPhoneRegister.Results results = (CmdPhoneRegister.Results) cmdExecutor.parseResult(response);
                    // A success code, a data block and its user info are all required.
                    if (results.statusCode == BaseCmd.successCode && results.data != null && results.data.userInfo != null) {
                        UserVo userVo = buildUserVo(phone, password, results.data.userInfo);
                        LoginManager.setCurrentUser(userVo);
                        // The index route is opened and this screen finished, so Back from the
                        // index does not return here.
                        ARouter.getInstance().build("/habit/index").navigation();
                        finish();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }
        }, "13", verificationCode, phone, password, "手机用户" + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    /**
     * Maps the server's user info onto a fresh UserVo, taking phone and password from the caller
     * rather than from the response. It returns null for null info, a case the success check in
     * onSuccess already excludes.
     */
    private UserVo buildUserVo(String phone, String password, CmdPhoneRegister.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        UserVo userVo = new UserVo();
        userVo.userId = userInfo.userId;
        userVo.mobile = phone;
        userVo.password = password;
        userVo.iconUrl = userInfo.icon;
        userVo.nickname = userInfo.nickname;
        userVo.signature = userInfo.signature;
        userVo.isBindingPhone = userInfo.isBindPhone;
        return userVo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_init_password;
    }

    @Override
    protected String getToolbarTitle() {
        return "设置初始密码";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }
}
