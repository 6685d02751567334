/*
 * Drives the habit screens (browse by category, search, create, icon picking, and habit detail
 * view, edit and delete) under Robolectric against a local backend, checking both what the UI
 * shows and what the server records. Each test gets a fresh server and a newly registered
 * logged-in user from setUp. The helpers manage the main looper: idle advances virtual time, tap
 * clicks and waits out debouncing, card scrolls a list until a titled card appears, and routed
 * checks the next started activity. Tests that point the app at a dead or failing server through
 * the sm.server property call TestBackend.start before expecting the backend to answer again.
 */
package com.zendanix.doit.habits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.CreateHabitActivity;
import com.zendanix.doit.activity.HabitDefaultIconActivity;
import com.zendanix.doit.activity.HabitDetailActivity;
import com.zendanix.doit.activity.SearchHabitActivity;
import com.zendanix.doit.activity.SelectHabitActivity;
import com.zendanix.doit.fragment.HabitListOneFragment;
import com.zendanix.doit.fragment.HabitListThreeFragment;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

/** J13-J17: browse, search, create, pick an icon, habit detail; then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class HabitsTest {
    /**
     * Started fresh in setUp; tests seed habits into it and read back what the app stored.
     */
    private BackendServer server;
    /**
     * Id of the user registered for this test, made the logged-in user in setUp.
     */
    private String uid;
    /**
     * Static, so it keeps counting across the tests of a run and each setUp registers a different
     * phone number. For example, the first ++seq gives 1, "%04d" makes it "0001", and the phone is
     * "13900000001".
     */
    private static int seq;

    @Before
    public void setUp() {
        server = TestBackend.start();
        uid = server.addUser("1390000" + String.format("%04d", ++seq), "123456", "习惯测试");
        LoginManager.setCurrentUser(null);   // a user an earlier test class left would override uid
        LoginManager.setUserId(uid);
    }

    /**
     * Runs main-looper work that falls due within ms of Robolectric's virtual clock, so posted and
     * delayed UI tasks happen without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks a view whose listener is debounced (fires after 100 ms). */
    private static void tap(View v) {
        // performClick returns true only when a click listener is attached, so an unclickable view
        // fails here. Idling 150 ms clears the 100 ms debounce with margin.
        assertTrue(v.performClick());
        idle(150);
    }

    /**
     * Compares only the newest toast. If an earlier step already left the same text, this returns
     * at once, which is why one test resets toasts before waiting.
     */
    private static void waitToast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Expected toast texts come from the app's resources, so the tests follow whatever the
     * resource says.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The card in rv showing title, after the list has loaded and laid out. */
    private static View card(RecyclerView rv, String title) {
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must hand the found view out.
        View[] found = new View[1];
        TestBackend.waitFor(() -> {
            // Each poll lets the looper run 20 ms so adapter updates and layout land before the
            // children are inspected.
            idle(20);
            // Only attached children are searched, so a card that is off screen is found only
            // after scrolling brings it into view.
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
                if (t != null && title.contentEquals(t.getText())) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            // Not among the visible children, so scroll 300 px down and let the next poll look
            // again; waitFor decides how long polling continues.
            rv.scrollBy(0, 300);
            return false;
        });
        return found[0];
    }

    /**
     * Looks among the fragments the activity's fragment manager holds for one of the given class
     * and returns its habit list. The pager must already have created that fragment's view.
     */
    private static <T extends Fragment> RecyclerView page(SelectHabitActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_habit_list);
            }
        }
        // No fragment of that class is attached, so fail with the class as the message.
        throw new AssertionError(type);
    }

    /**
     * A join first shows a rule dialog; this asserts it is showing and clicks its agree view. It
     * uses plain performClick without idling, so the caller controls when the looper runs next.
     */
    private static void agreeRule() {
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        rule.findViewById(R.id.tv_agree).performClick();
    }

    /**
     * Takes the next started-activity intent the shadow application recorded and checks its target
     * class. Each call consumes one intent, so two routes in a row need two calls in order.
     */
    private static Intent routed(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Makes a habit created and joined by the test user by editing the server's object directly.
     * The description is fixed so the edit test can see it left untouched. publicState 3 is the
     * value the create tests expect with publish unchecked, so a change to 1 is visible.
     */
    private BackendServer.Habit ownHabit(String name) {
        BackendServer.Habit h = server.habit(server.addHabit(name, 2, false));
        h.creatorId = uid;
        h.desc = "旧简介";
        h.publicState = 3;
        server.join(uid, h.id, null);
        return h;
    }

    // J13: category tabs, a category's cards, join one through the rule dialog.
    @Test
    public void selectHabitJoinsFromCategory() {
        // Seeds a habit that the category page at pager index 1 is expected to list, with its
        // recommend marker shown.
        String id = server.addHabit("分类加入测试", 1, true);
        SelectHabitActivity a = Robolectric.buildActivity(SelectHabitActivity.class, intent(SelectHabitActivity.class)).setup().get();
        TabLayout tabs = a.findViewById(R.id.tab_habit);
        // Five category tabs, with tab 1's label taken from the app's label array.
        assertEquals(5, tabs.getTabCount());
        assertEquals(a.getResources().getStringArray(R.array.tab_label_array)[1], tabs.getTabAt(1).getText());
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);

        // Selecting pager item 1 makes the HabitListOneFragment page current; card then scrolls
        // its list until the seeded habit appears.
        View card = card(page(a, HabitListOneFragment.class), "分类加入测试");
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_recommend).getVisibility());
        // Tapping join opens the rule dialog rather than sending the join straight away.
        tap(card.findViewById(R.id.tv_can_join));
        agreeRule();

        waitToast(str(R.string.toast_habit_join_success));
        assertNotNull(server.joined(uid, id));
        // A successful join finishes the screen.
        assertTrue(a.isFinishing());

        // leaving the screen before the join answers: the answer is still shown
        String later = server.addHabit("离开后加入测试", 1, false);
        // Keeps the controller so the test can drive this activity's lifecycle by hand.
        ActivityController<SelectHabitActivity> c = Robolectric.buildActivity(SelectHabitActivity.class, intent(SelectHabitActivity.class)).setup();
        ((android.support.v4.view.ViewPager) c.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        tap(card(page(c.get(), HabitListOneFragment.class), "离开后加入测试").findViewById(R.id.tv_can_join));
        // Clears the success toast from the first half so the waitToast below can only pass on the
        // new join's toast.
        ShadowToast.reset();
        agreeRule();
        // Destroys the screen right after agreeing and before the looper idles, so the join answer
        // arrives after the activity is gone; the toast and the server record must still appear.
        c.pause().stop().destroy();
        waitToast(str(R.string.toast_habit_join_success));
        assertNotNull(server.joined(uid, later));
    }

    // J13: first-run guide covers the screen once; paging loads the next page on scroll.
    @Test
    public void selectHabitGuideAndPaging() {
        // Twenty-five habits exceed one page of 20. The first page gives 20 cards plus a footer,
        // which is 21, and a loaded second page brings it to at least 25 plus the footer, which is
        // 26.
        for (int i = 0; i < 25; i++) {
            server.addHabit("分页习惯" + i, 3, false);
        }
        SelectHabitActivity a = Robolectric.buildActivity(SelectHabitActivity.class, intent(SelectHabitActivity.class)).setup().get();
        // The guide shows on first launch and a tap hides it. A second activity instance also
        // starts with it hidden, so the dismissal outlives the first instance.
        View guide = a.findViewById(R.id.iv_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        tap(guide);
        assertEquals(View.GONE, guide.getVisibility());
        SelectHabitActivity again = Robolectric.buildActivity(SelectHabitActivity.class, intent(SelectHabitActivity.class)).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv_guide).getVisibility());

        ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3);
        RecyclerView rv = page(a, HabitListThreeFragment.class);
        // Waits until the first page has arrived before checking its exact size.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() > 20);
        // 20 cards + footer on page 1; scrolling to the end asks for page 2, which fails first (no
        // server); scrolling again asks for page 2 again.
        assertEquals(21, rv.getAdapter().getItemCount());
        // Points the app at port 1 on localhost, where no server is listening, so the second-page
        // request fails with the network-error toast.
        System.setProperty("sm.server", "http://127.0.0.1:1");
        // Keeps scrolling to the bottom until the failed page request has toasted.
        TestBackend.waitFor(() -> {
            rv.scrollBy(0, 2000);
            idle(20);
            return str(R.string.toast_network_error).equals(ShadowToast.getTextOfLatestToast());
        });
        // Brings the working backend back. Scrolling up 100 px and then down re-reaches the end,
        // which per the note above makes the list request page 2 again.
        TestBackend.start();
        TestBackend.waitFor(() -> {
            rv.scrollBy(0, -100);
            rv.scrollBy(0, 2000);
            idle(20);
            return rv.getAdapter().getItemCount() > 21;
        });
        // At least, rather than exactly, 26, in case more than one page has loaded by then.
        assertTrue(rv.getAdapter().getItemCount() >= 26);
    }

    // J14: search on Enter; open a result, join a result, create from the keyword.
    @Test
    public void searchOpensJoinsAndCreates() {
        String id = server.addHabit("冥想搜索测试", 0, false);
        SearchHabitActivity a = Robolectric.buildActivity(SearchHabitActivity.class, intent(SearchHabitActivity.class)).setup().get();
        EditText et = a.findViewById(R.id.et_search);
        et.setText("冥想搜索");
        // Only an Enter ACTION_DOWN is dispatched; the search is expected to start from it, and
        // idle gives it 900 ms of virtual time before card polls.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(900);
        RecyclerView rv = a.findViewById(R.id.rv_habit_list);
        View card = card(rv, "冥想搜索测试");
        // With results present, the empty-state image stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_empty_info).getVisibility());

        // Tapping the card body routes to the detail screen with the server's habit id as the
        // habitId extra.
        tap(card);
        assertEquals(id, routed(HabitDetailActivity.class).getStringExtra("habitId"));
        // The create button passes the typed keyword, not the matched habit's title, as habitName.
        tap(a.findViewById(R.id.tv_create_habit));
        assertEquals("冥想搜索", routed(CreateHabitActivity.class).getStringExtra("habitName"));

        // Joining from a search result goes through the same rule dialog as the category page.
        tap(card.findViewById(R.id.tv_can_join));
        agreeRule();
        waitToast(str(R.string.toast_habit_join_success));
        assertNotNull(server.joined(uid, id));
        assertTrue(a.isFinishing());
    }

    // J15: create a public habit with a time window.
    @Test
    public void createHabitWithTimeWindow() {
        // The habitName extra prefills the name field, as the next assertion checks.
        Intent in = intent(CreateHabitActivity.class).putExtra("habitName", "早睡创建测试");
        CreateHabitActivity a = Robolectric.buildActivity(CreateHabitActivity.class, in).setup().get();
        assertEquals("早睡创建测试", ((EditText) a.findViewById(R.id.et_habit_name)).getText().toString());
        ((EditText) a.findViewById(R.id.et_habit_intro)).setText("每晚十一点前睡");
        ((CheckBox) a.findViewById(R.id.cb_publish_state)).setChecked(true);
        // Checking publish reveals the public tips.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_public_tips).getVisibility());
        ((TextView) a.findViewById(R.id.tv_start_time)).setText("21:30");
        ((TextView) a.findViewById(R.id.tv_end_time)).setText("23:00");
        tap(a.findViewById(R.id.tv_finish));

        waitToast(str(R.string.toast_habit_create_success));
        assertTrue(a.isFinishing());
        BackendServer.Habit h = server.habitNamed("早睡创建测试");
        assertEquals("每晚十一点前睡", h.desc);
        assertEquals(uid, h.creatorId);
        assertEquals(1, h.publicState);
        // The time window is set straight on the time TextViews, bypassing any picker. The test
        // expects ruleTypes "3" for a form with a window, while the icon test, with sign type
        // checked and no window, expects "2".
        assertEquals("3", h.ruleTypes);
        assertEquals("21:30", h.startTime);
        assertEquals("23:00", h.endTime);
    }

    // J16: pick a cached icon; the create form takes it and the server stores it.
    @Test
    public void pickIconForNewHabit() throws Exception {
        // The picker reads cached icons from habitIcon under the external cache dir. Each file is
        // named by the Base64 of its URL, and the URL is what the server later stores.
        String url = server.url() + "/icons/picked.png";
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "habitIcon");
        dir.mkdirs();
        // NO_WRAP keeps the name on one line with no trailing newline. createNewFile returns false
        // if the file already exists, so the assertion also requires a fresh file.
        assertTrue(new File(dir, Base64.encodeToString(url.getBytes(), Base64.NO_WRAP)).createNewFile());

        CreateHabitActivity create = Robolectric.buildActivity(CreateHabitActivity.class, intent(CreateHabitActivity.class)).setup().get();
        tap(create.findViewById(R.id.iv_icon));
        // Robolectric records the start but does not launch the picker, so the test builds it from
        // the routed intent.
        Intent toIcon = routed(HabitDefaultIconActivity.class);
        HabitDefaultIconActivity pick = Robolectric.buildActivity(HabitDefaultIconActivity.class, toIcon).setup().get();
        RecyclerView rv = pick.findViewById(R.id.rv_habit_list);
        // Gives the picker 50 ms to list the cache folder, which must hold exactly the one seeded
        // file.
        idle(50);
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv.getChildAt(0));
        assertTrue(pick.isFinishing());
        // Picking finishes the picker and hides the create form's icon hint.
        assertEquals(View.GONE, create.findViewById(R.id.iv_icon_tips).getVisibility());

        ((EditText) create.findViewById(R.id.et_habit_name)).setText("图标选择测试");
        ((EditText) create.findViewById(R.id.et_habit_intro)).setText("用选中的图标");
        ((CheckBox) create.findViewById(R.id.cb_sign_type)).setChecked(true);
        // With sign type checked, the time area is hidden.
        assertEquals(View.GONE, create.findViewById(R.id.rl_time_area).getVisibility());
        tap(create.findViewById(R.id.tv_finish));
        waitToast(str(R.string.toast_habit_create_success));
        BackendServer.Habit h = server.habitNamed("图标选择测试");
        assertEquals(url, h.icon);
        assertEquals("2", h.ruleTypes);
        assertEquals(3, h.publicState);
    }

    // J17: a habit not joined yet shows read-only and can be joined.
    @Test
    public void detailShowsAndJoins() {
        // An unjoined habit with a known description, so the detail screen's read-only text can be
        // checked.
        String id = server.addHabit("详情加入测试", 4, false);
        server.habit(id).desc = "每天读十页书";
        HabitDetailActivity a = Robolectric.buildActivity(HabitDetailActivity.class,
                intent(HabitDetailActivity.class).putExtra("habitId", id)).setup().get();
        TextView join = a.findViewById(R.id.tv_join);
        // The join button becomes visible only after the detail has loaded, so the test waits for
        // it before reading fields.
        TestBackend.waitFor(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("详情加入测试", ((TextView) a.findViewById(R.id.tv_habit_name)).getText().toString());
        assertEquals("每天读十页书", ((TextView) a.findViewById(R.id.tv_habit_intro)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.et_habit_name).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_editable_area).getVisibility());

        // Unlike the list cards, the test expects the success toast straight after the tap, with
        // no rule dialog in between.
        tap(join);
        waitToast(str(R.string.toast_habit_join_success));
        assertNotNull(server.joined(uid, id));
        assertTrue(a.isFinishing());
    }

    // J17: one's own habit opens editable; save sends the edit.
    @Test
    public void detailEditsOwnHabit() {
        BackendServer.Habit h = ownHabit("编辑前名称");
        HabitDetailActivity a = Robolectric.buildActivity(HabitDetailActivity.class,
                intent(HabitDetailActivity.class).putExtra("habitId", h.id)).setup().get();
        EditText name = a.findViewById(R.id.et_habit_name);
        // For one's own habit the name loads into an editable field; the test waits for that text
        // as the sign that loading finished.
        TestBackend.waitFor(() -> "编辑前名称".equals(name.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_editable_area).getVisibility());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_sign_type)).isChecked());

        name.setText("编辑后名称");
        ((CheckBox) a.findViewById(R.id.cb_publish_state)).setChecked(true);
        tap(a.findViewById(R.id.tv_save));
        waitToast(str(R.string.toast_habit_alter_success));
        assertTrue(a.isFinishing());
        assertEquals("编辑后名称", server.habit(h.id).name);
        // The description was never touched, so saving must send it through unchanged, while
        // publicState moves from 3 to 1 through the checkbox.
        assertEquals("旧简介", server.habit(h.id).desc);
        assertEquals(1, server.habit(h.id).publicState);
    }

    // J17: delete asks first; only the confirm deletes.
    @Test
    public void detailDeletesAfterConfirm() {
        BackendServer.Habit h = ownHabit("删除测试习惯");
        HabitDetailActivity a = Robolectric.buildActivity(HabitDetailActivity.class,
                intent(HabitDetailActivity.class).putExtra("habitId", h.id)).setup().get();
        // The editable area appears only once the habit has loaded as the user's own, which is
        // when delete can be tapped.
        TestBackend.waitFor(() -> a.findViewById(R.id.ll_editable_area).getVisibility() == View.VISIBLE);
        tap(a.findViewById(R.id.tv_del));
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.dialog_del_habit), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Showing the confirm dialog alone must not delete anything.
        assertFalse(server.habit(h.id).deleted);
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

        waitToast(str(R.string.toast_habit_del_success));
        assertTrue(server.habit(h.id).deleted);
        // A deleted habit is no longer found by name.
        assertNull(server.habitNamed("删除测试习惯"));
        assertTrue(a.isFinishing());
    }

    // Create: a missing intro, then an end time before the start time, stop the submit.
    @Test
    public void createRejectsMissingIntroAndReversedWindow() {
        CreateHabitActivity a = Robolectric.buildActivity(CreateHabitActivity.class,
                intent(CreateHabitActivity.class).putExtra("habitName", "校验测试习惯")).setup().get();
        // The intro is empty, so this submit must be refused.
        tap(a.findViewById(R.id.tv_finish));
        // Checked directly without waitToast, so the validation toast must already be up by the
        // end of tap's idle.
        assertEquals(str(R.string.toast_data_not_enough), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_habit_intro)).setText("简介");
        ((TextView) a.findViewById(R.id.tv_start_time)).setText("10:00");
        ((TextView) a.findViewById(R.id.tv_end_time)).setText("09:30");
        tap(a.findViewById(R.id.tv_finish));
        assertEquals(str(R.string.toast_habit_time), ShadowToast.getTextOfLatestToast());
        // Extra virtual time for any stray request; afterwards nothing may be stored and the form
        // stays open.
        idle(500);
        assertNull(server.habitNamed("校验测试习惯"));
        assertFalse(a.isFinishing());
    }

    // Search: nothing found shows the empty state.
    @Test
    public void searchNothingFoundShowsEmptyState() {
        SearchHabitActivity a = Robolectric.buildActivity(SearchHabitActivity.class, intent(SearchHabitActivity.class)).setup().get();
        EditText et = a.findViewById(R.id.et_search);
        et.setText("不存在的习惯名称");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(900);
        // A search with no match shows the empty-state image after loading.
        TestBackend.waitFor(() -> a.findViewById(R.id.iv_empty_info).getVisibility() == View.VISIBLE);
        // The list is hidden rather than shown empty.
        assertEquals(View.GONE, a.findViewById(R.id.rv_habit_list).getVisibility());
    }

    // A server error (HTTP 500) toasts and keeps the form; nothing is stored.
    @Test
    public void createServerErrorKeepsForm() throws Exception {
        // Binds to port 0 so the system picks a free port. Every path answers 500 with no body,
        // since -1 means no response body.
        com.sun.net.httpserver.HttpServer failing = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            // Points the app at the failing server; it must be set before the activity is built.
            System.setProperty("sm.server", "http://127.0.0.1:" + failing.getAddress().getPort());
            CreateHabitActivity a = Robolectric.buildActivity(CreateHabitActivity.class,
                    intent(CreateHabitActivity.class).putExtra("habitName", "服务器错误测试")).setup().get();
            ((EditText) a.findViewById(R.id.et_habit_intro)).setText("简介");
            ((CheckBox) a.findViewById(R.id.cb_sign_type)).setChecked(true);
            tap(a.findViewById(R.id.tv_finish));
            waitToast(str(R.string.toast_server_error));
            // On the server error the form stays open so the user can retry.
            assertFalse(a.isFinishing());
        } finally {
            // Runs even if an assertion fails, stopping the failing server and starting
            // TestBackend again so later steps and tests reach the working backend.
            failing.stop(0);
            TestBackend.start();
        }
        // Checked against the test's own backend, which never received the request.
        assertNull(server.habitNamed("服务器错误测试"));
    }
}
