/*
 * Lets the logged-in user edit their nickname and save it to the server. onCreate binds the views,
 * attaches a watcher that shows a live character count, and fills the field from the "nickname"
 * intent extra. Tapping save sends the edited nickname through CmdUpdateUserInfo, together with
 * the current user's other profile fields. On a success status the cached user is updated, two
 * events are posted and the screen closes. The nickname field carries the submitted text from
 * submitNickname to onNicknameUpdated.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/setting/changeNickname")
public class ChangeNicknameActivity extends BaseToolbarActivity {
    @BindView(R.id.edt_nickname)
    EditText edtNickname;
    @BindView(R.id.tv_length)
    TextView tvLength;
    @BindView(R.id.btn_save)
    Button btnSave;
    /**
     * Captured when the user submits, and read by onNicknameUpdated. The cached user therefore
     * gets the value that was sent, even if the field is edited while the request runs.
     */
    private String nickname;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_nickname;
    }

    @Override
    protected String getToolbarTitle() {
        return "设置昵称";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the views are touched, because edtNickname and tvLength are null until
        // they are bound.
        ButterKnife.bind(this);
        // The watcher is attached before setText, so the prefilled nickname already updates the
        // count.
        edtNickname.addTextChangedListener(lengthWatcher);
        Intent intent = getIntent();
        if (intent != null) {
            String initialNickname = intent.getStringExtra("nickname");
            if (initialNickname != null) {
                edtNickname.setText(initialNickname);
            }
        }
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @OnClick({R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                submitNickname();
                break;
            default:
                break;
        }
    }

    private void submitNickname() {
        nickname = edtNickname.getText().toString();
        // Every other profile field is resent from the cached user unchanged, so only the nickname
        // differs. If there is no current user, nothing is sent and a toast is shown instead.
        UserVo user = LoginManager.getCurrentUser();
        if (user != null) {
            // Each of the three callbacks dismisses this dialog, so every outcome of the request
            // closes it.
            LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading_tips_on_request));
            final CmdExecutor executor = new CmdUpdateUserInfo();
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String content) {
                    if (content != null) {
                        // The body is cast to the command's own Results type. A parsed body with a
                        // non-success status shows the server's statusMsg and leaves the screen
                        // open.
                        CmdUpdateUserInfo.Results results = (CmdUpdateUserInfo.Results) executor.parseResult(content);
                        if (results.statusCode == BaseCmd.successCode) {
                            onNicknameUpdated();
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
            }, user.userId, user.sex, user.signature, nickname, user.iconUrl, user.msgPushSwitch);
        } else {
            ToastUtils.showToast(getApplicationContext(), "用户信息为空");
        }
    }

    private void onNicknameUpdated() {
        ToastUtils.showToast(getApplicationContext(), "修改成功");
        // Re-reads the current user instead of reusing the one from submitNickname, then writes it
        // back through setCurrentUser.
        UserVo user = LoginManager.getCurrentUser();
        if (user != null) {
            user.nickname = nickname;
            LoginManager.setCurrentUser(user);
        }
        // Posts two TaggedValue events on the default bus for subscribers elsewhere, then closes
        // the screen.
        EventBus.getDefault().post(new TaggedValue(107));
        EventBus.getDefault().post(new TaggedValue(110));
        finish();
    }

    private TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length out of 16. For example, typing "Alice" gives "5/16".
            tvLength.setText(s.length() + "/16");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
