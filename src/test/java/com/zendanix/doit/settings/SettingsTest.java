/*
 * Drives the settings screen, and the screens and services it leads to, under Robolectric against
 * the in-process BackendServer. After each flow it checks screen text, toasts, dialogs and the
 * user record the server stores. Each test logs in a fresh user, builds SettingActivity and clicks
 * rows. It follows each started screen by taking the next started intent from the application
 * shadow and building that activity from it. Replies come back off the main thread, so await idles
 * the main looper before each check, which lets the callbacks posted back actually run. A distinct
 * phone number per test keeps users apart in the server store. clearNextStartedActivities drops
 * earlier starts, so open sees only the start under test.
 */
package com.zendanix.doit.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sm.lib.download.DownloadDispatcher;
import com.sm.lib.download.DownloadObserver;
import com.sm.lib.download.FileDownloadService;
import com.sm.lib.request.HttpClientProvider;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.BindPhoneActivity;
import com.zendanix.doit.activity.ChangeNicknameActivity;
import com.zendanix.doit.activity.ChangePasswordActivity;
import com.zendanix.doit.activity.ChangePhoneActivity;
import com.zendanix.doit.activity.ChangeSignatureActivity;
import com.zendanix.doit.activity.GetChangePwdAuthCodeActivity;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.activity.SetBindPhonePwdActivity;
import com.zendanix.doit.activity.SettingActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.ShareDialog;
import com.zendanix.meirizuodao.R;
import com.zendanix.meirizuodao.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import backend.BackendServer;

