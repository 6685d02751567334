/*
 * Tests the password login and the SMS quick-register paths of the login screen against the test
 * backend. passwordPane opens the login screen and switches to its password pane; the SMS tests
 * use the quick pane, which shows once a phone is typed. Each path checks the input rules that are
 * enforced locally, then the server's answers, then the screen that opens next and the user
 * LoginManager ends up holding. setUp starts the backend and logs out, so no earlier user is
 * present.
 */
package com.zendanix.doit.account;

import static com.zendanix.doit.account.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.activity.SetInitPwdActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** J2 password login and J3 SMS quick register, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Holds the accounts the logins are checked against, and the SMS codes the app asks it to
     * issue.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        LoginManager.logout();
    }

    /**
     * The login screen opens on the quick pane; the entrance link switches it to the password
     * pane, which the assertion confirms.
     */
    private static LoginActivity passwordPane() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_password_login_entrance);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_password_login_layout).getVisibility());
        return login;
    }

    // J2
    @Test
    public void passwordLogin_savesUser_opensHome() {
        String userId = server.addUser("13700000201", "abc123", "pwd");
        LoginActivity login = passwordPane();
        type(login, R.id.edt_account, "13700000201");
        type(login, R.id.edt_password, "abc123");
        // The login button becomes visible once both fields hold text.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_now).getVisibility());
        EditText password = login.findViewById(R.id.edt_password);
        // The eye icon switches the field to a visible password; a second tap switches it back to
        // the masked class and variation.
        click(login, R.id.iv_password_visible);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login, R.id.iv_password_visible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(login, R.id.btn_login_now);
        assertScreen(MainActivity.class, nextScreen());
        // The login screen finishes after starting home, so back doesn't return to it.
        assertTrue(login.isFinishing());
        UserVo user = LoginManager.getCurrentUser();
        assertEquals(userId, user.userId);
        assertEquals("13700000201", user.mobile);
        // The saved session is the one the server gave out for this login.
        assertEquals(server.user(userId).sessionId, user.sessionId);
    }

    @Test
    public void passwordLogin_inputRulesAndWrongPassword_toastAndStay() {
        server.addUser("13700000202", "abc123", "pwd");
        LoginActivity login = passwordPane();
        // "1370" has only four characters, below the six-character minimum, so the account rule
        // fails before any request.
        type(login, R.id.edt_account, "1370");
        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_login_now);
        assertEquals("请输入6-20位数字或字母的账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_account, "13700000202");
        // The underscore fails the password rule while the account now passes, so the second toast
        // names the password.
        type(login, R.id.edt_password, "abc_123");
        click(login, R.id.btn_login_now);
        assertEquals("请输入6-20位数字或字母的密码", ShadowToast.getTextOfLatestToast());
        // The reset makes toast() wait for the server's answer below instead of returning the
        // password-rule toast.
        ShadowToast.reset();

        type(login, R.id.edt_password, "abc124");
        click(login, R.id.btn_login_now);
        // A well-formed but wrong password reaches the server, and the server's refusal is
        // toasted.
        assertEquals("密码错误", toast());
        assertNoScreen();
        assertFalse(login.isFinishing());
        assertNull(LoginManager.getCurrentUser());
    }

    // J3
    @Test
    public void smsRegister_countdown_verify_setPassword_opensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phone, "13700000203");
        // Typing a phone shows the quick login or register layout.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_quick_login_or_register_layout).getVisibility());
        click(login, R.id.btn_get_verification_code);
        assertEquals("已发送，请注意查收", toast());
        // The quick-register codes are looked up on the server under "1", and one exists only if
        // the send succeeded.
        String code = server.smsCode("13700000203", "1");
        assertNotNull(code);
        View getCode = login.findViewById(R.id.btn_get_verification_code);
        // The button turns into a countdown starting at 60 s and can't be clicked, so the user
        // can't ask for a second code at once.
        assertEquals("60s", text(login, R.id.btn_get_verification_code));
        assertFalse(getCode.isClickable());
        // After the full 60 s the button shows its label again and can be clicked.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", text(login, R.id.btn_get_verification_code));
        assertTrue(getCode.isClickable());

        type(login, R.id.edt_verification_code, code);
        click(login, R.id.btn_quick_register);
        Intent next = nextScreen();
        assertScreen(SetInitPwdActivity.class, next);
        assertEquals("13700000203", next.getStringExtra("phone"));
        // The phone and code go on to the password screen, which uses them to register.
        assertEquals(code, next.getStringExtra("verificationCode"));

        SetInitPwdActivity setPwd = Robolectric.buildActivity(SetInitPwdActivity.class, next).setup().get();
        type(setPwd, R.id.edt_set_init_password, "abc123");
        type(setPwd, R.id.edt_set_init_repetitive_password, "abc124");
        click(setPwd, R.id.btn_set_init_sure);
        // Mismatched passwords are refused locally, and the screen stays open.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.edt_set_init_repetitive_password, "abc123");
        click(setPwd, R.id.btn_set_init_sure);
        assertScreen(MainActivity.class, nextScreen());
        assertTrue(setPwd.isFinishing());
        BackendServer.User account = server.user("13700000203");
        assertEquals("abc123", account.password);
        // The new account's default nickname is built from a prefix and the masked phone.
        assertEquals("手机用户137****0203", account.nickname);
        assertEquals(account.userId, LoginManager.getCurrentUser().userId);
        assertEquals("13700000203", LoginManager.getCurrentUser().mobile);
    }

    @Test
    public void smsRegister_badPhoneBadCodeWrongCode_toastAndStay() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This phone fails the local format check, so no code is requested.
        type(login, R.id.edt_phone, "12700000204");
        click(login, R.id.btn_get_verification_code);
        assertEquals("手机号码号格式错误", ShadowToast.getTextOfLatestToast());
        // The server issued no code for the refused phone.
        assertNull(server.smsCode("12700000204", "1"));

        ShadowToast.reset();
        type(login, R.id.edt_phone, "13700000204");
        click(login, R.id.btn_get_verification_code);
        assertEquals("已发送，请注意查收", toast());
        String code = server.smsCode("13700000204", "1");
        // A code with a letter is rejected before any request.
        type(login, R.id.edt_verification_code, "12a4");
        click(login, R.id.btn_quick_register);
        assertEquals("请输入4位数字验证码", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // Picks a well-formed code that differs from the issued one: "2222" if it is "1111", else
        // "1111".
        type(login, R.id.edt_verification_code, code.equals("1111") ? "2222" : "1111");
        click(login, R.id.btn_quick_register);
        assertEquals("验证码错误或已失效", toast());
        assertNoScreen();
        // A refused code creates no account on the server.
        assertNull(server.user("13700000204"));
    }
}
