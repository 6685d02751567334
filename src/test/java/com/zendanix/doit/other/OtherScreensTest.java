/*
 * Robolectric tests for the habit-edit, goal-detail, goal-reminder, habit-report and sign-result
 * screens, run against the BackendServer from TestBackend. Each screen is started from an explicit
 * intent built by start(). setUp registers a fresh user and installs only its id and nickname as
 * the current login. Tests seed the server, then wait with TestBackend.waitFor for loaded views,
 * toasts or server fields before asserting. For error paths, refusing() temporarily replaces the
 * server address with a local HttpServer that rejects one request path, and TestBackend.start
 * afterwards restores the backend. Photo picking is driven by chaining the picker activity's
 * result back into the sign-result screen.
 */
package com.zendanix.doit.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.request.RequestListeners;
import com.sun.net.httpserver.HttpServer;
import com.sm.lib.vo.TaggedValue;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.AlterHabitActivity;
import com.zendanix.doit.activity.GoalDetailActivity;
import com.zendanix.doit.activity.GoalRemindActivity;
import com.zendanix.doit.activity.HabitDefaultIconActivity;
import com.zendanix.doit.activity.HabitDetailActivity;
import com.zendanix.doit.activity.HabitReportActivity;
import com.zendanix.doit.activity.HabitSignResultDialogActivity;
import com.zendanix.doit.cmd.CmdUserAddChallenge;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.HabitReportShareDialog;
import com.zendanix.doit.widget.HabitShareDialog;
import com.zendanix.meirizuodao.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

