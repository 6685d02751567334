/*
 * Tests WeChat login from the login screen by playing the WeChat app's part with the SDK itself.
 * askWechat taps the WeChat icon and rebuilds the auth request from the intent the SDK started.
 * wechatAnswers builds the matching response with the SDK's own bundle and message channel, and
 * opens WXEntryActivity with the intent that channel produced. The tests then check the screen
 * that follows and the user LoginManager holds.
 */
package com.zendanix.doit.account;

import static com.zendanix.doit.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.zendanix.meirizuodao.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** J4: WeChat login; the WeChat app's answer is the SDK's own response intent to WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * Supplies the accounts; a WeChat login is looked up on it by the code the WeChat app answered
     * with.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        LoginManager.logout();
    }

    /** Taps the WeChat icon; returns the auth request the SDK handed to the WeChat app. */
    private static SendAuth.Req askWechat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_wechat);
        // The SDK hands the request to the WeChat app by starting an activity in that app's
        // package.
        Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The request is read back from the intent's extras with the SDK's own constructor, so the
        // assertions see what the SDK sent.
        SendAuth.Req req = new SendAuth.Req(toWechat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("diandi_wx_login", req.state);
        return req;
    }

    /** What the WeChat app sends back for req, built by the SDK (toBundle + its message channel). */
    private static WXEntryActivity wechatAnswers(SendAuth.Req req, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The response carries the request's state and transaction back, as the WeChat app would.
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Marks the bundle as a message for the SDK, which the entry screen's handling reads.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        // The SDK's channel builds the start intent from these args; send is true only if it
        // started an activity.
        args.content = "weixin://sendresp?appid=" + app.getPackageName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The started intent is the one the real WeChat app would deliver to WXEntryActivity.
        Intent answer = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void wechatLogin_savesUser_opensHome() {
        WXEntryActivity entry = wechatAnswers(askWechat(), BaseResp.ErrCode.ERR_OK, "wx-login-code-401");
        // The entry screen closes itself after handling the answer, whether it succeeded or not.
        assertTrue(entry.isFinishing());
        assertScreen(MainActivity.class, nextScreen());
        BackendServer.User account = server.user("wx-login-code-401");
        assertEquals(account.userId, LoginManager.getCurrentUser().userId);
        assertEquals(account.sessionId, LoginManager.getCurrentUser().sessionId);
        assertEquals("wx-login-code-401", LoginManager.getCurrentUser().wxCode);
    }

    @Test
    public void wechatLoginCancelled_toastNoLogin() {
        // Counts the accounts so the test can show that a cancelled login creates none.
        int users = server.users().size();
        WXEntryActivity entry = wechatAnswers(askWechat(), BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(entry.isFinishing());
        assertEquals("用户取消登录", toast());
        assertNoScreen();
        assertNull(LoginManager.getCurrentUser());
        assertEquals(users, server.users().size());
    }
}
