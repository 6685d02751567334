/*
 * Robolectric tests drive the home list, sign-in, habit menu, reminder and quit screens against
 * the BackendServer that TestBackend.start returns. setUp registers a fresh user on that server
 * and installs a UserVo with the user's ids and session as the current login, so every screen's
 * requests act for that user. Each test seeds habits, joins and sign-ins on the server, builds an
 * activity, and then advances the paused main looper or polls with TestBackend.waitFor until
 * background requests have landed. Only then does it assert on views, toasts, started intents and
 * the server's stored state. Card helpers add one to every card index because the list header sits
 * at adapter position 0.
 */
package com.zendanix.doit.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.vo.TaggedValue;
import com.sun.net.httpserver.HttpServer;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.DynamicsActivity;
import com.zendanix.doit.activity.HabitDetailActivity;
import com.zendanix.doit.activity.HabitRemindActivity;
import com.zendanix.doit.activity.HabitSignActivity;
import com.zendanix.doit.activity.MainActivity;
import com.zendanix.doit.activity.RecordDynamicsActivity;
import com.zendanix.doit.activity.ReportActivity;
import com.zendanix.doit.activity.SettingActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.HabitIconCache;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

/** J8-J12: home list, signing in, the habit menu, reminders, quitting; then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private String uid;
    /**
     * Incremented in every setUp, so each test registers a different phone number; for example,
     * seq 7 gives the suffix 0007 through the four-digit zero padding.
     */
    private static int seq;

    @Before
    public void setUp() {
        // Calling TestBackend.start again is how these tests point requests back at this backend
        // after they have set HttpClientProvider.SERVER_PROPERTY to another address, as tearDown
        // and the page-2 failure both do.
        server = TestBackend.start();
        String phone = "1365500" + String.format("%04d", ++seq);
        uid = server.addUser(phone, "123456", "首页测试");
        BackendServer.User u = server.user(uid);
        UserVo vo = new UserVo();
        vo.userId = uid;
        vo.accountId = u.accountId;
        vo.sessionId = u.sessionId;
        // The home header shows this signature as its motto, which homeListsPagesAndNavigates
        // checks.
        vo.signature = "每天跑步";
        LoginManager.setCurrentUser(vo);
    }

    @After
    public void tearDown() {
        // Restores the backend address, so a test that redirected SERVER_PROPERTY to a dead or
        // failing server does not leave the next test pointing there.
        TestBackend.start();
    }

    private static void idle(long ms) {
        // idleFor advances the paused main looper's clock by ms and runs every task due within
        // that span, so delayed posts such as debounced clicks, smooth scrolls and dialogs
        // actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks a view whose listener is debounced (fires after 100 ms). */
    private static void tap(View v) {
        // performClick returns true only when a click listener is attached. The following 150 ms
        // idle covers the 100 ms debounce before the listener's work runs.
        assertTrue(v.performClick());
        idle(150);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitToast(String text) {
        // Polls because the toast comes from a request callback that finishes later, not during
        // the click itself.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent routed(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call checks
        // the next launch, and a second call for the same launch fails on null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Joins n new habits named prefix+i (joined 3 days ago); returns the habit ids. */
    private String[] joinHabits(String prefix, int n) {
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = server.addHabit(prefix + i, 0, false);
            // The join is dated three days before today and has no sign-ins, so a quit dialog for
            // such a habit reports 0 days kept.
            server.join(uid, ids[i], LocalDate.now().minusDays(3));
        }
        return ids;
    }

    private static MainActivity startMain(int cards) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        // The adapter holds a header, the cards and a footer, so startMain(20) waits for 22 items.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == cards + 2);
        // Lets layout run, so view holders exist before card() looks them up.
        idle(50);
        return a;
    }

    /** The laid-out view of list item i (0 = first card; the header is adapter position 0). */
    private static View card(RecyclerView rv, int i) {
        // Scrolling first is needed because findViewHolderForAdapterPosition only finds positions
        // that are laid out; otherwise it returns null and the assertion fails.
        rv.scrollToPosition(i + 1);
        idle(50);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i + 1);
        assertNotNull(vh);
        return vh.itemView;
    }

    private static String title(RecyclerView rv, int i) {
        return ((TextView) card(rv, i).findViewById(R.id.tv_title)).getText().toString();
    }

    // J8: header, paging past the second page, the card tap read from the whole list, phone
    // refresh, icon cache, scroll to top, settings menu, back twice to exit.
    @Test
    public void homeListsPagesAndNavigates() {
        // The phone is changed on the server after registration, so finding it on the current user
        // later shows that home refreshed the user from the server.
        server.user(uid).phone = "13655009999";
        String[] ids = joinHabits("分页", 45);
        // Only the first page of 20 cards loads at start, out of the 45 joined habits.
        MainActivity a = startMain(20);
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        // The header is still laid out because the list has not scrolled yet.
        View header = ((LinearLayoutManager) rv.getLayoutManager()).findViewByPosition(0);
        assertEquals("每天跑步", ((TextView) header.findViewById(R.id.tv_motto)).getText().toString());
        // The to-sign count is 45, covering all joined habits and not just the 20 loaded so far.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.habit_to_sign_count, 45),
                ((TextView) header.findViewById(R.id.tv_to_sign_count)).getText().toString());
        assertEquals("分页0", title(rv, 0));
        TestBackend.waitFor(() -> "13655009999".equals(LoginManager.getCurrentUser().mobile));
        TestBackend.waitFor(() -> !HabitIconCache.listCachedIcons(a).isEmpty());

        // page 2 fails first (no server); scrolling again asks for page 2 again
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:1");
        // A large scroll reaches the bottom and triggers the next-page request; the 600 ms idle
        // lets it start.
        rv.scrollBy(0, 100000);
        idle(600);
        waitToast(str(R.string.toast_network_error));
        TestBackend.start();
        // Each pass scrolls up a little and back to the bottom to trigger loading again. The first
        // pass loads page 2 (20 to 40 cards), and the second loads page 3 (40 to 45 cards), so a
        // page holds 20.
        for (int cards : new int[]{40, 45}) {
            rv.scrollBy(0, -100);
            rv.scrollBy(0, 100000);
            idle(600);
            TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == cards + 2);
        }
        idle(50);
        assertEquals("分页44", title(rv, 44));
        // Position 46 is the footer, just after the 45 cards at positions 1 to 45; once the last
        // page has loaded it shows the no-more text.
        TextView footer = card(rv, 45).findViewById(R.id.tv_text);
        assertEquals(str(R.string.sys_no_more), footer.getText().toString());

        // A card on the third page opens its own habit's feed.
        tap(card(rv, 42));
        Intent feed = routed(DynamicsActivity.class);
        assertEquals(ids[42], feed.getStringExtra("habitId"));
        assertEquals("分页42", feed.getStringExtra("title"));
        // quitting a card of the first page after the third has loaded asks about that card
        openMenu(a, 5).findViewById(R.id.tv_delete_habit).performClick();
        idle(50);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) quit.findViewById(android.R.id.message)).getText().toString().startsWith("您已经坚持0天"));
        // The negative button closes the dialog without quitting, so the habit stays joined for
        // the rest of the test.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The to-top button is checked after scrolling up from deep in the list; the 1000 ms idle
        // lets the smooth scroll and its visibility change finish.
        rv.smoothScrollBy(0, -100);
        idle(1000);
        View top = a.findViewById(R.id.iv_to_top);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        idle(2000);
        // canScrollVertically(-1) being false means the list is back at its first row.
        assertFalse(rv.canScrollVertically(-1));

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // performIdentifierAction fires the menu item as if it were tapped; the 250 ms idle lets
        // the delayed launch run.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_setting, 0));
        idle(250);
        routed(SettingActivity.class);

        // The first back press only shows the toast; a second one finishes the activity.
        a.onBackPressed();
        assertEquals(str(R.string.sys_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // J8: a user with no habits sees the empty state; joining one (event 101) reloads the list.
    @Test
    public void homeShowsEmptyStateThenRefreshes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
        View empty = a.findViewById(R.id.rl_empty_flag);
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // In the empty state the swipe-refresh list is hidden in favour of the empty flag.
        assertEquals(View.GONE, a.findViewById(R.id.layout_swipe_refresh).getVisibility());
        joinHabits("空后加入", 1);
        // Event code 101 on the default EventBus makes home reload; the expected count of 3 is one
        // card plus header and footer.
        EventBus.getDefault().post(new TaggedValue(101));
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        idle(50);
        assertEquals("空后加入0", title(rv, 0));
    }

    // J9: sign in -> success dialog -> record screen for the habit; the server holds the sign-in.
    @Test
    public void signSucceedsAndOpensRecord() {
        String id = joinHabits("签到成功", 1)[0];
        Intent i = intent(HabitSignActivity.class).putExtra("habitId", id);
        HabitSignActivity a = Robolectric.buildActivity(HabitSignActivity.class, i).setup().get();
        // The sign-in request is sent as soon as the screen is created, with no click, so the
        // server already holds one record.
        TestBackend.waitFor(() -> server.signIns(uid, id).size() == 1);
        // Gives the result dialog time to appear after the response.
        idle(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(str(R.string.sign_state_success), ((TextView) d.findViewById(R.id.tv_sign_result_title)).getText().toString());
        d.findViewById(R.id.tv_close).performClick();
        idle(50);
        // Closing the dialog routes to the record screen for the same habit and finishes the sign
        // screen.
        assertEquals(id, routed(RecordDynamicsActivity.class).getStringExtra("habitId"));
        assertEquals(str(R.string.sign_state_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // J9 errors: a sign-in refused (already signed today) shows the fail dialog and toast; the
    // pref keeps the record screen closed; a refused request toasts the server's reason.
    @Test
    public void signRefusedShowsFailure() {
        String id = joinHabits("签到拒绝", 1)[0];
        // A sign-in already dated today makes the screen's request fail, which drives the fail
        // path.
        server.addSignIn(uid, id, LocalDate.now());
        // With this preference true the screen does not open the record screen afterwards, which
        // is why no started activity is expected below.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "isStopAutoGotoDynamicsActivity", true);
        Intent i = intent(HabitSignActivity.class).putExtra("habitId", id);
        HabitSignActivity a = Robolectric.buildActivity(HabitSignActivity.class, i).setup().get();
        idle(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.sign_state_fail), ((TextView) d.findViewById(R.id.tv_sign_result_title)).getText().toString());
        d.findViewById(R.id.ll_sign_dialog).performClick();
        idle(50);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(str(R.string.sign_state_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Still exactly one record, so the refused attempt stored nothing.
        assertEquals(1, server.signIns(uid, id).size());

        // A habit the user has not joined: the server refuses with its reason, shown as a toast.
        String other = server.addHabit("未加入", 0, false);
        // The server's refusal message is shown verbatim as the toast.
        Robolectric.buildActivity(HabitSignActivity.class, intent(HabitSignActivity.class).putExtra("habitId", other)).setup();
        waitToast("你还没有加入这个习惯");
        assertTrue(server.signIns(uid, other).isEmpty());
    }

    private Dialog openMenu(MainActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        // The more icon's listener is debounced, hence tap rather than a bare click.
        tap(card(rv, i).findViewById(R.id.iv_habit_more));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    // J10: the habit menu opens reminder (with the current settings), report and edit.
    @Test
    public void habitMenuOpensReminderReportAndEdit() {
        String id = joinHabits("菜单", 1)[0];
        BackendServer.Joined j = server.joined(uid, id);
        // State "1" with a time is passed on to the reminder screen as remind=true plus the time
        // extra.
        j.remindState = "1";
        j.remindTime = "21:30";
        // Making the user the creator is what makes the edit entry visible in the menu.
        server.habit(id).creatorId = uid;
        MainActivity a = startMain(1);

        Dialog d = openMenu(a, 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_edit_habit).getVisibility());
        d.findViewById(R.id.tv_set_remind).performClick();
        // Choosing an entry dismisses the menu, so each later openMenu opens a fresh dialog.
        assertFalse(d.isShowing());
        Intent remind = routed(HabitRemindActivity.class);
        assertEquals(id, remind.getStringExtra("habitId"));
        assertEquals("21:30", remind.getStringExtra("time"));
        assertTrue(remind.getBooleanExtra("remind", false));

        openMenu(a, 0).findViewById(R.id.tv_sign_record).performClick();
        assertEquals(id, routed(ReportActivity.class).getStringExtra("habitId"));
        openMenu(a, 0).findViewById(R.id.tv_edit_habit).performClick();
        assertEquals(id, routed(HabitDetailActivity.class).getStringExtra("habitId"));
    }

    // J11: turn the reminder on at the passed time; the server holds it and home is told.
    @Test
    public void reminderIsSaved() {
        String id = joinHabits("提醒", 1)[0];
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "xgToken", "token-1");
        // remind=false keeps the time area hidden until the checkbox is checked.
        Intent i = intent(HabitRemindActivity.class).putExtra("habitId", id).putExtra("time", "07:30").putExtra("remind", false);
        HabitRemindActivity a = Robolectric.buildActivity(HabitRemindActivity.class, i).setup().get();
        View area = a.findViewById(R.id.rl_time_area);
        assertEquals(View.GONE, area.getVisibility());
        ((CheckBox) a.findViewById(R.id.cb_remind)).setChecked(true);
        // Checking the box shows the time area at once, and the area shows the time passed in.
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals("07:30", ((TextView) a.findViewById(R.id.tv_remind_time)).getText().toString());
        tap(a.findViewById(R.id.tv_commit));
        waitToast(str(R.string.toast_habit_remind_success));
        BackendServer.Joined j = server.joined(uid, id);
        assertEquals("1", j.remindState);
        assertEquals("07:30", j.remindTime);
        // The screen finishes only after the server has accepted the reminder.
        assertTrue(a.isFinishing());

        // opened without a time: the picker starts at 00:00
        HabitRemindActivity b = Robolectric.buildActivity(HabitRemindActivity.class, intent(HabitRemindActivity.class).putExtra("habitId", id)).setup().get();
        ((CheckBox) b.findViewById(R.id.cb_remind)).setChecked(true);
        tap(b.findViewById(R.id.rl_time_area));
        // Tapping the time area opens a TimePickerDialog even though no time extra was given.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
    }

    // J11 error: an HTTP error from the server shows the server-error toast and keeps the screen.
    @Test
    public void reminderServerErrorToasts() throws Exception {
        // Port 0 lets the system choose a free port, and getAddress().getPort() reads back the
        // chosen one.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            // Every request gets status 500 with length -1, meaning no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:" + broken.getAddress().getPort());
            Intent i = intent(HabitRemindActivity.class).putExtra("habitId", "1").putExtra("time", "07:30").putExtra("remind", true);
            HabitRemindActivity a = Robolectric.buildActivity(HabitRemindActivity.class, i).setup().get();
            tap(a.findViewById(R.id.tv_commit));
            waitToast(str(R.string.toast_server_error));
            // On a server error the screen stays open, so the user can retry.
            assertFalse(a.isFinishing());
        } finally {
            // Stops the failing server; tearDown then points requests back at the backend.
            broken.stop(0);
        }
    }

    // J10 + J12: quit from the menu -> confirm with the days kept -> the server drops the habit
    // and the home list reloads without it.
    @Test
    public void quitHabitReloadsHome() {
        String[] ids = joinHabits("退出", 2);
        // One sign-in yesterday makes the confirm dialog for ids[1] report 1 day kept.
        server.addSignIn(uid, ids[1], LocalDate.now().minusDays(1));
        MainActivity a = startMain(2);
        // Cards appear in join order, so card 1 is ids[1].
        openMenu(a, 1).findViewById(R.id.tv_delete_habit).performClick();
        idle(50);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("您已经坚持1天"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(str(R.string.toast_habit_del_success));
        assertNull(server.joined(uid, ids[1]));
        assertNotNull(server.joined(uid, ids[0]));
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        // Reload leaves one card plus header and footer.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        idle(50);
        assertEquals("退出0", title(rv, 0));
    }
}
