/*
 * Covers the launch screen: it asks for permissions, waits two seconds, then either logs in the
 * user saved in the preferences or opens the login screen. saved writes a user only to the
 * preferences, as a former run would have left it, and launchGranted grants every permission so
 * that no dialog blocks the wait. The tests move the main looper's clock forward and check which
 * screen the application starts next. The last test leaves the permissions ungranted and takes
 * both dialog buttons.
 */
package com.zendanix.doit.account;

import static com.zendanix.doit.account.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.ui.FileUtils;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.LaunchActivity;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** J1: the launch screen asks the permissions, waits 2 s, then logs the saved user in or opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Seeds the accounts that a saved user must match for the launch login to succeed.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // Clears the in-memory user, so the launch screen can only learn of a user through the
        // preferences.
        LoginManager.logout();
    }

    /** The user a former run saved (only in the preferences, as after a restart). */
    private static void saved(String mobile, String password, String wxCode) {
        // A phone and password, or a WeChat code alone, picks which login the launch screen tries.
        UserVo user = new UserVo();
        user.mobile = mobile;
        user.password = password;
        user.wxCode = wxCode;
        // Logout runs before the write, so the JSON written next is the only trace of the user.
        LoginManager.logout();
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "user", FileUtils.toJson(user));
    }

    private static LaunchActivity launchGranted() {
        // Granting all three permissions up front means the launch screen shows no permission
        // dialog, which the next assertion checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        return launch;
    }

    @Test
    public void savedPhoneAndPassword_logsInAfterTwoSeconds_opensHome() {
        String userId = server.addUser("13700000101", "abc123", "launch");
        saved("13700000101", "abc123", null);
        launchGranted();
        // At 1.9 s nothing has started yet, which shows the screen really waits.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNoScreen();
        // The last 100 ms brings the total to 2 s, and the login request and the start of the home
        // screen follow.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertScreen(MainActivity.class, nextScreen());
        UserVo user = LoginManager.getCurrentUser();
        assertEquals(userId, user.userId);
        // The session id comes from the server's login answer, not from the preferences.
        assertEquals(server.user(userId).sessionId, user.sessionId);
        assertEquals("abc123", user.password);
    }

    @Test
    public void savedWrongPassword_opensLogin() {
        server.addUser("13700000102", "abc123", "launch");
        // A saved password that no longer matches falls back to the login screen rather than the
        // home screen.
        saved("13700000102", "wrong99", null);
        launchGranted();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertScreen(LoginActivity.class, nextScreen());
    }

    @Test
    public void savedWechatCode_logsInWithWechat_opensHome() {
        // With only a WeChat code saved, the launch logs in through WeChat, and the server keys
        // the account by that code.
        saved(null, null, "wx-launch-code");
        launchGranted();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertScreen(MainActivity.class, nextScreen());
        BackendServer.User account = server.user("wx-launch-code");
        assertEquals(account.userId, LoginManager.getCurrentUser().userId);
        assertEquals("wx-launch-code", LoginManager.getCurrentUser().wxCode);
    }

    @Test
    public void nobodySaved_opensLogin_whichClosesLaunch() {
        LaunchActivity launch = launchGranted();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = nextScreen();
        assertScreen(LoginActivity.class, next);
        // No login was tried, so no user is set.
        assertNull(LoginManager.getCurrentUser());
        // The launch screen finishes only once the login screen has been created, so that screen
        // must be set up before checking.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void deniedPermission_settingsOrIgnore_goesOn() {
        // 去设置: the app's details page; coming back goes on after the wait
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Without granted permissions the launch screen shows this dialog instead of starting the
        // wait.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(launch).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens on this app's own details.
        assertEquals("package:" + launch.getPackageName(), settings.getDataString());
        // Coming back from settings with any result, even cancelled, goes on with the two-second
        // wait.
        shadowOf(launch).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertScreen(LoginActivity.class, nextScreen());

        // 忽略: goes on after the wait
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // A fresh launch shows the dialog again, because the permissions are still not granted.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The ignore button closes the dialog and the wait starts anyway.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertScreen(LoginActivity.class, nextScreen());
    }
}
