/*
 * Drives the app end to end under Robolectric and prints what each screen shows. It seeds the
 * TestBackend server with one user who has joined one habit, grants the phone and storage
 * permissions, and builds LaunchActivity. It then fills in the password login form and prints the
 * home screen after about a second of looper idling. Every screen passes through two steps. next
 * waits for a started intent and builds its activity, and show walks the visible views and prints
 * their texts.
 */
package com.zendanix.doit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanix.doit.activity.LaunchActivity;
import com.zendanix.meirizuodao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The app's start (README): the backend replacement on a free loopback port, the "sm.server"
 * setting pointed at it, the permissions granted, LaunchActivity built; then the user logs in on
 * the screen it opens. Prints each screen and its visible texts. Not part of the test run
 * (its name matches no test pattern): mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        BackendServer server = TestBackend.start();
        // addUser returns the new user's id, which join needs to link the habit to that user
        // starting today.
        String userId = server.addUser("13800000000", "abc12345", "小明");
        server.join(userId, server.habitNamed("喝八杯水").id, LocalDate.now());
        System.out.println("backend replacement at " + server.url() + "; user 13800000000 / abc12345");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        show(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        // Runs main-looper tasks scheduled up to two seconds ahead before looking for the next
        // started activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity login = show(next());

        // Switches to the password login form before its fields are filled.
        login.findViewById(R.id.tv_password_login_entrance).performClick();
        ((TextView) login.findViewById(R.id.edt_account)).setText("13800000000");
        ((TextView) login.findViewById(R.id.edt_password)).setText("abc12345");
        login.findViewById(R.id.btn_login_now).performClick();
        Activity home = next();
        // The home screen's data arrives from requests on other threads. The main looper is idled
        // 100 times with 10 ms sleeps, about one second, so the replies can post back before
        // printing.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        show(home);
    }

    private static Activity next() {
        Intent intent = null;
        // Polls up to 500 times, about five seconds, because the reply that starts the next screen
        // arrives on another thread.
        for (int i = 0; i < 500 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            sleep();
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Robolectric only records the started intent. Building the activity with that same
            // intent passes its extras on.
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
        return activity;
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are added, as " [text]". Buttons and EditTexts count too, since
        // they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