/** J7, J26-J36: the settings screen and the screens and services it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The backend store every test reads from directly to check what a flow saved.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Clears any user left over from an earlier test, so each test begins logged out.
        LoginManager.setCurrentUser(null);
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of simulated time, so
        // posted handlers and callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(BooleanSupplier cond) {
        // Idles on every poll. Without this, results posted to the main thread from background
        // replies would never run, and UI conditions could stay false.
        TestBackend.waitFor(() -> {
            idle();
            return cond.getAsBoolean();
        });
    }

    private static void awaitToast(String text) {
        // Matches only the latest toast. Callers reset ShadowToast first whenever the same text
        // might still be there from an earlier step.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A phone user logged in through LoginManager, as LoginActivity does. */
    private UserVo login(String phone) {
        // Every user made this way has password abc123 and nickname 小明. Later checks compare
        // against these values.
        server.addUser(phone, "abc123", "小明");
        LoginManager.loginNow(phone, "abc123");
        await(() -> LoginManager.getCurrentUser() != null);
        // Drops whatever screen the login started, so the next open sees only the starts the test
        // itself causes.
        shadowOf(app).clearNextStartedActivities();
        return LoginManager.getCurrentUser();
    }

    /** MainActivity's route to the settings screen. */
    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    /** Builds the screen an ARouter start (no context) asked for, with its intent. */
    private <T extends Activity> T open(Class<T> type) {
        Intent[] next = new Intent[1];
        // Polls until some start is recorded, then requires it to be the expected class. A start
        // of any other screen fails here instead of hanging.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Builds the screen from the very intent that was started, so the extras the caller put on
        // it reach the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles after each click so that click handlers posting to the main thread finish first.
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Casts the newest dialog. This throws if that dialog is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void sendCode(Activity a) {
        // Resetting first stops a toast left by an earlier send from satisfying the wait.
        ShadowToast.reset();
        click(a, R.id.btn_verification_code);
        awaitToast("已发送，请注意查收");
    }

    /** BindPhoneActivity: number, SMS code (mobile_refe 4), verified -> SetBindPhonePwdActivity. */
    private SetBindPhonePwdActivity verifyNewPhone(BindPhoneActivity b, String phone) {
        type(b, R.id.edt_phone, phone);
        sendCode(b);
        // The test cannot receive SMS, so it reads the just-issued code from the server store,
        // keyed by the number and "4".
        type(b, R.id.edt_verification_code, server.smsCode(phone, "4"));
        click(b, R.id.btn_confirm);
        SetBindPhonePwdActivity p = open(SetBindPhonePwdActivity.class);
        // The password screen must receive the verified number in its phone extra.
        assertEquals(phone, p.getIntent().getStringExtra("phone"));
        return p;
    }

    /** J26: profile rows, bindings, version and push switch from the logged-in user. */
    @Test
    public void settingsShowProfile() {
        login("13900000261");
        SettingActivity s = settings();
        assertEquals("设置", text(s, R.id.tv_toolbar_title));
        assertEquals("小明", text(s, R.id.tv_nickname));
        // Sex, the bindings, the version and the push switch are not set by login, so they show
        // what a new phone user gets by default.
        assertEquals("女", text(s, R.id.tv_sex));
        assertEquals("已绑定", text(s, R.id.tv_phone));
        assertEquals("未绑定", text(s, R.id.tv_weixin));
        assertEquals("当前1.0", text(s, R.id.tv_version));
        assertTrue(((CheckBox) s.findViewById(R.id.cb_push_switch)).isChecked());
    }

    /** J7: log out after confirming -> login screen; the settings and home screens close. */
    @Test
    public void logout() {
        login("13900000071");
        // Builds a home screen so the test can see logout finish it as well.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity s = settings();
        // Drops the starts made while building both screens, so open below sees only the start
        // from logout.
        shadowOf(app).clearNextStartedActivities();
        click(s, R.id.btn_logout);
        assertEquals("确定退出当前账号吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Only confirming the dialog logs out; the click on the logout button just asks.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(LoginActivity.class);
        assertNull(LoginManager.getCurrentUser());
        assertTrue(s.isFinishing());
        assertTrue(home.isFinishing());
    }

    /** Picks an image and hands the crop request back; returns the uCrop request. */
    private ShadowActivity.IntentForResult pickImage(SettingActivity s) throws Exception {
        // Permissions are granted before the click, because the next lines expect the row to start
        // the image picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(s, R.id.item_icon_head);
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Writes a real 120x80 PNG to the cache dir, so the crop step gets a readable, non-square
        // source.
        File src = new File(app.getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(src)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file as the picker's result. The screen must answer by starting uCrop for a
        // result.
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        return crop;
    }

    /** Checks the uCrop request (square, into the fixed crop file) and answers it as UCropActivity does. */
    private void crop(SettingActivity s, ShadowActivity.IntentForResult request) throws Exception {
        Uri output = request.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output must be appCropImage.png in the app's external files dir, which is the
        // same fixed path on every crop.
        assertEquals(new File(s.getExternalFilesDir(null), "appCropImage.png").getPath(), output.getPath());
        assertEquals(1f, request.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0f);
        assertEquals(1f, request.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0f);
        assertTrue(request.intent.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false));
        // Writes the 80x80 square that a crop would produce to the output uri, then reports
        // RESULT_OK with that uri, as UCropActivity does.
        Bitmap square = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            square.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        shadowOf(s).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** J27: pick -> uCrop -> upload with guid "icon" -> CmdUpdateUserInfo; the user and server hold the url. */
    @Test
    public void changeAvatar() throws Exception {
        UserVo me = login("13900000271");
        SettingActivity s = settings();
        crop(s, pickImage(s));
        // The success toast marks the end of both the upload and the user update. Only after it
        // are the uploads and the user checked.
        awaitToast("上传头像成功");
        // The newest upload is the avatar, and its guid must be icon.
        BackendServer.Upload up = server.uploads().get(server.uploads().size() - 1);
        assertEquals("icon", up.guid);
        String url = LoginManager.getCurrentUser().iconUrl;
        assertTrue(url.startsWith("http"));
        // The local user and the server record must both hold the url the upload returned.
        assertEquals(url, server.user(me.userId).icon);
    }

    /** J27 error path: the upload fails -> nothing sent, nothing saved. */
    @Test
    public void avatarUploadFailure() throws Exception {
        UserVo me = login("13900000272");
        SettingActivity s = settings();
        ShadowActivity.IntentForResult request = pickImage(s);
        // Counted after picking the image, so any upload made by the crop step would change the
        // count.
        int uploads = server.uploads().size();
        int closedPort;
        // Binds a free port and then closes it, leaving a local port nothing listens on, so the
        // upload fails as soon as it tries to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        try {
            crop(s, request);
            // A fixed wait, because the failure path has no success signal to wait for.
            Thread.sleep(500);
            idle();
        } finally {
            // Runs even if crop throws, so the backend is started again before the checks below
            // and before the next test.
            TestBackend.start();
        }
        assertEquals(uploads, server.uploads().size());
        // An empty icon on both sides shows that neither the local user nor the server record was
        // updated.
        assertEquals("", LoginManager.getCurrentUser().iconUrl);
        assertEquals("", server.user(me.userId).icon);
        assertFalse("上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J28: nickname row -> ChangeNicknameActivity -> CmdUpdateUserInfo; settings reloads (event 107). */
    @Test
    public void changeNickname() {
        UserVo me = login("13900000281");
        SettingActivity s = settings();
        click(s, R.id.item_nickname);
        ChangeNicknameActivity c = open(ChangeNicknameActivity.class);
        assertEquals("小明", text(c, R.id.edt_nickname));
        // The counter shows the current length out of 16. 小明 is two characters, so it reads 2/16.
        assertEquals("2/16", text(c, R.id.tv_length));
        type(c, R.id.edt_nickname, "早起的鸟");
        click(c, R.id.btn_save);
        // Waits for the editor to close, which the test takes as the end of the save.
        await(c::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("早起的鸟", server.user(me.userId).nickname);
        assertEquals("早起的鸟", LoginManager.getCurrentUser().nickname);
        // The settings screen is still alive behind the editor and shows the new name without
        // being rebuilt.
        assertEquals("早起的鸟", text(s, R.id.tv_nickname));
    }

    /** J29: introduction row -> ChangeSignatureActivity -> CmdUpdateUserInfo; settings reloads. */
    @Test
    public void changeSignature() {
        UserVo me = login("13900000291");
        SettingActivity s = settings();
        click(s, R.id.item_introduction);
        ChangeSignatureActivity c = open(ChangeSignatureActivity.class);
        type(c, R.id.edt_signature, "每天进步一点");
        // 每天进步一点 is six characters, so the counter reads 6/16 before saving.
        assertEquals("6/16", text(c, R.id.tv_length));
        click(c, R.id.btn_save);
        await(c::isFinishing);
        assertEquals("每天进步一点", server.user(me.userId).signature);
        assertEquals("每天进步一点", LoginManager.getCurrentUser().signature);
        assertEquals("每天进步一点", text(s, R.id.tv_introduction));
    }

    /** The auth response WeChat hands to WXEntryActivity. */
    private Intent authResponse(String state, String code) {
        // Builds an auth reply with errCode 0, the state the app asked with, and an auth code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = state;
        resp.code = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // The _mmessage extras form the envelope WXEntryActivity reads. The checksum extra is made
        // from the same content, sdk and package values set beside it.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = 638058496;
        return new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** J30: bind WeChat (SendAuth "binding_wx" -> WXEntryActivity -> CmdBindingWX); the row shows it. */
    @Test
    public void bindWechat() {
        UserVo me = login("13900000301");
        SettingActivity s = settings();
        click(s, R.id.item_binding_weixin);
        // Delivers the auth reply with state binding_wx. Its code, wx-bind-301, must reach the
        // server as the user's wxCode.
        Robolectric.buildActivity(WXEntryActivity.class, authResponse("binding_wx", "wx-bind-301")).setup();
        await(() -> "1".equals(LoginManager.getCurrentUser().isBindingWX));
        assertEquals("wx-bind-301", server.user(me.userId).wxCode);
        assertEquals("已绑定", text(s, R.id.tv_weixin));
        // Clicking the row again once it is bound only shows the already-bound toast.
        click(s, R.id.item_binding_weixin);
        assertEquals("已绑定微信", ShadowToast.getTextOfLatestToast());
        // the rebuilt user keeps the phone, so the phone row still opens with the masked number
        shadowOf(app).clearNextStartedActivities();
        click(s, R.id.item_binding_phone);
        // 139****0301 keeps the first three digits and the last four.
        assertEquals("139****0301", text(open(ChangePhoneActivity.class), R.id.tv_phone));
    }

    /** J31: a WeChat user binds a phone: code -> password -> CmdBindingPhone; both screens close. */
    @Test
    public void bindPhone() {
        // Logs in through WeChat only, so this user starts with no phone bound.
        LoginManager.wxLogin("wx-login-311");
        await(() -> LoginManager.getCurrentUser() != null);
        shadowOf(app).clearNextStartedActivities();
        String userId = LoginManager.getUserId();
        SettingActivity s = settings();
        assertEquals("未绑定", text(s, R.id.tv_phone));
        // With no phone bound, the change-password row opens BindPhoneActivity with channel 1. A
        // second BindPhoneActivity is then opened from the phone row and used for the flow.
        click(s, R.id.item_change_password);
        assertEquals("1", open(BindPhoneActivity.class).getIntent().getStringExtra("channel"));
        click(s, R.id.item_binding_phone);
        BindPhoneActivity b = open(BindPhoneActivity.class);
        SetBindPhonePwdActivity p = verifyNewPhone(b, "13900000311");
        type(p, R.id.edt_set_password, "newpw311");
        type(p, R.id.edt_set_repetitive_password, "newpw311");
        click(p, R.id.btn_set_sure);
        // Setting the password closes the password screen and also the BindPhoneActivity beneath
        // it.
        await(p::isFinishing);
        assertTrue(b.isFinishing());
        assertEquals("13900000311", server.user(userId).phone);
        // The password typed on the bind screen becomes the account password.
        assertEquals("newpw311", server.user(userId).password);
        assertEquals("1", LoginManager.getCurrentUser().isBindingPhone);
        assertEquals("已绑定", text(s, R.id.tv_phone));
    }

    /** J32: change phone: the old number's code (mobile_refe 3) -> bind the new number. */
    @Test
    public void changePhone() {
        UserVo me = login("13900000321");
        SettingActivity s = settings();
        click(s, R.id.item_binding_phone);
        ChangePhoneActivity c = open(ChangePhoneActivity.class);
        // The change screen receives the user id as an extra and shows the current number masked.
        assertEquals(me.userId, c.getIntent().getStringExtra("user_id"));
        assertEquals("139****0321", text(c, R.id.tv_phone));
        sendCode(c);
        // The old number's code is looked up with "3", unlike the "4" that verifyNewPhone uses for
        // the new number.
        type(c, R.id.edt_verification_code, server.smsCode("13900000321", "3"));
        click(c, R.id.btn_change_phone_now);
        BindPhoneActivity b = open(BindPhoneActivity.class);
        // Verifying the old number swaps the change screen for BindPhoneActivity.
        assertTrue(c.isFinishing());
        SetBindPhonePwdActivity p = verifyNewPhone(b, "13900000322");
        type(p, R.id.edt_set_password, "abc322");
        type(p, R.id.edt_set_repetitive_password, "abc322");
        click(p, R.id.btn_set_sure);
        // Waits for the bind screen to close, which is the last step of this flow.
        await(b::isFinishing);
        assertEquals("13900000322", server.user(me.userId).phone);
        // The new number is stored both on the server record and on the local user's mobile field.
        assertEquals("13900000322", LoginManager.getCurrentUser().mobile);
    }

    /** J33: change password: code (mobile_refe 2) -> ChangePasswordActivity -> CmdResetPassword. */
    @Test
    public void changePassword() {
        UserVo me = login("13900000331");
        SettingActivity s = settings();
        click(s, R.id.item_change_password);
        GetChangePwdAuthCodeActivity g = open(GetChangePwdAuthCodeActivity.class);
        type(g, R.id.edt_phone, "13900000331");
        sendCode(g);
        // The code is issued under "2" for this flow.
        type(g, R.id.edt_verification_code, server.smsCode("13900000331", "2"));
        click(g, R.id.btn_next);
        ChangePasswordActivity c = open(ChangePasswordActivity.class);
        type(c, R.id.edt_change_new_password, "xyz789");
        type(c, R.id.edt_change_repetitive_password, "xyz789");
        click(c, R.id.btn_change_sure);
        await(c::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the save, both the code screen and the password screen are finished.
        assertTrue(g.isFinishing());
        assertEquals("xyz789", server.user(me.userId).password);
        assertEquals("xyz789", LoginManager.getCurrentUser().password);
    }

    /** Password rules (both password screens), a code of the wrong length and a wrong code. */
    @Test
    public void passwordRulesAndWrongCode() {
        UserVo me = login("13900000341");
        // Built directly with phone and code 1234 extras, so no code was ever sent for that
        // purpose, and the one valid case is refused by the server.
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(app, ChangePasswordActivity.class).putExtra("phone", "13900000341").putExtra("code", "1234")).setup().get();
        // Each row is the new password, the repeat and the expected toast. Five characters is too
        // short, an underscore is neither a digit nor a letter, the third row's repeat differs,
        // and the last is a valid pair carrying a code the server rejects.
        String[][] cases = {{"abc12", "abc12", "请输入6-20位数字或字母的密码"}, {"abc_123", "abc_123", "请输入6-20位数字或字母的密码"},
                {"abc123", "abc124", "密码不一致"}, {"abc123", "abc123", "验证码错误或已失效"}};
        for (String[] k : cases) {
            ShadowToast.reset();
            type(c, R.id.edt_change_new_password, k[0]);
            type(c, R.id.edt_change_repetitive_password, k[1]);
            click(c, R.id.btn_change_sure);
            awaitToast(k[2]);
        }
        // No case may save: the screen stays open and the server keeps abc123.
        assertFalse(c.isFinishing());
        assertEquals("abc123", server.user(me.userId).password);

        SetBindPhonePwdActivity p = Robolectric.buildActivity(SetBindPhonePwdActivity.class,
                new Intent(app, SetBindPhonePwdActivity.class).putExtra("phone", "13900000342").putExtra("verificationCode", "1234")).setup().get();
        type(p, R.id.edt_set_password, "abc123");
        type(p, R.id.edt_set_repetitive_password, "abc321");
        click(p, R.id.btn_set_sure);
        // Checked without waiting, so the mismatch toast must appear right on the click.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

        GetChangePwdAuthCodeActivity g = Robolectric.buildActivity(GetChangePwdAuthCodeActivity.class).setup().get();
        type(g, R.id.edt_phone, "13900000341");
        sendCode(g);
        String code = server.smsCode("13900000341", "2");
        // Dropping the first character leaves three characters, which the local four-digit check
        // catches.
        type(g, R.id.edt_verification_code, code.substring(1));
        click(g, R.id.btn_next);
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code sure to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(g, R.id.edt_verification_code, code.equals("0000") ? "1111" : "0000");
        click(g, R.id.btn_next);
        awaitToast("验证码错误或已失效");
        // A rejected code opens no next screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J34: version row -> CmdVersionUpdate -> dialog -> FileDownloadService -> notification -> install intent. */
    @Test
    public void versionUpdate() throws Exception {
        login("13900000351");
        SettingActivity s = settings();
        click(s, R.id.item_current_version);
        // With the server's version still at its default, the check reports that the app is up to
        // date.
        awaitToast("当前已是最新版本");
        // an offer without an intro; a second check replaces its dialog
        server.setCurrentVersion("2.0.0", null, false);
        try {
            click(s, R.id.item_current_version);
            // The offer dialog shows only after the reply, so this waits for a showing
            // AlertDialog.
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
            AlertDialog first = dialog();
            // A null intro gives an empty message.
            assertEquals("", ((TextView) first.findViewById(android.R.id.message)).getText().toString());
            click(s, R.id.item_current_version);
            // A second check must dismiss the first dialog and show a new one, not stack on top of
            // it.
            await(() -> dialog() != first && dialog().isShowing());
            assertFalse(first.isShowing());
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            server.setCurrentVersion("2.0.0", "修复已知问题\\n优化体验", false);
            click(s, R.id.item_current_version);
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing());
            // The intro is sent with a literal backslash-n, and the dialog must show it as a real
            // line break.
            assertEquals("修复已知问题\n优化体验", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Accepting the offer starts FileDownloadService. Its folderPath extra gives the
            // folder the apk is saved to, named after the version.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(FileDownloadService.class.getName(), start.getComponent().getClassName());
            File apk = new File(start.getStringExtra("folderPath"), "2.0.0.apk");
            // Pre-writes text at the target path so the checks below can show the download
            // replaced it instead of appending to it.
            try (FileOutputStream partial = new FileOutputStream(apk)) {
                partial.write("partial".getBytes());   // left by an earlier try; this server ignores Range
            }
            String[] downloaded = new String[1];
            // Records the path reported on success, to compare it with the expected file.
            DownloadDispatcher.getInstance().addObserver(new DownloadObserver() {
                public void onSuccess(String url, String filePath, String mimeType) { downloaded[0] = filePath; }
                public void onFailed(String url) { }
            });
            // Runs the service by hand from the captured intent.
            ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class, start).create().startCommand(0, 1);
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // Polls the service's notification until its text says the download finished.
            await(() -> {
                Notification n = shadowOf(nm).getNotification(6660);
                return n != null && "下载完成，点击安装".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            });
            Notification n = shadowOf(nm).getNotification(6660);
            assertEquals("正在下载新版本", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            // Tapping the notification must open a view of the apk with the package-archive type.
            Intent install = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // A readable zip holding AndroidManifest.xml, starting with byte P, shows the file
            // holds the whole download and none of the text written before it.
            try (ZipFile zip = new ZipFile(apk)) {
                assertNotNull(zip.getEntry("AndroidManifest.xml"));
            }
            try (java.io.FileInputStream in = new java.io.FileInputStream(apk)) {
                assertEquals('P', in.read());
            }
            assertEquals(apk.getAbsolutePath(), downloaded[0]);
            service.destroy();

            // a url the server does not have fails, and nothing is offered to install
            Intent missing = new Intent(start).putExtra("url", server.url() + "/download/0.apk").putExtra("filename", "0.apk");
            ServiceController<FileDownloadService> failed = Robolectric.buildService(FileDownloadService.class, missing).create().startCommand(0, 1);
            await(() -> {
                Notification f = shadowOf(nm).getNotification(6660);
                return f != null && "下载失败".equals(String.valueOf(f.extras.getCharSequence(Notification.EXTRA_TEXT)));
            });
            // Each controller is destroyed before the next step.
            failed.destroy();

            // the next check finds the downloaded file and offers to install it
            click(s, R.id.item_current_version);
            // The next check finds the saved 2.0.0.apk and asks to install it instead of offering
            // a download.
            await(() -> "新版本已下载完成，是否立即安装？".equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent view = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The install start points at the same uri as the notification's intent.
            assertEquals(install.getData(), view.getData());

            // once 2.0.0 is installed the check asks with that version, and nothing is offered
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
            ShadowToast.reset();
            click(s, R.id.item_current_version);
            awaitToast("当前已是最新版本");
        } finally {
            // Puts the server's version back even on failure, so later tests see no offer.
            server.setCurrentVersion("1.0.0", "", false);
        }
    }

    /** J35: recommend -> ShareDialog -> WxShareHelper webpage share (no WeChat here); cancel. */
    @Test
    public void recommend() {
        login("13900000361");
        SettingActivity s = settings();
        click(s, R.id.item_recommend);
        Dialog d = ShadowDialog.getLatestDialog();
        // The recommend row shows a ShareDialog. Picking the friends-circle option closes it and,
        // with WeChat absent, prompts the user to install WeChat.
        assertTrue(d instanceof ShareDialog && d.isShowing());
        d.findViewById(R.id.rb_share_friends_circle).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        click(s, R.id.item_recommend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel shows its toast right away, without any idle.
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    /** J36: push switch off -> CmdUpdateUserInfo msg_push_switch 0; refused -> the box flips back. */
    @Test
    public void pushSwitch() {
        UserVo me = login("13900000371");
        SettingActivity s = settings();
        CheckBox box = s.findViewById(R.id.cb_push_switch);
        // Turning the box off sends 0 for the switch, which is then stored on both the server and
        // the local user.
        box.performClick();
        awaitToast("已关闭消息推送");
        assertEquals("0", server.user(me.userId).msgPushSwitch);
        assertEquals("0", LoginManager.getCurrentUser().msgPushSwitch);

        // an account the server no longer knows
        UserVo gone = LoginManager.getCurrentUser();
        // Setting accountId to "0" on the local user makes the next update refer to an account the
        // server lacks.
        gone.accountId = "0";
        LoginManager.setCurrentUser(gone);
        box.performClick();
        // The box first reflects the click, then flips back once the refusal arrives. The server
        // still holds 0.
        assertTrue(box.isChecked());
        awaitToast("用户不存在，请重新登录");
        assertFalse(box.isChecked());
        assertEquals("0", server.user(me.userId).msgPushSwitch);
    }
}