/** J42-J46: the other-version screens, each started by an explicit intent; then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private BackendServer server;
    private String uid;
    /**
     * Feeds both the unique phone suffix and ownHabit's habit names, so each test's names differ.
     */
    private static int seq;

    @Before
    public void setUp() {
        server = TestBackend.start();
        uid = server.addUser("1370000" + String.format("%04d", ++seq), "123456", "其他测试");
        UserVo user = new UserVo();
        user.userId = uid;
        user.nickname = "其他测试";
        // The nickname is what the report share card shows.
        LoginManager.setCurrentUser(user);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Format arguments fill placeholders in the string resource.
     */
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static void waitToast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CheckBox box(Activity a, int id) {
        return a.findViewById(id);
    }

    private static <T extends Activity> T start(Class<T> cls, Intent extras) {
        // Copies the caller's extras into a new intent and sets the explicit component, so callers
        // pass only extras.
        Intent intent = new Intent(extras).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cls));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A server that refuses (code 1) the requests whose path ends with refused and accepts the rest. */
    private static HttpServer refusing(String refused) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // The request body is read fully before a response is sent.
            ex.getRequestBody().readAllBytes();
            // Paths ending in the refused suffix get code 1 with a refusal message; every other
            // path gets code 0 with an empty data object. Both are sent as HTTP 200, so the app
            // sees a refusal, not a transport error.
            byte[] body = (ex.getRequestURI().getPath().endsWith(refused) ? "{\"code\":1,\"message\":\"服务器拒绝\"}"
                    : "{\"code\":0,\"message\":\"成功\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        // From here on, every app request goes to this server until the caller stops it and calls
        // TestBackend.start.
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    /** A habit uid created and joined, with a reminder and a sign plan. */
    private String ownHabit(String ruleTypes) {
        String id = server.addHabit("自建习惯" + seq, 4, false);
        server.habit(id).creatorId = uid;
        server.habit(id).desc = "简介";
        // ruleTypes drives the form. With "2" the forever-open box is checked and the time range
        // is hidden; with "3" the 06:00 start time is shown.
        server.habit(id).ruleTypes = ruleTypes;
        server.habit(id).startTime = "06:00";
        server.habit(id).endTime = "09:00";
        // A null join date is passed here, unlike the dated joins in other tests.
        BackendServer.Joined j = server.join(uid, id, null);
        j.remindState = "1";
        j.remindTime = "08:30";
        // Weekday codes as the form reads them: "1,3" checks Monday and Wednesday. Adding Friday
        // saves "1,3,5", and adding Sunday makes the saved list start with "0,".
        j.signWeek = "1,3";
        j.signDateState = 1;
        j.signStart = "07:00";
        j.signEnd = "09:00";
        return id;
    }

    private AlterHabitActivity alter(String habitId) {
        AlterHabitActivity a = start(AlterHabitActivity.class, new Intent().putExtra("habitId", habitId));
        // The status text filling in means the habit has loaded into the form.
        TestBackend.waitFor(() -> text(a, R.id.tv_check_status).length() > 0);
        return a;
    }

    private void joinGoal(String goalId) {
        // A one-element array lets the anonymous listener set a flag the lambda can read; only
        // onSuccess sets it.
        final boolean[] done = {false};
        new CmdUserAddChallenge().execute(new RequestListeners.Listener() {
            public void onFailure(Exception e) { }
            public void onError(Exception e) { }
            public void onSuccess(String data) { done[0] = true; }
        }, uid, goalId);
        TestBackend.waitFor(() -> done[0]);
    }

    /** J42: the habit is loaded into the form, edited (name, icon, a weekday, reminder off) and saved back. */
    @Test
    public void alterHabitLoadsAndSavesBack() {
        String id = ownHabit("2");
        AlterHabitActivity a = alter(id);
        assertEquals("自建习惯" + seq, text(a, R.id.et_name));
        assertEquals("简介", text(a, R.id.et_desc));
        assertTrue(box(a, R.id.cb_forever_open).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.rl_time_range).getVisibility());
        assertTrue(box(a, R.id.cb_public).isChecked());
        assertTrue(box(a, R.id.cb_alter_remind_time).isChecked());
        assertEquals("08:30", text(a, R.id.tv_remind_time));
        assertTrue(box(a, R.id.cb_alter_sign_date).isChecked());
        assertEquals("07:00", text(a, R.id.tv_signstart));
        assertTrue(box(a, R.id.cb_monday).isChecked() && box(a, R.id.cb_wednesday).isChecked());
        assertFalse(box(a, R.id.cb_tuesday).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_hint).getVisibility());

        a.findViewById(R.id.iv_icon).performClick();
        assertEquals(HabitDefaultIconActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Event code 104 carrying an icon URL sets the habit's icon as if one were picked on the
        // default-icon screen; the saved icon is checked below.
        EventBus.getDefault().post(new TaggedValue(104, server.url() + "/icons/3.png"));

        ((EditText) a.findViewById(R.id.et_name)).setText("新名字" + seq);
        box(a, R.id.cb_friday).setChecked(true);
        // Turning the reminder off saves remindState "2".
        box(a, R.id.cb_alter_remind_time).setChecked(false);
        a.findViewById(R.id.tv_save).performClick();
        // successCount is a private field read by reflection. A full save reaches 3 before the
        // screen closes; when the sign-plan request is refused it stops at 2, as the case below
        // shows.
        TestBackend.waitFor(() -> (int) ReflectionHelpers.getField(a, "successCount") == 3);
        idle(600);
        assertTrue(a.isFinishing());
        assertEquals(str(R.string.toast_habit_alter_success), ShadowToast.getTextOfLatestToast());
        BackendServer.Joined j = server.joined(uid, id);
        // The server fields are polled because the updates may land after the screen has finished.
        TestBackend.waitFor(() -> "1,3,5".equals(j.signWeek) && "2".equals(j.remindState));
        assertEquals("新名字" + seq, server.habit(id).name);
        assertEquals(server.url() + "/icons/3.png", server.habit(id).icon);
        assertEquals("2", server.habit(id).ruleTypes);
    }

    /** J42: required fields, the time range check, a habit one may not edit, delete, an unknown habit. */
    @Test
    public void alterHabitRulesAndErrors() throws IOException {
        String id = ownHabit("3");
        AlterHabitActivity a = alter(id);
        assertEquals("06:00", text(a, R.id.tv_rule_start_time));
        ((TextView) a.findViewById(R.id.tv_rule_start_time)).setText("10:00");
        a.findViewById(R.id.tv_save).performClick();
        assertEquals(str(R.string.toast_habit_time), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_desc)).setText("");
        a.findViewById(R.id.tv_save).performClick();
        // An empty description is caught next, before any request, so the server's description
        // stays unchanged.
        assertEquals(str(R.string.toast_data_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("简介", server.habit(id).desc);
        // Delete removes the habit on the server and closes the screen with no confirmation step
        // shown.
        a.findViewById(R.id.tv_delete).performClick();
        TestBackend.waitFor(() -> server.habit(id).deleted);
        TestBackend.waitFor(a::isFinishing);
        assertEquals(str(R.string.toast_habit_del_success), ShadowToast.getTextOfLatestToast());

        // A repertory habit: the form is locked, sign plan and reminder are still saved, then it closes.
        String repertory = server.habitNamed("冥想").id;
        server.join(uid, repertory, null);
        AlterHabitActivity b = alter(repertory);
        // For a habit the user did not create, the name field is disabled, yet the weekday and
        // reminder changes are still saved.
        assertFalse(b.findViewById(R.id.et_name).isEnabled());
        // When the form is locked, the forever-open box's label shows the yes text.
        assertEquals(str(R.string.button_yes), text(b, R.id.cb_forever_open));
        box(b, R.id.cb_sunday).setChecked(true);
        b.findViewById(R.id.tv_save).performClick();
        TestBackend.waitFor(() -> (int) ReflectionHelpers.getField(b, "successCount") == 3);
        idle(600);
        assertTrue(b.isFinishing());
        assertEquals(str(R.string.toast_habit_alter_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.joined(uid, repertory).signWeek.startsWith("0,"));
        assertEquals("冥想", server.habit(repertory).name);

        // The habit looked up here was never joined, so loading is refused with the server's
        // message.
        start(AlterHabitActivity.class, new Intent().putExtra("habitId", server.habitNamed("练字").id));
        waitToast("还没有加入这个习惯");

        // The edit is saved but the sign plan is refused: the screen stays open.
        AlterHabitActivity c = alter(ownHabit("2"));
        // The refusing server is installed after the form has loaded from the real backend, so
        // only the save requests reach it; the request ending in the update_user_habit path is the
        // one refused.
        HttpServer refusing = refusing("update_user_habit");
        try {
            c.findViewById(R.id.tv_save).performClick();
            waitToast("服务器拒绝");
            TestBackend.waitFor(() -> (int) ReflectionHelpers.getField(c, "successCount") == 2);
            idle(600);
            assertFalse(c.isFinishing());
        } finally {
            refusing.stop(0);
            TestBackend.start();
        }
    }

    /** J43: a goal with its habits and progress; a habit opens its detail; a finished goal; unknown goal. */
    @Test
    public void goalDetailShowsHabitsAndProgress() {
        String h1 = server.addHabit("目标习惯一", 0, false), h2 = server.addHabit("目标习惯二", 0, false);
        // The goal lasts 7 days and contains both habits.
        String goal = server.addGoal("七天目标", "每天做两件事", 7, h1, h2);
        joinGoal(goal);
        // One sign-in today on h1 gives row one "1" of "7", while h2 stays at "0".
        server.addSignIn(uid, h1, LocalDate.now());
        GoalDetailActivity a = start(GoalDetailActivity.class, new Intent().putExtra("goalId", goal));
        TestBackend.waitFor(() -> "七天目标".equals(text(a, R.id.tv_title)));
        assertEquals("每天做两件事", text(a, R.id.tv_remark));
        LinearLayout list = a.findViewById(R.id.ll_habit_list);
        assertEquals(2, list.getChildCount());
        assertEquals("目标习惯一", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(str(R.string.goal_habit_days, "1", "7"), ((TextView) list.getChildAt(0).findViewById(R.id.tv_day)).getText().toString());
        assertEquals(str(R.string.goal_habit_days, "0", "7"), ((TextView) list.getChildAt(1).findViewById(R.id.tv_day)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_retry).getVisibility());
        // Only the shape of the progress text is checked, not the percentage value.
        assertTrue(text(a, R.id.tv_progress).matches("完成度 \\d+%"));
        Toolbar tb = a.findViewById(R.id.toolbar);
        // Share is retried until its dialog appears, because the menu action only takes effect
        // once the goal has loaded.
        TestBackend.waitFor(() -> {
            assertTrue(tb.getMenu().performIdentifierAction(R.id.menu_share, 0));
            idle(250);
            return ShadowDialog.getLatestDialog() instanceof HabitShareDialog;
        });
        TestBackend.waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("七天目标", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_habit_name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.tv_name).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HabitDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(h2, next.getStringExtra("habitId"));

        // goalType 3 shows the goal as finished: 100% progress, the finish label, and a done icon
        // on each row.
        GoalDetailActivity done = start(GoalDetailActivity.class, new Intent().putExtra("goalId", goal).putExtra("goalType", 3));
        TestBackend.waitFor(() -> text(done, R.id.tv_progress).equals(str(R.string.goal_progress, "100")));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_finish).getVisibility());
        LinearLayout rows = done.findViewById(R.id.ll_habit_list);
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_done).getVisibility());
        // The last row hides its divider.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.v_divider).getVisibility());

        // The id "0" matches no goal on the server, so the expected not-found toast is shown.
        start(GoalDetailActivity.class, new Intent().putExtra("goalId", "0"));
        waitToast("目标不存在");
    }

    /** J44: the goal reminder is turned on at the time shown and stored; one not in the goal is refused. */
    @Test
    public void goalReminderStored() {
        String goal = server.addGoal("提醒目标", "", 3, server.habitNamed("记账").id);
        Intent extras = new Intent().putExtra("goalId", goal).putExtra("time", "07:30").putExtra("remind", false);
        // Confirming before the user has joined the goal is refused, and the screen stays open.
        GoalRemindActivity refused = start(GoalRemindActivity.class, extras);
        refused.findViewById(R.id.confirmButton).performClick();
        waitToast("你还没有参加这个目标");
        assertFalse(refused.isFinishing());

        joinGoal(goal);
        GoalRemindActivity a = start(GoalRemindActivity.class, extras);
        assertEquals(View.GONE, a.findViewById(R.id.remindLayout).getVisibility());
        box(a, R.id.remindCheck).setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.remindLayout).getVisibility());
        assertEquals("07:30", text(a, R.id.timeText));
        a.findViewById(R.id.confirmButton).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(str(R.string.tip_text_set_remind_success), ShadowToast.getTextOfLatestToast());
        BackendServer.GoalMember m = server.goalMember(uid, goal);
        // The goal member stores remindState as an int, unlike the joined habit's string state.
        assertEquals(1, m.remindState);
        assertEquals("07:30", m.remindTime);
    }

    /** J45: the report of a habit with sign-ins, and its share card; a habit not joined is refused. */
    @Test
    public void habitReportAndItsCard() {
        String id = server.habitNamed("写日记").id;
        // The habit is joined three days ago and signed today, yesterday and the day before, which
        // gives the kept count of 3 checked below.
        server.join(uid, id, LocalDate.now().minusDays(3));
        for (int d = 0; d < 3; d++) {
            server.addSignIn(uid, id, LocalDate.now().minusDays(d));
        }
        HabitReportActivity a = start(HabitReportActivity.class, new Intent().putExtra("habitId", id));
        TestBackend.waitFor(() -> "3".equals(text(a, R.id.insistText)));
        // Three kept days map to this level label.
        assertEquals(str(R.string.complete_level_text, str(R.string.level_dizou)), text(a, R.id.levelText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.levelIcon1).getVisibility());
        assertTrue(text(a, R.id.label1).endsWith("%"));

        idle(10);
        Toolbar tb = a.findViewById(R.id.toolbar);
        TestBackend.waitFor(() -> {
            assertTrue(tb.getMenu().performIdentifierAction(R.id.menu_share, 0));
            idle(250);
            return ShadowDialog.getLatestDialog() instanceof HabitReportShareDialog;
        });
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("写日记", ((TextView) card.findViewById(R.id.tv_habit)).getText().toString());
        assertEquals("3", ((TextView) card.findViewById(R.id.tv_sign_day)).getText().toString());
        assertEquals("其他测试", ((TextView) card.findViewById(R.id.tv_nickname)).getText().toString());
        idle(100);
        card.findViewById(R.id.btn_share_friends_circle).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The failed share leaves the card dialog open.
        assertTrue(card.isShowing());

        start(HabitReportActivity.class, new Intent().putExtra("habitId", server.habitNamed("练字").id));
        waitToast("你还没有加入这个习惯");
    }

    private static Uri image(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file only has to exist with some content for the upload; its bytes are not
            // checked.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return Uri.fromFile(f);
    }

    /** Picks the given images through the Boxing stand-in and hands its result back. */
    private static void pick(HabitSignResultDialogActivity a, Uri... uris) {
        // Consumes the picker request made when the add-photo button was clicked, so callers must
        // click that button first.
        Intent boxing = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BoxingActivity.class.getName(), boxing.getComponent().getClassName());
        BoxingActivity picker = Robolectric.buildActivity(BoxingActivity.class, boxing).setup().get();
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        Intent chosen = new Intent();
        // The first URI creates the clip and the rest are appended in order, so the clip holds
        // every URI; at least one URI is required.
        ClipData clip = ClipData.newRawUri("img", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        chosen.setClipData(clip);
        // Hands the picked images to the picker, which finishes; its result is then passed back to
        // the sign-result screen under the original request.
        shadowOf(picker).receiveResult(getContent, Activity.RESULT_OK, chosen);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(boxing, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** J46: after signing, two photos are picked, uploaded and published with the text; the rules around it. */
    @Test
    public void signResultPostWithPhotosPublished() throws IOException {
        String id = server.habitNamed("感恩三件事").id;
        server.join(uid, id, null);
        Intent extras = new Intent().putExtra("habitId", id).putExtra("habitName", "感恩三件事")
                .putExtra("persistDay", 3).putExtra("nextLevelDay", 4)
                .putExtra("levelLabel", "起步").putExtra("nextLevelLabel", "进阶");
        HabitSignResultDialogActivity a = start(HabitSignResultDialogActivity.class, extras);
        // Opening the screen shows the gift-credit toast straight away.
        assertEquals(str(R.string.tip_text_gift_credit), ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.persistence_day, 3), text(a, R.id.persistDayText));
        assertEquals(str(R.string.next_level_label, "进阶"), text(a, R.id.nextLevelLabelText));

        a.findViewById(R.id.addPhotoButton).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.addPhotoButton).getVisibility());
        int uploads = server.uploads().size();
        pick(a, image("a.png"), image("b.png"));
        waitToast(str(R.string.tip_text_upload_image_success));
        // Each of the two picked images made one upload on the server.
        assertEquals(uploads + 2, server.uploads().size());

        ((EditText) a.findViewById(R.id.contentEdit)).setText("今天很开心");
        // The counter shows 5 for the five characters typed.
        assertEquals(str(R.string.input_count_text, 5), text(a, R.id.footerText));
        box(a, R.id.shareCheck).setChecked(true);
        a.findViewById(R.id.finishButton).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals(str(R.string.tip_text_handle_success), ShadowToast.getTextOfLatestToast());
        BackendServer.Dynamic d = server.dynamics(id).get(server.dynamics(id).size() - 1);
        assertEquals("今天很开心", d.content);
        assertEquals(2, d.imgs.size());
        // The first image URL ends with the name of the first new upload.
        assertTrue(d.imgs.get(0).endsWith(server.uploads().get(uploads).name));
        assertEquals(2, d.type);
    }

    /** J46: too many photos are refused whole; nothing to post just closes; a refused post keeps the screen. */
    @Test
    public void signResultRules() throws IOException {
        String id = server.habitNamed("整理房间").id;
        HabitSignResultDialogActivity a = start(HabitSignResultDialogActivity.class, new Intent().putExtra("habitId", id));
        a.findViewById(R.id.addPhotoButton).performClick();
        int uploads = server.uploads().size();
        // Four images exceed the limit, so the whole pick is refused and nothing is uploaded.
        pick(a, image("c.png"), image("d.png"), image("e.png"), image("f.png"));
        assertEquals(str(R.string.tip_text_over_upload_limit), ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(uploads, server.uploads().size());

        ((EditText) a.findViewById(R.id.contentEdit)).setText("没加入也想发");
        a.findViewById(R.id.finishButton).performClick();
        waitToast("你还没有加入这个习惯");
        assertFalse(a.isFinishing());

        // a refused upload says so
        HabitSignResultDialogActivity b = start(HabitSignResultDialogActivity.class, new Intent().putExtra("habitId", id));
        b.findViewById(R.id.addPhotoButton).performClick();
        // The refusing server is installed after the add-photo click but before the pick, so the
        // upload request is the one refused.
        HttpServer refusing = refusing("img_upload");
        try {
            pick(b, image("g.png"));
            waitToast(str(R.string.tip_text_upload_image_failed));
        } finally {
            refusing.stop(0);
            TestBackend.start();
        }

        int before = server.dynamics(id).size();
        HabitSignResultDialogActivity empty = start(HabitSignResultDialogActivity.class, new Intent().putExtra("habitId", id));
        // With no text and no photos the screen just closes, and the server gains no dynamic.
        empty.findViewById(R.id.finishButton).performClick();
        assertTrue(empty.isFinishing());
        idle(100);
        assertEquals(before, server.dynamics(id).size());
    }
}
