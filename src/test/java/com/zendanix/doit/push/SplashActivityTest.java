/*
 * Tests SplashActivity's permission check and its delayed start of IndexActivity. With the three
 * permissions granted no dialog is shown; without them an AlertDialog offers the settings page or
 * ignoring, and both paths still reach IndexActivity after the wait. assertIndexAfterTwoSeconds
 * pins the wait to a window, and a TaggedValue posted on the default EventBus with tag 100
 * finishes the splash.
 */
package com.zendanix.doit.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.sm.lib.vo.TaggedValue;
import com.zendanix.doit.activity.IndexActivity;
import com.zendanix.doit.activity.SplashActivity;
import com.zendanix.meirizuodao.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J40: SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Pins the wait: nothing is started after 1900 ms, and IndexActivity is started once 100 ms
     * more make 2000 ms.
     */
    private static void assertIndexAfterTwoSeconds(SplashActivity splash) {
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void grantedGoesToIndexAfterWait_closesOnEvent100() {
        // All three permissions are granted before setup, so no dialog may appear and the wait
        // starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertIndexAfterTwoSeconds(splash);
        // A tag of 101 leaves the splash open; the following post of 100 finishes it.
        EventBus.getDefault().post(new TaggedValue(101));
        assertFalse(splash.isFinishing());
        EventBus.getDefault().post(new TaggedValue(100));
        assertTrue(splash.isFinishing());
        controller.destroy();
    }

    @Test
    public void deniedAsksSettingsOrIgnore() {
        // 去设置: the app's details page, and on return the main screen after the wait
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // No permissions are granted in this test, so setup must show the permission dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.need_permission), shadowOf(dialog).getTitle().toString());
        // The positive button opens the app details settings for this package, built as a
        // "package:" URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        // Coming back from settings, even with RESULT_CANCELED, starts the same two-second wait
        // before the main screen.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertIndexAfterTwoSeconds(splash);
        controller.destroy();

        // 忽略: straight on to the main screen after the wait
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // A new SplashActivity shows the dialog again, since permissions are still missing.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and starts the wait with no settings page in
        // between.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertIndexAfterTwoSeconds(controller.get());
        controller.destroy();
    }
}
