/*
 * Lets the signed-in user edit a profile signature. The field is pre-filled from the "signature"
 * extra, and a watcher keeps a length counter current. The save button, bound through ButterKnife,
 * sends CmdUpdateUserInfo with the cached user's other fields unchanged and the new text. On a
 * success status the cached user from LoginManager is updated, two TaggedValue events are posted
 * on EventBus and the screen closes; every other outcome shows a toast. The loading dialog shown
 * before the request is dismissed in each callback.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUpdateUserInfo;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;
import com.sm.lib.vo.TaggedValue;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/setting/changeSignature")
public class ChangeSignatureActivity extends BaseToolbarActivity {

    @BindView(R.id.edt_signature)
    EditText edtSignature;
    @BindView(R.id.tv_length)
    TextView tvLength;
    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * Holds the text sent in the last request, so onSignatureUpdated stores the same value that
     * went to the server rather than re-reading the field.
     */
    private String newSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The watcher is attached before the pre-fill, so the setText below already triggers it; a
        // signature of "hello" shows "5/16" at once. lengthWatcher is a field initializer, so it
        // is already set when onCreate runs.
        edtSignature.addTextChangedListener(lengthWatcher);

        Intent intent = getIntent();
        if (intent != null) {
            String signature = intent.getStringExtra("signature");
            // A missing or empty extra leaves the field blank and the counter is not updated here.
            if (!TextUtils.isEmpty(signature)) {
                edtSignature.setText(signature);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_signature;
    }

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected String getToolbarTitle() {
        return "设置简介";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    /**
     * Reads the field, then sends every profile field of the cached user with only the signature
     * replaced, so the other fields are resent as they are. Nothing is sent, only a toast shown,
     * when no user is cached.
     */
    private void updateSignature() {
        newSignature = edtSignature.getText().toString();
        UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
            final CmdExecutor executor = new CmdUpdateUserInfo();
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String response) {
                    // A null body counts as unparseable; a parsed body with a non-success status
                    // shows the server's own message instead.
                    if (response != null) {
                        CmdUpdateUserInfo.Results results = (CmdUpdateUserInfo.Results) executor.parseResult(response);
                        if (results.statusCode == BaseCmd.successCode) {
                            onSignatureUpdated();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    }
                    // On success this runs after onSignatureUpdated has called finish, so the
                    // dialog is still dismissed on every success-path branch.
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
            }, userVo.userId, userVo.sex, newSignature, userVo.nickname, userVo.iconUrl, userVo.msgPushSwitch);
        } else {
            ToastUtils.showToast(getApplicationContext(), "用户信息为空");
        }
    }

    /**
     * Writes the new signature into the cached user and stores it back, then posts TaggedValue 107
     * and 110 for subscribers, then closes the screen.
     */
    private void onSignatureUpdated() {
        ToastUtils.showToast(getApplicationContext(), "修改成功");
        UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            userVo.signature = newSignature;
            LoginManager.setCurrentUser(userVo);
        }
        EventBus.getDefault().post(new TaggedValue(107));
        EventBus.getDefault().post(new TaggedValue(110));
        finish();
    }

    @OnClick(R.id.btn_save)
    public void onViewClicked() {
        updateSignature();
    }

    private TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length over 16, e.g. "5/16"; the watcher only updates this label
            // and does not limit what can be typed.
            tvLength.setText(s.length() + "/" + 16);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
