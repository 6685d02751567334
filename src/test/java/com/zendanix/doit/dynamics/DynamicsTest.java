/*
 * Tests the habit feed, post recording, image preview and report screens against the test backend.
 * Each test first seeds users, a habit and posts on the server, then opens a screen. setUp makes
 * two users who both joined a fresh habit three days ago, and sets the current user id to the
 * first. Screens are opened through start, which keeps every controller so tearDown can take them
 * down. Rows are read through list, which lays the RecyclerView out tall enough that every row
 * exists as a child. Since requests answer on other threads, checks wait with TestBackend.waitFor
 * or by idling the main looper.
 */
package com.zendanix.doit.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.zendanix.doit.TestBackend;
import com.zendanix.doit.activity.DynamicsActivity;
import com.zendanix.doit.activity.ImagePreviewActivity;
import com.zendanix.doit.activity.RecordDynamicsActivity;
import com.zendanix.doit.activity.ReportActivity;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.NineGridImageLayout;
import com.zendanix.meirizuodao.R;
import com.sm.lib.request.HttpClientProvider;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.BGAProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** J18-J25: a habit's feed, likes, comments, post menu, share, recording a post, preview, report. */
@RunWith(RobolectricTestRunner.class)
public class DynamicsTest {
    /**
     * Grows by one per test, so phones, nicknames and habit names never clash with what earlier
     * tests left on the server; the third test uses 13700000003 and 13710000003.
     */
    private static int seq;
    private BackendServer server;
    /**
     * uid is the user the app acts as, other is a second member of the same habit, and habitId is
     * the habit both joined.
     */
    private String uid, other, habitId;
    /**
     * Every controller start opened, so tearDown can take each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestBackend.start();
        seq++;
        uid = server.addUser("1370000" + String.format("%04d", seq), "123456", "我自己" + seq);
        other = server.addUser("1371000" + String.format("%04d", seq), "123456", "伙伴" + seq);
        LoginManager.setCurrentUser(null);   // a user an earlier test class left would override uid
        // The app takes the acting user from this id once no current user object is set.
        LoginManager.setUserId(uid);
        habitId = server.addHabit("早起" + seq, 0, false);
        // Both users join three days back, so the habit has two members and a history the report
        // can count.
        server.join(uid, habitId, LocalDate.now().minusDays(3));
        server.join(other, habitId, LocalDate.now().minusDays(3));
    }

    @After
    public void tearDown() {
        // EventBus outlives the test: unregister what the screens registered
        for (ActivityController<?> c : started) {
            // Runs each screen's lifecycle to its end, so whatever it registered is released
            // before the next test.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup creates, starts and resumes the screen, which also registers it on EventBus.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private DynamicsActivity feed() {
        // the extras MainActivity passes
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DynamicsActivity.class)
                .putExtra("habitId", habitId).putExtra("title", "早起").putExtra("url", "")
                .putExtra("desc", "一日之计在于晨").putExtra("joinNum", 2).putExtra("signTimes", 7)
                .putExtra("time", "06:00-08:00").putExtra("signState", 1).putExtra("params", "p" + seq);
        return start(DynamicsActivity.class, i);
    }

    private static void idle(long ms) {
        // Runs main-looper tasks that fall due within ms, such as debounced clicks, dialog shows
        // and the paging scroll listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks a debounced view (its listener fires after 100 ms). */
    private static void tap(View v) {
        assertTrue(v.performClick());
        // 150 ms covers the 100 ms debounce, so the listener has run when tap returns.
        idle(150);
    }

    private static String str(int id, Object... args) {
        // Formats a string resource with args, so expected toasts and hints follow the app's own
        // strings.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static void waitToast(String text) {
        // Waits for this exact toast, since other toasts may show before it.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_dynamics_list);
        // A 40000 px tall exact measure makes the RecyclerView bind a view for every row instead
        // of only those on screen; the paging step shrinks it to 300 px on purpose.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv;
    }

