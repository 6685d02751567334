package com.zendanix.doit.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zendanix.doit.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on a screen, and the screen the app opens next (ARouter starts from the application). */
final class Ui {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the looper and the server answer until the app starts a screen; returns its intent. */
    static Intent nextScreen() {
        final Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the server answer until a toast shows; returns its text. */
    static String toast() {
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void assertScreen(Class<?> screen, Intent intent) {
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static void assertNoScreen() {
        org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
