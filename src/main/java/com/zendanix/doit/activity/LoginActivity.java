/*
 * Login screen with three ways in: a phone number plus SMS code, an account plus password, and
 * WeChat authorization. One shared TextWatcher restyles the buttons and panels each time any of
 * the four inputs changes, based on which login panel is visible, and onClick routes every tap.
 * Each server request builds a CmdExecutor subclass, shows the shared LoadingDialog, and dismisses
 * it on every outcome of its listener. On creation the screen posts a TaggedValue of 100 before it
 * registers, so any other screen listening for that value closes, and this one closes when a later
 * copy posts it. A password login that succeeds stores the user through LoginManager and routes to
 * the habit index; an SMS code that is accepted routes to the initial-password screen with the
 * phone and code.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.SmApplication;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdLoginNow;
import com.zendanix.doit.cmd.CmdSendSMS;
import com.zendanix.doit.cmd.CmdVerifySMS;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.helper.VerifyCodeTimer;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.Logger;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.widget.XEditText;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/user/login")
public class LoginActivity extends BaseToolbarActivity implements View.OnClickListener {
    /** The running resend countdown, cancelled when the screen goes. */
    private VerifyCodeTimer timer;

    //QuickLogin 快速登入界面
    private LinearLayout llQuickLoginLayout;
    private TextView tvPasswordLoginEntrance;
    private XEditText edtPhone;
    private ImageView ivPhoneClear;
    private XEditText edtVerificationCode;
    private ImageView ivVerificationCodeClear;
    private Button btnGetVerificationCode;

    //PasswordLogin 密码登入界面
    private LinearLayout llPasswordLoginLayout;
    private TextView tvQuickLoginEntrance;
    private XEditText edtAccount;
    private ImageView ivAccountClear;
    private XEditText edtPassword;
    private ImageView ivPasswordVisible;
    private ImageView ivPasswordClear;
    private TextView tvForgetPassword;
    private Button btnLoginNow;

    //Login by third party
    private LinearLayout llThirdLoginLayout;
    private ImageView ivWechat;

    //QuickRegister 快速注册界面
    private LinearLayout llQuickLoginOrRegisterLayout;
    private Button btnQuickRegister;
    private TextView tvGoToAgreement;

    /**
     * Tracks the password eye toggle; false means the password is masked, and onClick flips it
     * after each tap.
     */
    private Boolean passwordVisible = false;    //default false

    @Override
    protected int getLayoutId() {
        // Layout for this screen; every id looked up in findViews must exist in it.
        return R.layout.activity_login;
    }

    /**
     * Shared by all four text fields, so each change re-evaluates the whole visible panel rather
     * than only the field that changed.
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
            // Only the panel that is currently visible is evaluated; input left in a hidden panel
            // is ignored until the user switches back.
            if (llQuickLoginLayout.getVisibility() == View.VISIBLE) {
                String phoneNum = edtPhone.getText().toString();
                String code = edtVerificationCode.getText().toString();
                Logger.debug("phoneNum = " + phoneNum);
                // Length alone decides the style here; for example, "12345678901" still turns the
                // button orange, and the stricter pattern is only checked on click.
                if (!TextUtils.isEmpty(phoneNum) && (phoneNum.length() == 11)) {
                    // Records in the tag whether the number has the right length.
                    btnGetVerificationCode.setTag(true);
                    // The style is changed only while the button is clickable, so a button that is
                    // not clickable keeps its current look while the number is edited.
                    if (btnGetVerificationCode.isClickable()) {
                        btnGetVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_default_bg);     //橙框
                        btnGetVerificationCode.setTextColor(0xFFFF5722);
                    }
                    // The register button turns orange only when the number is 11 characters long
                    // and a code has been typed; otherwise it stays gray.
                    if (!TextUtils.isEmpty(code)) {
                        btnQuickRegister.setBackgroundResource(R.drawable.orange_circle_bg);
                    } else {
                        btnQuickRegister.setBackgroundResource(R.drawable.gray_circle_bg);
                    }
                } else {
                    btnGetVerificationCode.setTag(false);
                    if (btnGetVerificationCode.isClickable()) {
                        btnGetVerificationCode.setBackgroundResource(R.drawable.btn_verification_code_disable_bg);
                        btnGetVerificationCode.setTextColor(0xFF999999);
                    }
                    btnQuickRegister.setBackgroundResource(R.drawable.gray_circle_bg);
                }
                // Once any digit is typed, the third-party row gives way to the quick login or
                // register row, and it returns only when the phone field is empty again.
                if (!TextUtils.isEmpty(phoneNum)) {
                    llQuickLoginOrRegisterLayout.setVisibility(View.VISIBLE);
                    llThirdLoginLayout.setVisibility(View.INVISIBLE);
                    ivPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    llThirdLoginLayout.setVisibility(View.VISIBLE);
                    llQuickLoginOrRegisterLayout.setVisibility(View.INVISIBLE);
                    ivPhoneClear.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(code)) {
                    ivVerificationCodeClear.setVisibility(View.INVISIBLE);
                } else {
                    ivVerificationCodeClear.setVisibility(View.VISIBLE);
                }
            } else if (llPasswordLoginLayout.getVisibility() == View.VISIBLE) {
                // Password panel: the login button appears as soon as the account has text, but it
                // turns orange only when the password is also filled.
                String accountStr = edtAccount.getText().toString();
                String passwordStr = edtPassword.getText().toString();
                if (!TextUtils.isEmpty(accountStr)) {
                    btnLoginNow.setVisibility(View.VISIBLE);
                    llThirdLoginLayout.setVisibility(View.INVISIBLE);
                    ivAccountClear.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(passwordStr)) {
                        btnLoginNow.setBackgroundResource(R.drawable.orange_circle_bg);
                    } else {
                        btnLoginNow.setBackgroundResource(R.drawable.gray_circle_bg);
                    }
                } else {
                    llThirdLoginLayout.setVisibility(View.VISIBLE);
                    btnLoginNow.setVisibility(View.INVISIBLE);
                    ivAccountClear.setVisibility(View.INVISIBLE);
                }
                // The clear and eye icons for the password show and hide together, tied only to
                // whether the password is empty.
                if (TextUtils.isEmpty(passwordStr)) {
                    ivPasswordClear.setVisibility(View.INVISIBLE);
                    ivPasswordVisible.setVisibility(View.INVISIBLE);
                } else {
                    ivPasswordClear.setVisibility(View.VISIBLE);
                    ivPasswordVisible.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found before the listeners are bound and the inputs set up, because
        // both steps use the fields that findViews fills.
        super.onCreate(savedInstanceState);
        findViews();
        bindClickListeners();
        setupInputs();
        //通知其他已打开的页面关闭
        EventBus.getDefault().post(new TaggedValue(100));
        // Registering after the post means this instance is not yet a subscriber when its own
        // close signal is sent, so it does not finish itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no close event reaches a screen that is being destroyed, then
        // cancels the latest resend countdown.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedValue value) {
        // Any TaggedValue other than 100 is ignored.
        if (value.value == 100) {
            finish();
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.title_login);
    }

    private void setupInputs() {
        // The same watcher instance goes on all four fields, so typing in either panel runs the
        // full check above.
        edtPhone.addTextChangedListener(textWatcher);
        edtVerificationCode.addTextChangedListener(textWatcher);
        edtAccount.addTextChangedListener(textWatcher);
        edtPassword.addTextChangedListener(textWatcher);
        // Alpha is on a 0 to 255 scale, so 100 makes the login button background about 39% opaque.
        btnLoginNow.getBackground().setAlpha(100);
        edtPhone.setFocusable(true);
        edtPhone.setFocusableInTouchMode(true);
        // Focus goes to the phone field, but hideKeyboard runs right after, so the screen opens
        // with the cursor in place and no keyboard shown.
        edtPhone.requestFocus();
        ViewUtils.hideKeyboard(edtPhone);
    }

    private void bindClickListeners() {
        // Every tappable view routes to this activity's onClick, which tells them apart by view
        // id.
        tvPasswordLoginEntrance.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        ivVerificationCodeClear.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        btnQuickRegister.setOnClickListener(this);
        ivWechat.setOnClickListener(this);

        tvQuickLoginEntrance.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        ivAccountClear.setOnClickListener(this);
        ivPasswordVisible.setOnClickListener(this);
        ivPasswordClear.setOnClickListener(this);
        btnLoginNow.setOnClickListener(this);

        tvGoToAgreement.setOnClickListener(this);
    }

    /**
     * Assigns every view field from the layout by id; the rest of the class assumes none of them
     * is null.
     */
    private void findViews() {
        //QuickLogin 快速登入界面
        llQuickLoginLayout = findViewById(R.id.ll_quick_login_layout);
        tvPasswordLoginEntrance = findViewById(R.id.tv_password_login_entrance);
        edtPhone = findViewById(R.id.edt_phone);
        ivPhoneClear = findViewById(R.id.iv_phone_clear);
        edtVerificationCode = findViewById(R.id.edt_verification_code);
        ivVerificationCodeClear = findViewById(R.id.iv_verification_code_clear);
        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code);

        //PasswordLogin 密码登入界面
        llPasswordLoginLayout = findViewById(R.id.ll_password_login_layout);
        tvQuickLoginEntrance = findViewById(R.id.tv_quick_login_entrance);
        edtAccount = findViewById(R.id.edt_account);
        ivAccountClear = findViewById(R.id.iv_account_clear);
        edtPassword = findViewById(R.id.edt_password);
        ivPasswordVisible = findViewById(R.id.iv_password_visible);
        ivPasswordClear = findViewById(R.id.iv_password_clear);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        btnLoginNow = findViewById(R.id.btn_login_now);

        //Login by third party
        llThirdLoginLayout = findViewById(R.id.ll_third_ligon_layout);
        ivWechat = findViewById(R.id.iv_wechat);

        //QuickRegister 快速注册界面
        llQuickLoginOrRegisterLayout = findViewById(R.id.ll_quick_login_or_register_layout);
        btnQuickRegister = findViewById(R.id.btn_quick_register);
        tvGoToAgreement = findViewById(R.id.tv_go_to_agreement);
    }

    /**
     * Attempts to sign in with the given account and password.
     * If a field is empty or invalid, a message is shown and no actual
     * login attempt is made.
     */
    protected void attemptLogin(String account, String password) {
        // Both empty cases share one toast; onClick already skips empty input, so this guard
        // matters only to other callers.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "\u8d26\u53f7\u6216\u5bc6\u7801\u4e0d\u6b63\u786e");
            return;
        }
        // The helper shows its own toast, so a true result here only needs to stop the call.
        if (isAccountOrPasswordInvalid(account, password)) {
            return;
        }

        // Reached only when both values are 6 to 20 letters or digits.
        loginNow(account, password);
    }

    /**
     * 使用账号密码请求登入
     */
    private void loginNow(final String account, final String password) {
        // The dialog is shared through getInstance, and every branch of the listener below
        // dismisses it, including the error and failure paths.
        LoadingDialog.getInstance().show(LoginActivity.this, getString(R.string.dialog_loading_tips_on_login));
        final CmdExecutor cmd = new CmdLoginNow();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String value) {
                // A null body gets the parse error toast; a non-success status shows the server's
                // own statusMsg.
                if (value != null) {
                    CmdLoginNow.Results results = (CmdLoginNow.Results) cmd.parseResult(value);
                    if (results.statusCode == BaseCmd.successCode) {
                        // If the status is success but data is null, nothing is shown, and the
                        // callback simply dismisses the dialog and stays on this screen.
                        if (results.data != null) {
                            // buildUserVo returns null when userInfo is missing, and that null is
                            // passed on to setCurrentUser before navigation continues.
                            LoginManager.setCurrentUser(buildUserVo(account, password, results.data.userInfo));
                            //跳转到主页，并关闭LoginActivity
                            ARouter.getInstance().build("/habit/index").navigation();
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_parse_error);
                }
                // Runs after finish() on success, so the dialog is dismissed even when the screen
                // is already closing.
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                // onError shows the network message and onFailure the server message; both end by
                // dismissing the dialog.
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "13", account, password);
    }

    /**
     * Copies the server profile into a UserVo and adds the account as the mobile number plus the
     * typed password; returns null when there is no profile.
     */
    private UserVo buildUserVo(String account, String password, CmdLoginNow.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        UserVo userVo = new UserVo();
        userVo.userId = userInfo.userId;
        userVo.mobile = account;
        userVo.password = password;
        userVo.iconUrl = userInfo.icon;
        userVo.nickname = userInfo.nickname;
        userVo.sex = userInfo.sex;
        userVo.signature = userInfo.signature;
        userVo.isBindingWX = userInfo.isBindingWX;
        userVo.isBindingPhone = userInfo.isBindingPhone;
        userVo.accountId = userInfo.accountId;
        userVo.sessionId = userInfo.sessionId;
        userVo.msgPushSwitch = userInfo.msgPushSwitch;
        return userVo;
    }

    /**
     * 验证账号密码正则表达式
     */
    private boolean isAccountOrPasswordInvalid(String account, String password) {
        // Both values must be 6 to 20 ASCII letters or digits; for example, "abc12" is too short,
        // and "user_01" fails because of the underscore.
        if (!account.matches("[A-Za-z0-9]{6,20}")) {
            ToastUtils.showToast(this, "\u8bf7\u8f93\u51656-20\u4f4d\u6570\u5b57\u6216\u5b57\u6bcd\u7684\u8d26\u53f7");
            return true;
        }
        // Checked only after the account passes, so the user sees at most one toast per attempt.
        if (!password.matches("[A-Za-z0-9]{6,20}")) {
            ToastUtils.showToast(this, "\u8bf7\u8f93\u51656-20\u4f4d\u6570\u5b57\u6216\u5b57\u6bcd\u7684\u5bc6\u7801");
            return true;
        }
        return false;
    }

    //QuickLogin 快速登入界面，发送verificationCode
    private void sendVerificationCode(final String phoneNum) {
        // Reached only from the get-code button after the number passes the mobile pattern.
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor cmd = new CmdSendSMS();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String value) {
                if (value != null) {
                    CmdSendSMS.Results results = (CmdSendSMS.Results) cmd.parseResult(value);
                    if (results.statusCode == BaseCmd.successCode) {
                        ToastUtils.showToast(LoginActivity.this.getApplicationContext(), "\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
                        // The timer is created and started through runOnUiThread, so it is built
                        // on the main thread whichever thread delivers this callback.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timer = new VerifyCodeTimer(btnGetVerificationCode, 60000L, 1000L);
                                timer.start();
                            }
                        });
                    } else {
                        ToastUtils.showToast(LoginActivity.this.getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "13", "1", phoneNum);
    }

    //校验验证码
    private void verifySmsCode(final String phone, final String verificationCode) {
        // Called after the number and the 4-digit code pass the checks in onClick; on success it
        // closes this screen.
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
        final CmdExecutor cmd = new CmdVerifySMS();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String value) {
                if (value != null) {
                    CmdVerifySMS.Results results = (CmdVerifySMS.Results) cmd.parseResult(value);
                    // The phone and code go on as string extras so the next screen has both.
                    if (results.statusCode == BaseCmd.successCode) {
                        //跳转到密码设置界面
                        ARouter.getInstance().build("/user/setInitPassword").
                                withString("phone", phone).
                                withString("verificationCode", verificationCode).navigation();
                        finish();
                    } else {
                        ToastUtils.showToast(LoginActivity.this.getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_parse_error);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_network_error);
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(LoginActivity.this.getApplicationContext(), R.string.toast_server_error);
                LoadingDialog.getInstance().dismiss();
            }
        }, "1", phone, verificationCode);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; unknown ids fall through to the default case and do nothing.
        switch (v.getId()) {
            case R.id.tv_password_login_entrance:       //切换到密码登入界面，不改变quick&password
                llPasswordLoginLayout.setVisibility(View.VISIBLE);
                llQuickLoginLayout.setVisibility(View.INVISIBLE);
                // Mirrors the watcher rule: the login button shows only if an account was typed
                // earlier, otherwise the third-party row comes back.
                if (TextUtils.isEmpty(edtAccount.getText().toString())) {
                    llThirdLoginLayout.setVisibility(View.VISIBLE);
                    btnLoginNow.setVisibility(View.INVISIBLE);
                    llQuickLoginOrRegisterLayout.setVisibility(View.INVISIBLE);
                } else {
                    llThirdLoginLayout.setVisibility(View.INVISIBLE);
                    btnLoginNow.setVisibility(View.VISIBLE);
                    llQuickLoginOrRegisterLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.iv_phone_clear:
                edtPhone.setText("");// clear text
                break;
            case R.id.iv_verification_code_clear:
                edtVerificationCode.setText("");// clear text
                break;
            case R.id.btn_get_verification_code:
                String phoneNum = edtPhone.getText().toString();
                // Numbers of the wrong length are silently ignored here, matching the gray button
                // style set by the watcher.
                if (!TextUtils.isEmpty(phoneNum) && (phoneNum.length() == 11)) {
                    // Needs a 1, then a digit from 3 to 9, then nine more digits; for example,
                    // "12345678901" fails at the second digit and gets a format toast.
                    if (!phoneNum.matches("^[1]([3-9])[0-9]{9}$")) {
                        ToastUtils.showToast(LoginActivity.this, "\u624b\u673a\u53f7\u7801\u53f7\u683c\u5f0f\u9519\u8bef");
                    } else {
                        sendVerificationCode(phoneNum);
                    }
                }
                break;
            case R.id.iv_wechat:
                requestWechatLogin(wxRequestCode);
                break;
            case R.id.tv_go_to_agreement:
                ARouter.getInstance().build("/sys/webView").
                        withString("url", "https://host.example/html/protocol.html").navigation();
                break;
            case R.id.btn_quick_register:
                String phoneStr = edtPhone.getText().toString();
                String verCodeStr = edtVerificationCode.getText().toString();
                // All three conditions must hold or the tap does nothing; the phone pattern is
                // tested before the code pattern, so only one toast appears.
                if (!TextUtils.isEmpty(phoneStr) && (phoneStr.length() == 11) &&
                        !TextUtils.isEmpty(verCodeStr)) {
                    if (!phoneStr.matches("^[1]([3-9])[0-9]{9}$")) {
                        ToastUtils.showToast(LoginActivity.this, "\u624b\u673a\u53f7\u7801\u53f7\u683c\u5f0f\u9519\u8bef");
                    } else if (!verCodeStr.matches("[0-9]{4}")) {
                        ToastUtils.showToast(LoginActivity.this, "\u8bf7\u8f93\u51654\u4f4d\u6570\u5b57\u9a8c\u8bc1\u7801");
                    } else {
                        verifySmsCode(phoneStr, verCodeStr); //校验成功后跳转到密码设置界面
                    }
                }
                break;
            case R.id.tv_quick_login_entrance:      //切换到快速登入和注册界面，不改变quick&password
                llQuickLoginLayout.setVisibility(View.VISIBLE);
                llPasswordLoginLayout.setVisibility(View.INVISIBLE);
                // Mirrors the watcher rule: the quick login or register row shows only when the
                // phone field already has text, and the login button stays hidden on this panel
                // either way.
                if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                    llThirdLoginLayout.setVisibility(View.VISIBLE);
                    btnLoginNow.setVisibility(View.INVISIBLE);
                    llQuickLoginOrRegisterLayout.setVisibility(View.INVISIBLE);
                } else {
                    llThirdLoginLayout.setVisibility(View.INVISIBLE);
                    btnLoginNow.setVisibility(View.INVISIBLE);
                    llQuickLoginOrRegisterLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_account_clear:
                edtAccount.setText("");
                break;
            case R.id.iv_password_visible:
                // First tap: passwordVisible is false, so the text is shown and the icon changes;
                // the flag is flipped only after the input type is set.
                if (!passwordVisible) {
                    //设置EditText文本为可见的
                    ivPasswordVisible.setImageResource(R.drawable.password_visible);
                    edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
                } else {
                    ivPasswordVisible.setImageResource(R.drawable.password_unvisible);
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  // 隐藏密码
                }
                // Flipped after the branch so the next tap takes the other branch.
                passwordVisible = !passwordVisible;
                break;
            case R.id.iv_password_clear:
                edtPassword.setText("");
                break;
            case R.id.tv_forget_password:
                //跳转到忘记密码界面
                ARouter.getInstance().build("/user/findPassword").navigation();
                break;
            case R.id.btn_login_now:
                String accountStr = edtAccount.getText().toString();
                String passwordStr = edtPassword.getText().toString();
                Logger.debug("---accountStr = " + accountStr);
                // Empty input is ignored without a message; attemptLogin then applies the format
                // rules.
                if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(passwordStr)) {
                    attemptLogin(accountStr, passwordStr);
                }
                break;
            default:
                break;
        }
    }


    //第三方登录，按请求码区分平台
    private void requestWechatLogin(int requestCode) {
        // Sets the flag before dispatch; the click always passes wxRequestCode, so the branch
        // below is taken.
        wxLoginPending = true;
        // Only the WeChat code is handled; any other request code leaves just the flag set.
        if (requestCode == wxRequestCode) {
            sendWechatAuth();
        }
    }

    private int wxRequestCode = 1;
    private boolean wxLoginPending = false;

    /**
     * 微信登录出口，统一请求授权
     */
    public void sendWechatAuth() {
        // Builds a SendAuth request that asks for the user-info scope and carries a fixed state
        // string.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login"; //app自定义的校验字符串
        // Sent through the API object held statically on SmApplication; the reply is not handled
        // by this activity.
        SmApplication.wxApi.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