    /** The contents of the posts the feed shows, top to bottom. */
    private static List<String> contents(Activity a) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_content);
            // Rows without a content view, such as the header, are skipped, and so are hidden
            // rows.
            if (t != null && rv.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    private static View row(Activity a, String content) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_content);
            if (t != null && content.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        // Fails the test by name when the post is not on screen, instead of a null pointer later.
        throw new AssertionError("no row " + content);
    }

    private static List<String> comments(Activity a, String content) {
        LinearLayout area = row(a, content).findViewById(R.id.ll_comment_area);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            // Each child of the comment area is one comment's text view, in the order the feed
            // lists them.
            out.add(((TextView) area.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static void confirm() {
        // The confirm dialogs come from the support library, so the latest dialog is cast to that
        // type to reach its buttons.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void menu(Activity a, int id) {
        // Lets the toolbar's menu be inflated before the item is triggered; the 250 ms after
        // covers the item's debounce and the dialog it opens.
        idle(10);
        Toolbar tb = a.findViewById(R.id.toolbar);
        assertTrue(tb.getMenu().performIdentifierAction(id, 0));
        idle(250);
    }

    /** J18: header from MainActivity's extras, all/today/mine filter, refresh on event, paging. */
    @Test
    public void feedShowsHabitDynamicsFilteredAndPaged() {
        // Three posts belong to this habit and one to another habit; the private post by other
        // must not appear, and the other habit's post must stay out of this feed.
        server.addDynamic(other, habitId, "伙伴的公开动态", true);
        server.addDynamic(other, habitId, "伙伴的私密动态", false);
        server.addDynamic(uid, habitId, "我的动态", true);
        String elsewhere = server.addHabit("别的习惯" + seq, 1, false);
        server.addDynamic(uid, elsewhere, "别处的动态", true);

        DynamicsActivity a = feed();
        ArrayList<View> title = new ArrayList<>();
        a.findViewById(R.id.toolbar).findViewsWithText(title, "早起", View.FIND_VIEWS_WITH_TEXT);
        a.findViewById(R.id.toolbar).findViewsWithText(title, a.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());   // the toolbar shows the habit's name, not the app's
        // The feed loads on its own, and only two posts qualify: the user's own post and other's
        // public one.
        TestBackend.waitFor(() -> contents(a).size() == 2);
        assertEquals(Arrays.asList("我的动态", "伙伴的公开动态"), contents(a));
        // The header is the list's first child, filled from the extras.
        View header = list(a).getChildAt(0);
        assertEquals("一日之计在于晨", ((TextView) header.findViewById(R.id.tv_motto)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.tv_count)).getText().toString().contains("7"));
        assertEquals("我自己" + seq, ((TextView) row(a, "我的动态").findViewById(R.id.tv_name)).getText().toString());

        // The mine filter leaves only the acting user's post; the all filter brings both back.
        header.findViewById(R.id.rb_mine).performClick();
        TestBackend.waitFor(() -> contents(a).equals(Arrays.asList("我的动态")));
        header.findViewById(R.id.rb_all).performClick();
        TestBackend.waitFor(() -> contents(a).size() == 2);

        // a post recorded elsewhere shows after the reload event
        server.addDynamic(other, habitId, "新动态", true);
        EventBus.getDefault().post(new TaggedValue(115));
        // The reload puts the newest post first, so the count becomes 3 and the new post heads the
        // list.
        TestBackend.waitFor(() -> contents(a).size() == 3 && contents(a).get(0).equals("新动态"));

        // paging: 20 a page, the next page loads when the list is scrolled to its end
        for (int i = 0; i < 20; i++) {
            server.addDynamic(other, habitId, "批量" + i, true);
        }
        // Reloads the first page after the 20 new posts, making 23 visible posts in all.
        EventBus.getDefault().post(new TaggedValue(101));
        RecyclerView rv = a.findViewById(R.id.rv_dynamics_list);
        // A page holds 20 posts, and the adapter holds two more items than posts, the header among
        // them, so the first page gives 22.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A 300 px tall list lets scrolling reach its end, which is what asks for the next page.
        rv.layout(0, 0, 1080, 300);
        // page 2 fails first (no server); scrolling again asks for page 2 again
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:1");
        rv.scrollBy(0, 1000000);
        idle(600);
        waitToast(str(R.string.toast_network_error));
        // Points requests back at the test backend so the retry can succeed.
        TestBackend.start();
        // Scrolling back a little and then to the end again fires the load-more check once more,
        // and it asks for page 2 again.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 1000000);
        idle(600);
        // Page 2 holds the 3 remaining posts, so the adapter goes from 22 to 25 items.
        TestBackend.waitFor(() -> rv.getAdapter().getItemCount() == 25);
        // The oldest post has come in with the last page.
        assertTrue(contents(a).contains("伙伴的公开动态"));
    }

    /** J18 header: the one-time guide, and the sign / record / report entries. */
    @Test
    public void headerEntriesAndGuide() {
        DynamicsActivity a = feed();
        View guide = a.findViewById(R.id.iv_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        tap(guide);
        // One tap hides the guide, and a newly opened feed doesn't show it again, so the dismissal
        // is kept beyond this screen.
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.GONE, feed().findViewById(R.id.iv_guide).getVisibility());

        View header = list(a).getChildAt(0);
        String[][] entries = {{"tv_sign", "HabitSignActivity"}, {"tv_record_dynamics", "RecordDynamicsActivity"},
                {"tv_report", "ReportActivity"}};
        int[] ids = {R.id.tv_sign, R.id.tv_record_dynamics, R.id.tv_report};
        for (int k = 0; k < ids.length; k++) {
            tap(header.findViewById(ids[k]));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each header entry starts its screen; the first column is only the assertion message.
            assertTrue(entries[k][0], next.getComponent().getClassName().endsWith("." + entries[k][1]));
            assertEquals(habitId, next.getStringExtra("habitId"));
            // Only the record entry passes startFromDynamicsIndex as true.
            assertEquals(k == 1, next.getBooleanExtra("startFromDynamicsIndex", false));
        }
    }

    /** J19: like then unlike a post; the server holds the like, the icon shows it. */
    @Test
    public void likeAndUnlike() {
        String did = server.addDynamic(other, habitId, "点赞我", true);
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> contents(a).contains("点赞我"));

        tap(row(a, "点赞我").findViewById(R.id.iv_like));
        // The like is checked on the server first, then in the row, since the row updates after
        // the answer.
        TestBackend.waitFor(() -> server.dynamic(did).likes.contains(uid));
        // The like icon's tag holds the state the row shows: 1 when liked, 0 when not.
        TestBackend.waitFor(() -> Integer.valueOf(1).equals(row(a, "点赞我").findViewById(R.id.iv_like).getTag()));
        assertTrue(((TextView) row(a, "点赞我").findViewById(R.id.tv_like_bar)).getText().toString()
                .contains("我自己" + seq));

        tap(row(a, "点赞我").findViewById(R.id.iv_like));
        // Tapping again removes the like, leaving the list of users who liked the post empty.
        TestBackend.waitFor(() -> server.dynamic(did).likes.isEmpty());
        TestBackend.waitFor(() -> Integer.valueOf(0).equals(row(a, "点赞我").findViewById(R.id.iv_like).getTag()));
    }

    /** J20: comment on a post, reply to another's comment, delete one's own comment. */
    @Test
    public void commentReplyAndDeleteComment() {
        String did = server.addDynamic(other, habitId, "评论我", true);
        String theirs = server.addComment(other, did, "早起真难");
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> contents(a).contains("评论我"));
        View bar = a.findViewById(R.id.rl_comment_bar);
        EditText input = a.findViewById(R.id.et_comment);

        tap(row(a, "评论我").findViewById(R.id.iv_comment));
        // The comment icon opens the comment bar; submitting hides it again.
        assertEquals(View.VISIBLE, bar.getVisibility());
        input.setText("一起加油");
        tap(a.findViewById(R.id.tv_submit));
        assertEquals(View.GONE, bar.getVisibility());
        TestBackend.waitFor(() -> server.comments(did).size() == 2);
        // The seeded comment comes first, so the new comment is second in the server's list.
        BackendServer.Comment mine = server.comments(did).get(1);
        assertEquals(uid, mine.userId);
        assertEquals("一起加油", mine.content);
        // A comment made from the comment icon replies to no other comment.
        assertNull(mine.replyToCommentId);
        TestBackend.waitFor(() -> comments(a, "评论我").size() == 2);
        assertTrue(comments(a, "评论我").get(1).contains("一起加油"));

        // reply: tap the other user's comment
        tap(((ViewGroup) row(a, "评论我").findViewById(R.id.ll_comment_area)).getChildAt(0));
        // Tapping another user's comment makes the next comment a reply to it, and the input's
        // hint names that user.
        assertEquals(str(R.string.dynamics_reply_comment_hint, "伙伴" + seq), input.getHint().toString());
        input.setText("明天见");
        tap(a.findViewById(R.id.tv_submit));
        TestBackend.waitFor(() -> server.comments(did).size() == 3);
        // The reply points at the tapped comment's id.
        assertEquals(theirs, server.comments(did).get(2).replyToCommentId);
        assertEquals("明天见", server.comments(did).get(2).content);
        TestBackend.waitFor(() -> comments(a, "评论我").size() == 3);

        // delete my own comment: long click, confirm
        ((ViewGroup) row(a, "评论我").findViewById(R.id.ll_comment_area)).getChildAt(1).performLongClick();
        // Gives the confirm dialog time to show before its button is pressed.
        idle(10);
        confirm();
        TestBackend.waitFor(() -> server.comments(did).size() == 2);
        // The removed comment is the user's first one, not the reply.
        assertFalse(server.comments(did).stream().anyMatch(c -> c.id.equals(mine.id)));
        TestBackend.waitFor(() -> comments(a, "评论我").size() == 2);
    }

    /** J21: change one's post to private, then delete it (long click, more dialog). */
    @Test
    public void changeVisibilityAndDeletePost() {
        String did = server.addDynamic(uid, habitId, "我的帖子", true);
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> contents(a).contains("我的帖子"));

        // A long click on one's own post opens the more dialog and returns true.
        assertTrue(row(a, "我的帖子").performLongClick());
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.tv_update_authority).performClick();
        Dialog authority = ShadowDialog.getLatestDialog();
        // Choosing to change who can see the post closes the more dialog and opens the visibility
        // dialog.
        assertFalse(more.isShowing());
        authority.findViewById(R.id.tv_private).performClick();
        waitToast(str(R.string.toast_dynamics_state_update_success));
        // The server stores "1" for a post made private.
        assertEquals("1", server.dynamic(did).state);

        assertTrue(row(a, "我的帖子").performLongClick());
        // The delete entry asks for a confirmation before any request goes out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dynamics).performClick();
        idle(10);
        confirm();
        waitToast(str(R.string.toast_dynamics_del_success));
        assertFalse(server.dynamics(habitId).stream().anyMatch(d -> d.id.equals(did)));
        // After deletion the feed drops the post without any reload being asked for.
        TestBackend.waitFor(() -> !contents(a).contains("我的帖子"));
    }

    /** J21 rule: another user's post opens no menu on long click. */
    @Test
    public void othersPostHasNoMoreMenu() {
        server.addDynamic(other, habitId, "别人的帖子", true);
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> contents(a).contains("别人的帖子"));
        Dialog before = ShadowDialog.getLatestDialog();
        row(a, "别人的帖子").performLongClick();
        // Comparing by identity shows that the long click opened no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    /** J22: the share menu draws the habit card and hands it to the WeChat SDK. */
    @Test
    public void shareHabitCard() {
        UserVo me = new UserVo();
        me.userId = uid;
        // With the icon served by the backend, the card can finish drawing.
        me.iconUrl = server.url() + "/icons/1.png";   // the card waits for this head icon
        LoginManager.setCurrentUser(me);
        DynamicsActivity a = feed();
        idle(100);
        // The idles before and after let the feed settle and let the card dialog show.
        menu(a, R.id.menu_share);
        idle(100);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("早起", ((TextView) card.findViewById(R.id.tv_habit_name)).getText().toString());
        // The join and sign counts on the card come from the extras feed passes: 2 and 7.
        assertEquals("2", ((TextView) card.findViewById(R.id.tv_join_num)).getText().toString());
        assertEquals("7", ((TextView) card.findViewById(R.id.tv_sign_num)).getText().toString());
        // WeChat is not on this device: the SDK's check shows the hint; the card closes after sharing
        waitToast("请先安装微信");
        assertFalse(card.isShowing());
    }

    private Intent record() {
        // Opened this way, the recording screen acts as if started from the feed.
        return new Intent(RuntimeEnvironment.getApplication(), RecordDynamicsActivity.class)
                .putExtra("habitId", habitId).putExtra("startFromDynamicsIndex", true);
    }

    private static View addCell(NineGridImageLayout grid) {
        // The grid's last child is the add cell, whether or not images are already in it.
        idle(10);
        return grid.getChildAt(grid.getChildCount() - 1);
    }

    /** Picks an image (GET_CONTENT), crops it (uCrop) and returns the crop as uCrop would. */
    private void pickAndCrop(RecordDynamicsActivity r, int color) throws Exception {
        NineGridImageLayout grid = r.findViewById(R.id.ng_image);
        addCell(grid).performClick();
        // The add cell first asks for an image with GET_CONTENT.
        Intent pick = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File src = new File(r.getCacheDir(), "picked.png");
        // A small solid 8 by 8 bitmap stands for the chosen photo; the colour sets one pick apart
        // from the next.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(src)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the pick with the file makes the screen start uCrop on it.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        Intent crop = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // uCrop is told where to write its result, and that path is read back here.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop writes the cropped image to the output uri
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result names the output uri, as uCrop's own result intent does, and the screen
        // then uploads that file.
        shadowOf(r).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** J23: text and counter, photo picked/cropped/uploaded, previewed, deleted, visibility, don't remind, publish. */
    @Test
    public void recordPostWithPhoto() throws Exception {
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> a.findViewById(R.id.rv_dynamics_list) != null);
        RecordDynamicsActivity r = start(RecordDynamicsActivity.class, record());
        NineGridImageLayout grid = r.findViewById(R.id.ng_image);

        ((EditText) r.findViewById(R.id.et_content)).setText("今天六点起床");
        // The counter shows characters typed over the limit: six characters of 120.
        assertEquals("6/120", ((TextView) r.findViewById(R.id.tv_content_length)).getText().toString());

        int uploads = server.uploads().size();
        pickAndCrop(r, 0xFF00FF00);
        // After the upload succeeds, the grid holds three children: the image, its delete control
        // and the add cell.
        TestBackend.waitFor(() -> server.uploads().size() == uploads + 1 && grid.getChildCount() == 3);
        // Dynamic photos are uploaded with the guid "dynamic".
        assertEquals("dynamic", server.uploads().get(uploads).guid);

        // preview the uploaded image
        grid.getChildAt(0).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> urls = preview.getStringArrayListExtra("imageList");
        assertEquals(1, urls.size());
        // Previewing the single image opens the preview on it, at position 0.
        assertEquals(0, preview.getIntExtra("position", -1));

        // delete it, then add another
        tap(grid.getChildAt(1));
        idle(10);
        assertEquals(1, grid.getChildCount());
        pickAndCrop(r, 0xFF0000FF);
        TestBackend.waitFor(() -> server.uploads().size() == uploads + 2 && grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        // Keeps the url of the second image, the only one left, to compare with what gets
        // published.
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringArrayListExtra("imageList").get(0);

        // visibility: private
        tap(r.findViewById(R.id.rl_state));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_private).performClick();
        idle(10);
        // Choosing private here is what makes the published post's state "1".
        assertEquals(str(R.string.dynamics_state_private), ((TextView) r.findViewById(R.id.tv_state)).getText().toString());

        // don't remind again
        tap(r.findViewById(R.id.tv_no_remind));
        // Don't remind hides itself and confirms with a toast.
        assertEquals(View.GONE, r.findViewById(R.id.tv_no_remind).getVisibility());
        assertEquals(str(R.string.dynamics_remind_no_more), ShadowToast.getTextOfLatestToast());

        tap(r.findViewById(R.id.tv_confirm));
        // Publishing finishes the screen once the server has accepted the post.
        TestBackend.waitFor(r::isFinishing);
        // The newest post is last in the server's list for the habit.
        BackendServer.Dynamic d = server.dynamics(habitId).get(server.dynamics(habitId).size() - 1);
        assertEquals("今天六点起床", d.content);
        assertEquals(uid, d.userId);
        assertEquals("1", d.state);
        // Only the kept image's uploaded url is published; the deleted first upload is not.
        assertEquals(Arrays.asList(url), d.imgs);
        // the feed reloads on the event and shows the new post
        TestBackend.waitFor(() -> contents(a).contains("今天六点起床"));

        // the hint stays off on the next visit
        RecordDynamicsActivity again = start(RecordDynamicsActivity.class, record());
        // The don't-remind choice is kept beyond the screen that made it.
        assertEquals(View.GONE, again.findViewById(R.id.tv_no_remind).getVisibility());
    }

    /** J23 error paths: an empty post is refused; a failed upload leaves the photos as they were. */
    @Test
    public void emptyPostAndFailedUpload() throws Exception {
        RecordDynamicsActivity r = start(RecordDynamicsActivity.class, record());
        int before = server.dynamics(habitId).size();
        tap(r.findViewById(R.id.tv_confirm));
        // With no text and no photo the post is refused locally, and the screen stays open.
        assertEquals(str(R.string.toast_data_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());

        int uploads = server.uploads().size();
        // Nothing listens on this port, so the upload after the crop fails.
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            pickAndCrop(r, 0xFFFF0000);
            // The failed request runs off the main thread, so this waits for it to end before
            // idling.
            Thread.sleep(500);
            idle(100);
        } finally {
            // The finally puts requests back on the test backend, even when the picking fails.
            TestBackend.start();
        }
        NineGridImageLayout grid = r.findViewById(R.id.ng_image);
        // A failed upload adds nothing to the grid beyond the add cell.
        assertEquals(1, grid.getChildCount());
        assertEquals(uploads, server.uploads().size());
        // Nothing was published either.
        assertEquals(before, server.dynamics(habitId).size());
    }

    /** J20 error path: an empty comment sends nothing. */
    @Test
    public void emptyCommentIsNotSent() {
        String did = server.addDynamic(other, habitId, "空评论", true);
        DynamicsActivity a = feed();
        TestBackend.waitFor(() -> contents(a).contains("空评论"));
        tap(row(a, "空评论").findViewById(R.id.iv_comment));
        // Submitting with no text sends nothing and still closes the comment bar.
        tap(a.findViewById(R.id.tv_submit));
        idle(300);
        assertEquals(View.GONE, a.findViewById(R.id.rl_comment_bar).getVisibility());
        assertTrue(server.comments(did).isEmpty());
    }

    /** Server error (HTTP 500): the feed and a publish say so. */
    @Test
    public void serverErrorIsShown() throws Exception {
        // Port 0 lets the system pick a free port for a server that answers every path with 500
        // and no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty(HttpClientProvider.SERVER_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            feed();
            // The feed's first load fails with the server-error toast.
            waitToast(str(R.string.toast_server_error));
            ShadowToast.reset();
            RecordDynamicsActivity r = start(RecordDynamicsActivity.class, record());
            ((EditText) r.findViewById(R.id.et_content)).setText("发不出去");
            tap(r.findViewById(R.id.tv_confirm));
            waitToast(str(R.string.toast_server_error));
            // A publish the server refuses leaves the screen open with the text still in it.
            assertFalse(r.isFinishing());
        } finally {
            // Stops the failing server and restores the test backend, even if an assertion failed.
            failing.stop(0);
            TestBackend.start();
        }
    }

    private ImagePreviewActivity preview(int position, String... urls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("imageList", new ArrayList<>(Arrays.asList(urls)))
                .putExtra("position", position);
        return start(ImagePreviewActivity.class, i);
    }

    /** J24: pages from the tapped image, one dot on per page, a tap closes. */
    @Test
    public void imagePreviewPagesDotsAndTapCloses() {
        ImagePreviewActivity p = preview(1, "http://h/a_thumb.png", "http://h/b.png", "http://h/c.png");
        ViewPager pager = p.findViewById(R.id.view_pager);
        LinearLayout dots = p.findViewById(R.id.ll_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the tapped image's position, and only that position's dot is enabled.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        pager.setCurrentItem(2);
        // Moving to another page moves the enabled dot with it.
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // tap the page shown
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (v.getLeft() == pager.getScrollX()) {
                page = v;
            }
        }
        assertNotNull(page);
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up 50 ms apart at one point make a tap, which closes the preview once the
        // 500 ms idle has let it act.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
        assertTrue(p.isFinishing());
    }

    /** J24 rule: a single image, or none, shows no dots. */
    @Test
    public void singleImageHasNoIndicator() {
        ImagePreviewActivity p = preview(0, "http://h/only.png");
        assertEquals(View.GONE, p.findViewById(R.id.ll_indicator).getVisibility());
        // An intent with no image list also hides the dots.
        ImagePreviewActivity none = start(ImagePreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class));
        assertEquals(View.GONE, none.findViewById(R.id.ll_indicator).getVisibility());
    }

    /** J25: the report from CmdSignScore + CmdRepertoryHabitInfo, and its share card. */
    @Test
    public void reportAndShareCard() {
        for (int i = 1; i <= 3; i++) {
            // Three sign-ins on the three days before today make the persisted-days count 3.
            server.addSignIn(uid, habitId, LocalDate.now().minusDays(i));
        }
        UserVo me = new UserVo();
        me.userId = uid;
        me.nickname = "我自己" + seq;
        LoginManager.setCurrentUser(me);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("habitId", habitId);
        ReportActivity r = start(ReportActivity.class, i);
        TextView persist = r.findViewById(R.id.tv_persist_day);
        // The report fills in once the server answers.
        TestBackend.waitFor(() -> persist.getText().length() > 0);
        assertEquals("3", persist.getText().toString());
        TextView level = r.findViewById(R.id.tv_level);
        // The level text starts with the level title formatted with an empty value.
        assertTrue(level.getText().toString().startsWith(str(R.string.level_title, "")));
        BGAProgressBar rate = r.findViewById(R.id.pb_report);
        assertTrue(rate.getProgress() > 0);
        // a tight measure pass does not shrink the ring for the passes after it
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified measure gives the ring's natural size.
        rate.measure(any, any);
        int size = rate.getMeasuredWidth();
        rate.measure(View.MeasureSpec.makeMeasureSpec(size / 2, View.MeasureSpec.AT_MOST), any);
        rate.requestLayout();
        // After a measure held to half that size and a new layout request, an unspecified measure
        // must give the natural size again.
        rate.measure(any, any);
        assertEquals(size, rate.getMeasuredWidth());
        ProgressBar first = r.findViewById(R.id.pb_level);
        assertTrue(first.getProgress() > 0);
        idle(100);

        menu(r, R.id.menu_share);
        idle(100);
        Dialog card = ShadowDialog.getLatestDialog();
        // The report card shows the server's habit name, which carries seq, not a title extra.
        assertEquals("早起" + seq, ((TextView) card.findViewById(R.id.tv_habit)).getText().toString());
        assertEquals("我自己" + seq, ((TextView) card.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("3", ((TextView) card.findViewById(R.id.tv_sign_day)).getText().toString());
        ShadowToast.reset();
        card.findViewById(R.id.btn_share_friends_circle).performClick();
        idle(100);
        // Sharing to the friends circle without WeChat installed shows the install hint and closes
        // the card.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(card.isShowing());
    }
}
