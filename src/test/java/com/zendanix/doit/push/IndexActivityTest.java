/*
 * Robolectric tests drive IndexActivity against the backend from TestBackend.start(), with a user
 * already set in LoginManager before the activity is built. Each test builds the activity through
 * an ActivityController, advances the main looper so posted work runs, and destroys the controller
 * at the end. setUp clears PushHelper's pending intent, which is static state shared by every
 * test, so a click left by another test cannot open a screen here. The tests cover the two-page
 * pager and bottom bar, recreation, the redirect for a missing user, and a push clicked before the
 * activity exists.
 */
package com.zendanix.doit.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.IndexActivity;
import com.zendanix.doit.activity.LoginActivity;
import com.zendanix.doit.activity.SelectHabitActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.helper.PushHelper;
import com.zendanix.meirizuodao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** J41: IndexActivity (and J38's clicked push reaching the screen it names). */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh backend per test; login and the habit rows below are created on this server, so
        // ids and sessions never come from another test.
        server = TestBackend.start();
        // Without this, a pending push from an earlier test would be consumed at setup and start
        // an unexpected screen, breaking the null checks on started activities.
        PushHelper.clearPendingIntent();
    }

    /**
     * Creates the user on the server with password "123456" and copies the server's session id
     * into the UserVo, so the activity's requests carry a session the backend knows; the user must
     * be set before the activity is built.
     */
    private void login(String phone, String nickname) {
        UserVo user = new UserVo();
        user.userId = server.addUser(phone, "123456", nickname);
        user.sessionId = server.user(user.userId).sessionId;
        user.mobile = phone;
        user.nickname = nickname;
        user.signature = "坚持";
        LoginManager.setCurrentUser(user);
    }

    @Test
    public void showsHabitsAndProfile_bottomBarSwitches_backTwiceExits() {
        login("13900004101", "小明");
        // One habit, joined by the current user, so the habit list is expected to hold exactly one
        // row.
        String habitId = server.addHabit("早起J41", 0, false);
        server.join(LoginManager.getUserId(), habitId, null);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = controller.get();
        ViewPager pager = index.findViewById(R.id.pager);
        BottomNavigationView nav = index.findViewById(R.id.bottom_nav);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        ListView habits = index.findViewById(R.id.lv_my_habits);
        // The list is filled from the backend after setup, so the test waits for the count instead
        // of reading it at once.
        TestBackend.waitFor(() -> habits.getAdapter().getCount() == 1);
        assertEquals("早起J41", habits.getAdapter().getItem(0));

        index.findViewById(R.id.item_profile).performClick();
        // The bottom-bar click takes effect only after the main looper runs its posted work.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("小明", ((TextView) index.findViewById(R.id.tv_profile_nickname)).getText().toString());
        assertEquals("13900004101", ((TextView) index.findViewById(R.id.tv_profile_mobile)).getText().toString());
        // Going the other way: moving the pager back to page 0 must also move the bottom bar's
        // selection to the index item.
        index.goToFirstPage();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.item_index, nav.getSelectedItemId());

        // Running a further second of posted work shows that nothing was started on its own before
        // the back presses.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first back press only shows the tip toast; the second, close after it, finishes the
        // activity.
        index.onBackPressed();
        assertEquals(index.getString(R.string.tip_text_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        index.onBackPressed();
        assertTrue(index.isFinishing());
        controller.destroy();
    }

    /** Recreated (rotation): a change of the user's info reaches the restored pages. */
    @Test
    public void restoredPagesHearUserInfoChanges() {
        login("13900004103", "小明");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        // Recreation destroys and rebuilds the activity as on rotation, so the pager's pages are
        // the restored ones, not the ones created at first setup.
        controller.recreate();
        IndexActivity index = controller.get();
        UserVo user = LoginManager.getCurrentUser();
        user.nickname = "小明明";
        LoginManager.setCurrentUser(user);
        // Called directly with a null event: the page must take the new nickname from
        // LoginManager, not from the event.
        index.onUserInfoChanged(null);
        assertEquals("小明明", ((TextView) index.findViewById(R.id.tv_profile_nickname)).getText().toString());
        controller.destroy();
    }

    @Test
    public void loggedOutUserGoesToLogin() {
        // With no current user, setup starts LoginActivity instead of showing the pages.
        LoginManager.setCurrentUser(null);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void clickedPushOpensItsScreenOnce() {
        login("13900004102", "小红");
        // The broadcast is sent before IndexActivity exists, so the receiver can only keep the
        // content as PushHelper's pending intent.
        Intent click = new Intent("com.vivo.pushclient.action.RECEIVE")
                .putExtra("method", "on_notification_clicked").putExtra("skip_content", "/habit/select");
        app.sendBroadcast(click);
        ShadowLooper.idleMainLooper();
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = controller.get();
        // Setup takes the pending intent and clears it, which is why a later IndexActivity would
        // not open the same screen again.
        assertNull(PushHelper.getPendingIntent());
        // The target screen is started after a delay, so 800 ms of looper time is run before
        // checking.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(SelectHabitActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }
}
