/*
 * Receives the WeChat SDK callbacks for this app: onCreate hands the launching intent to the
 * shared wxApi with this activity as handler, and the result arrives in onResp. Share responses
 * only produce a toast for their error code. Auth responses with ERR_OK read the code and state
 * from SendAuth.Resp and either bind the code to the logged-in user or log in with it. Both server
 * calls replace LoginManager's current user with one built from the returned userInfo. The
 * activity finishes at the end of onResp, before those async requests return, so their callbacks
 * toast through the application context.
 */
package com.zendanix.meirizuodao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.SmApplication;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdBindingWX;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdWXLogin;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.Logger;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 回调咯
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private Bundle savedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity as the IWXAPIEventHandler, so the SDK reports the intent's request
        // or response through onReq or onResp.
        SmApplication.wxApi.handleIntent(getIntent(), this);
        savedState = savedInstanceState;
    }

    /**
     * Requests started from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug("resp.getType()=" + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//处理分享
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Logger.debug("分享成功");
                    showToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Logger.debug("分享被取消");
                    showToast("分享被取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Logger.debug("分享被拒绝");
                    showToast("分享被拒绝");
                    break;
                // Any other share error code, such as a send failure, ends up here.
                default:
                    Logger.debug("未知异常");
                    showToast("未知异常");
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//处理登录
            Logger.debug("openid=" + resp.openId + ",transtion=" + resp.transaction);
            // Only cancel, deny and ERR_OK are handled for login; any other error code shows
            // nothing and goes straight to finish().
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Logger.debug("用户取消登录");
                    showToast("用户取消登录");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Logger.debug("用户拒绝授权");
                    showToast("用户拒绝授权");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Logger.debug("登录成功");
                    // Only a SendAuth.Resp carries the code and state; any other response type
                    // with ERR_OK does nothing here.
                    if (resp instanceof SendAuth.Resp) {
                        SendAuth.Resp authResp = (SendAuth.Resp) resp;
                        Logger.debug("state=" + authResp.state);
                        String code = authResp.code;
                        Logger.info("IWXAPIEventHandler onResp code received");
                        // The state echoes the value sent with the auth request; only "binding_wx"
                        // selects binding, and a null or any other state means login. Calling
                        // equals on the literal keeps a null state from throwing.
                        boolean isBindingWX = "binding_wx".equals(authResp.state);
                        if (isBindingWX) {
                            Logger.debug("绑定微信");
                            bindWechat(code);
                        } else {
                            Logger.debug("微信登录");
                            loginWechat(code);
                        }
                    }
                    break;
            }
        }
        // Reached for every response, including types other than share and auth, so this activity
        // never stays on screen.
        finish();
    }

    /**
     * 绑定微信
     */
    private void bindWechat(String wxCode) {
        // Binding needs the logged-in user's id; with no current user, no request is sent and only
        // toast_user_null is shown.
        UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            CmdExecutor executor = new CmdBindingWX();
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String res) {
                    if (res != null) {
                        CmdBindingWX.Results results = (CmdBindingWX.Results) executor.parseResult(res);
                        if (results.statusCode == BaseCmd.successCode) {
                            ToastUtils.showToast(getApplicationContext(), R.string.toast_binding_success);
                            // A success without data shows the success toast but keeps the current
                            // user unchanged and posts no event.
                            if (results.data != null) {
                                LoginManager.setCurrentUser(buildUserFromBinding(results.data.userInfo, userVo));
                                // Posts a TaggedValue tagged 107 on the default EventBus after the
                                // user is replaced, so subscribers read the new binding state.
                                EventBus.getDefault().post(new TaggedValue(107));
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    }
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                }
            }, wxCode, userVo.getUserId());
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_user_null);
        }
    }

    private void showToast(String message) {
        ToastUtils.showToast(getApplicationContext(), message);
    }

    /**
     * 登录微信
     */
    private void loginWechat(String wxCode) {
        Logger.debug("wechat code received");
        CmdExecutor executor = new CmdWXLogin();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String res) {
                if (res != null) {
                    CmdWXLogin.Results results = (CmdWXLogin.Results) executor.parseResult(res);
                    if (results.statusCode == BaseCmd.successCode) {
                        // The stored user keeps the auth code; the route below is requested only
                        // after it is set.
                        LoginManager.setCurrentUser(buildUserFromLogin(wxCode, results.data.userInfo));
                        ARouter.getInstance().build("/habit/index").navigation();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, wxCode);
    }

    /**
     * 微信登录
     */
    private UserVo buildUserFromLogin(String wxCode, CmdWXLogin.UserInfo userInfo) {
        Logger.debug("CmdWXLogin");
        // Copies the server fields one to one, mapping icon to iconUrl and nickName to nickname,
        // and adds the auth code; a null userInfo yields null.
        if (userInfo != null) {
            UserVo userVo = new UserVo();
            userVo.userId = userInfo.userId;
            userVo.iconUrl = userInfo.icon;
            userVo.nickname = userInfo.nickName;
            userVo.sex = userInfo.sex;
            userVo.signature = userInfo.signature;
            userVo.isBindingWX = userInfo.isBindingWX;
            userVo.isBindingPhone = userInfo.isBindingPhone;
            userVo.accountId = userInfo.accountId;
            userVo.sessionId = userInfo.sessionId;
            userVo.msgPushSwitch = userInfo.msgPushSwitch;
            userVo.wxCode = wxCode;
            return userVo;
        } else {
            return null;
        }
    }

    /**
     * 绑定微信
     */
    private UserVo buildUserFromBinding(CmdBindingWX.UserInfo userInfo, UserVo current) {
        // Same mapping as the login builder but without wxCode, so after binding the replaced
        // current user carries no auth code.
        Logger.debug("CmdBindingWX");
        if (userInfo != null) {
            UserVo userVo = new UserVo();
            userVo.userId = userInfo.userId;
            userVo.iconUrl = userInfo.icon;
            userVo.nickname = userInfo.nickName;
            userVo.sex = userInfo.sex;
            userVo.signature = userInfo.signature;
            userVo.isBindingWX = userInfo.isBindingWX;
            userVo.isBindingPhone = userInfo.isBindingPhone;
            userVo.accountId = userInfo.accountId;
            userVo.sessionId = userInfo.sessionId;
            userVo.msgPushSwitch = userInfo.msgPushSwitch;
            userVo.mobile = current.mobile;
            userVo.password = current.password;
            return userVo;
        } else {
            return null;
        }
    }
}
