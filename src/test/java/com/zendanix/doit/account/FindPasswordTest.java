/*
 * Walks the find-password path: from the login screen to the phone step, then the SMS code step,
 * then a new password, then the home screen, against the test backend. codeSent does the shared
 * first half and stops once the code step is showing. The tests then read the issued code from the
 * server and either finish the reset or check the input rules. setUp starts the backend and logs
 * out first, so each test begins with nobody logged in.
 */
package com.zendanix.doit.account;

import static com.zendanix.doit.account.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.FindPasswordActivity;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.activity.ResetPwdActivity;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** J5: find password from the login screen: phone -> SMS code -> new password -> logged in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Every test talks to this server, both to seed users and to read back codes and passwords
        // after the app has acted.
        server = TestBackend.start();
        // Clears any user an earlier test logged in, so the login screen opens in its logged-out
        // state.
        LoginManager.logout();
    }

    /** From the login screen's "forget password" to the code step for phone; returns the screen. */
    private FindPasswordActivity codeSent(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password pane has to be opened before its forget-password link can be clicked.
        click(login, R.id.tv_password_login_entrance);
        click(login, R.id.tv_forget_password);
        Intent intent = nextScreen();
        assertScreen(FindPasswordActivity.class, intent);
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        type(find, R.id.edt_fp_phone, phone);
        click(find, R.id.btn_fp_next);
        // The code step only appears once the backend has answered the send-code request, so this
        // waits instead of asserting straight away.
        TestBackend.waitFor(() -> find.findViewById(R.id.ll_fp_verification_code_layout).getVisibility() == View.VISIBLE);
        // The phone step is hidden with INVISIBLE, not GONE, as the phone and code steps swap.
        assertEquals(View.INVISIBLE, find.findViewById(R.id.ll_fp_phone_layout).getVisibility());
        return find;
    }

    @Test
    public void findPassword_reset_logsInWithNewPassword_opensHome() {
        String userId = server.addUser("13700000501", "old111", "find");
        FindPasswordActivity find = codeSent("13700000501");
        // The code step shows the phone with its middle four digits masked.
        assertEquals("137****0501", text(find, R.id.tv_fp_phone));
        // Find-password codes are looked up on the server under "2"; the quick-register tests use
        // "1".
        String code = server.smsCode("13700000501", "2");
        type(find, R.id.edt_fp_verification_code, code);
        click(find, R.id.btn_fp_find_now);
        Intent next = nextScreen();
        assertScreen(ResetPwdActivity.class, next);
        assertEquals("13700000501", next.getStringExtra("phone"));
        // The reset screen gets the phone and the code as extras, and uses them to make the reset
        // request.
        assertEquals(code, next.getStringExtra("verificationCode"));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        type(reset, R.id.edt_reset_new_password, "new222");
        type(reset, R.id.edt_reset_repetitive_password, "new222");
        click(reset, R.id.btn_reset_sure);
        assertScreen(MainActivity.class, nextScreen());
        assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());
        // The server now holds the new password, and the app has logged in with it, so the user
        // needs no separate login.
        assertEquals("new222", server.user(userId).password);
        assertEquals(userId, LoginManager.getCurrentUser().userId);
        assertEquals("13700000501", LoginManager.getCurrentUser().mobile);
        assertEquals("new222", LoginManager.getCurrentUser().password);
    }

    @Test
    public void wrongCodeAndPasswordRules_toastAndStay() {
        String userId = server.addUser("13700000502", "old111", "find");
        FindPasswordActivity find = codeSent("13700000502");
        String code = server.smsCode("13700000502", "2");
        // "12a4" contains a letter, so it is rejected locally with no request; that is why the
        // toast can be read at once without waiting.
        type(find, R.id.edt_fp_verification_code, "12a4");
        click(find, R.id.btn_fp_find_now);
        assertEquals("请输入4位数字验证码", ShadowToast.getTextOfLatestToast());
        // Resetting the toast lets toast() wait for the server's answer rather than return the
        // format toast left from the step before.
        ShadowToast.reset();
        // Picks a well-formed code that is sure to differ from the real one: "2222" if the real
        // code is "1111", else "1111".
        type(find, R.id.edt_fp_verification_code, code.equals("1111") ? "2222" : "1111");
        click(find, R.id.btn_fp_find_now);
        assertEquals("验证码错误或已失效", toast());
        // A rejected code leaves the user on the code step.
        assertNoScreen();

        // Opens the reset screen directly with the extras the code step would pass, so the
        // password rules can be tested alone.
        Intent intent = new Intent().putExtra("phone", "13700000502").putExtra("verificationCode", code);
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class,
                intent.setClass(find, ResetPwdActivity.class)).setup().get();
        // The underscore breaks the digits-or-letters rule, even though the length of six is
        // allowed.
        type(reset, R.id.edt_reset_new_password, "new_22");
        type(reset, R.id.edt_reset_repetitive_password, "new_22");
        click(reset, R.id.btn_reset_sure);
        assertEquals("请输入6-20位数字或字母的密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edt_reset_new_password, "new222");
        type(reset, R.id.edt_reset_repetitive_password, "new223");
        click(reset, R.id.btn_reset_sure);
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server, so the old password still stands.
        assertEquals("old111", server.user(userId).password);
        assertNoScreen();
    }
}
