/*
 * Tests the push receivers by broadcasting the intents their SDKs would send and letting the
 * manifest's intent filters route them. Results are read from PushHelper's static pushToken and
 * pending intent and from the "xgToken" preference; setUp resets the two static fields before each
 * test. send builds each intent from alternating key and value extras, then runs the main looper
 * so the receiver has finished before the assertions. Registration broadcasts set the token, and
 * only click-style messages leave a pending intent, whose EXTRA_PUSH_CONTENT holds the pushed
 * content.
 */
package com.zendanix.doit.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sm.lib.prefs.PreferenceUtils;
import com.zendanix.doit.helper.PushHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** J37 (XG registration at start, XinGeReceiver) and J38 (Xiaomi, Huawei, Meizu, vivo receivers). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are static and outlive a test, so they are reset here.
        PushHelper.pushToken = null;
        PushHelper.clearPendingIntent();
    }

    /** Broadcast as the SDK does; the manifest's intent-filter picks the receiver. */
    private void send(String action, Object... extras) {
        Intent intent = new Intent(action);
        // Extras come in pairs: a key at an even index, its value after it; an odd count would
        // throw ArrayIndexOutOfBoundsException. Values are unboxed before putExtra so the
        // primitive overload is chosen (a bare Integer would pick putExtra(String, Serializable)
        // and getIntExtra would not find it); any other value is taken as an ArrayList<String>.
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof String) intent.putExtra((String) extras[i], (String) v);
            else if (v instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) v);
            else if (v instanceof Long) intent.putExtra((String) extras[i], (long) (Long) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) v);
            else if (v instanceof byte[]) intent.putExtra((String) extras[i], (byte[]) v);
            else intent.putStringArrayListExtra((String) extras[i], (ArrayList<String>) v);
        }
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes each send finish before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Null when no click has left a pending intent, otherwise the content the receiver handed on.
     */
    private String pendingContent() {
        Intent pending = PushHelper.getPendingIntent();
        return pending == null ? null : pending.getStringExtra(PushHelper.EXTRA_PUSH_CONTENT);
    }

    // J37
    @Test
    public void appStartRegistersXgAndKeepsToken_xgReceiverHandlesEachCallback() {
        // Lets the registration begun when the application started finish and save its token.
        ShadowLooper.idleMainLooper();
        String token = PreferenceUtils.getString(app, "xgToken", null);
        assertNotNull(token);
        assertFalse(token.isEmpty());
        // a later registration gets the same device token
        PushHelper.initXGPush(app);
        ShadowLooper.idleMainLooper();
        assertEquals(token, PreferenceUtils.getString(app, "xgToken", null));

        String fb = "com.tencent.android.tpush.action.FEEDBACK";
        // Each feedback_type from 1 to 6 is sent with the extras that type carries, then a plain
        // message; the checks below show none of them opens a screen or changes state.
        send(fb, "feedback_type", 1, "token", token);
        send(fb, "feedback_type", 2);
        send(fb, "feedback_type", 3, "tag", "SM_LOG");
        send(fb, "feedback_type", 4, "tag", "SM_LOG");
        send(fb, "feedback_type", 5, "msg_id", 7L, "title", "提醒", "content", "该打卡了");
        send(fb, "feedback_type", 6, "msg_id", 7L, "title", "提醒", "content", "该打卡了");
        send("com.tencent.android.tpush.action.PUSH_MESSAGE", "title", "t", "content", "c");
        // XG callbacks only log: nothing opened, token and pending push untouched
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(token, PreferenceUtils.getString(app, "xgToken", null));
        assertNull(PushHelper.getPendingIntent());
    }

    // J38 Xiaomi: register result keeps the token, only a click hands the content on; a failed register falls back to XG
    @Test
    public void xiaomi() {
        String action = "com.xiaomi.mipush.RECEIVE_MESSAGE";
        // A register command with result_code 0 keeps the first command argument as the token.
        send(action, "command", "register", "command_arguments", new ArrayList<>(Arrays.asList("mi-reg-1")), "result_code", 0L);
        assertEquals("mi-reg-1", PushHelper.pushToken);
        // A message without the notified flag, and the arrival broadcast, are not clicks, so
        // nothing is pending until the notified message below.
        send(action, "content", "/habit/index", "topic", "t");
        send("com.xiaomi.mipush.MESSAGE_ARRIVED", "content", "/habit/index");
        assertNull(PushHelper.getPendingIntent());
        send(action, "content", "/habit/index", "alias", "a", "notified", true);
        assertEquals("/habit/index", pendingContent());

        // Clearing the saved token first means a non-null value after the error can only come from
        // a new registration.
        PreferenceUtils.putString(app, "xgToken", null);
        // A failed register keeps the earlier token; the idle after it lets the fallback
        // registration store a new one.
        send("com.xiaomi.mipush.ERROR", "command", "register", "result_code", 70000001L);
        assertEquals("mi-reg-1", PushHelper.pushToken);
        ShadowLooper.idleMainLooper();
        assertNotNull(PreferenceUtils.getString(app, "xgToken", null));
    }

    // J38 Huawei: token, and a click cancels its notification and hands pushMsg on
    @Test
    public void huawei() {
        // The token arrives as UTF-8 bytes and is kept as the string they decode to.
        send("com.huawei.android.push.intent.REGISTRATION",
                "device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8), "belongId", "1");
        assertEquals("hw-token-1", PushHelper.pushToken);
        send("com.huawei.android.push.intent.RECEIVE", "msg_data", "x".getBytes(StandardCharsets.UTF_8));
        send("com.huawei.intent.action.PUSH_STATE", "push_state", true);
        assertNull(PushHelper.getPendingIntent());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 is posted so the click carrying pushNotifyId 5 can be seen to
        // cancel it: the manager holds 0 afterwards.
        nm.notify(5, new Notification());
        send("com.huawei.android.push.intent.CLICK", "pushNotifyId", 5, "pushMsg", "/habit/select");
        assertEquals(0, shadowOf(nm).size());
        assertEquals("/habit/select", pendingContent());
    }

    // J38 Meizu and vivo: registration keeps the token, a clicked notification's content is handed on
    @Test
    public void meizuAndVivo() {
        send("com.meizu.flyme.push.intent.REGISTER.FEEDBACK", "push_id", "mz-1");
        assertEquals("mz-1", PushHelper.pushToken);
        // An arrived notification leaves nothing pending; only the clicked one hands on its
        // content.
        send("com.meizu.flyme.push.intent.MESSAGE", "method", "notification_arrived", "self_define_content", "/a");
        assertNull(PushHelper.getPendingIntent());
        send("com.meizu.flyme.push.intent.MESSAGE", "method", "notification_clicked", "self_define_content", "/habit/index");
        assertEquals("/habit/index", pendingContent());

        // pushToken holds the latest registration, so this replaces the token set just above.
        send("com.vivo.pushclient.action.RECEIVE", "method", "on_reg_id", "reg_id", "vivo-1");
        assertEquals("vivo-1", PushHelper.pushToken);
        send("com.vivo.pushclient.action.RECEIVE", "method", "on_notification_clicked", "skip_content", "/habit/setting");
        assertEquals("/habit/setting", pendingContent());
    }
}
