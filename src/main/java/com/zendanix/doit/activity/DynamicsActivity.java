/*
 * Shows the activity feed for one habit: a header with the habit's icon, motto, counts and sign
 * state, above a paged, pull-to-refresh list of dynamics fetched in pages of 20 and filtered as
 * all, today or mine. Habit details arrive in the launching intent and are read before the header
 * is bound and the first list load runs. Likes, comments, replies, deletions and visibility
 * changes each go through a command executor with the current user id, and each successful one
 * reloads the list from page 1 rather than patching a row. One bottom comment bar serves both new
 * comments and replies, with its view tags carrying the target from the open action to submit.
 * EventBus events from other screens trigger reloads, sign-state updates and dynamic deletion or
 * visibility changes between onCreate and onDestroy.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.adapter.DynamicsAdapter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdCommentAct;
import com.zendanix.doit.cmd.CmdCommentDelete;
import com.zendanix.doit.cmd.CmdCommentReply;
import com.zendanix.doit.cmd.CmdDynamicDelete;
import com.zendanix.doit.cmd.CmdDynamicLike;
import com.zendanix.doit.cmd.CmdDynamicList;
import com.zendanix.doit.cmd.CmdDynamicSetState;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.event.AuthorityVo;
import com.zendanix.doit.helper.BitmapHelper;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.doit.widget.DynamicsMoreDialog;
import com.zendanix.doit.widget.HabitShareDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.DialogManager;
import com.sm.lib.widget.LoadMoreRecyclerView;
import com.sm.lib.widget.MenuItemDebounceListener;
import com.sm.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态主页
 */

@Route(path = "/dynamics/index")
public class DynamicsActivity extends BaseToolbarActivity {

    /**
     * Pull-to-refresh container; its gesture calls refresh(true), the only path that shows the
     * spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * List widget that raises load-more when scrolled to the end, and is told of failures and the
     * last page through onLoadFailed and setNoMore.
     */
    private LoadMoreRecyclerView recyclerView;

    private DynamicsAdapter dynamicsAdapter;

    /**
     * Kept as a field so the 101 and 115 events can scroll back to the top before reloading.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Backing list shared with dynamicsAdapter, so any change here must be followed by
     * notifyDataSetChanged on the adapter. Page 1 clears it; later pages append to it.
     */
    private List<HeaderFooterAdapter.Item> dynamicsList = new ArrayList<>();

    /**
     * Inflated once in onCreate and handed to the adapter as its header; bindHeader and
     * updateSignState look up their views inside it.
     */
    private View headerView;

    // 习惯id
    private String habitId;

    /**
     * Toolbar title from the intent; when null the app name from getToolbarTitle stays.
     */
    private String title;

    /**
     * Habit motto shown in the header and sent in the share info.
     */
    private String desc;

    /**
     * Habit icon URL loaded into the header's logo view.
     */
    private String url;

    /**
     * Participant count, shown in the header and sent as the share title.
     */
    private int joinNum;

    /**
     * Sign-in count, shown in the header and sent as the share text.
     */
    private int signTimes;

    /**
     * Sign-in period text, inserted into the dynamics_sign_time format.
     */
    private String signTime;

    /**
     * Sign state code read by updateSignState: -1 timed out, 0 disabled, 1 can sign, 2 signed.
     * Only 1 lets the sign tab open the sign screen.
     */
    private int signState;

    /**
     * Intent extra used as the share link in shareDynamics.
     */
    private String params;

    // 根据选项显示对应列表
    private int listType;

    /**
     * Page number of the latest list request, 1-based; refresh resets it to 1 and loadNextPage
     * increments it before each request.
     */
    private int pageIndex;

    /**
     * Sends the comment bar's text as either a reply or a new comment, depending on the bar's
     * button_commit tag.
     */
    private TextView submitButton;

    /**
     * Bottom comment bar; besides showing the input it stores the comment target in its tags
     * between the open action and submit.
     */
    private RelativeLayout commentBar;

    private EditText commentInput;

    /**
     * Full-screen guide shown until the user taps it once.
     */
    private ImageView guideImage;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamics_index;
    }

    /**
     * Default toolbar title; bindHeader replaces it when the intent carries a title.
     */
    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    /**
     * The back arrow finishes the activity.
     */
    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger release is checked. While the comment bar is visible, a release whose y
        // lies above the bar's top closes it and keyboard, and returning true consumes that
        // release so nothing underneath handles it as a click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (commentBar.getVisibility() == View.VISIBLE) {
                float y = commentBar.getY();
                float touchY = event.getY();
                if (touchY < y) {
                    hideCommentBar();
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Order matters here: views and listeners are set up first, then readIntent fills the habit
     * fields that bindHeader and the first list request use, and EventBus registration comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshLayout = findViewById(R.id
                .layout_swipe_refresh);
        recyclerView = findViewById(R.id.rv_dynamics_list);
        commentBar = findViewById(R.id.rl_comment_bar);
        commentInput = findViewById(R.id.et_comment);
        submitButton = findViewById(R.id.tv_submit);
        guideImage = findViewById(R.id.iv_guide);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeResources(R.color.blue);
        // Offsets the spinner's start and end positions by the dimension resources
        // swipe_offset_start and swipe_offset_end.
        refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(R
                        .dimen.swipe_offset_start),
                getResources().getDimensionPixelSize(R.dimen
                        .swipe_offset_end));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        // 设置列表Item
        dynamicsAdapter = new DynamicsAdapter(this, dynamicsList);
        recyclerView.setAdapter(dynamicsAdapter);
        // Each load-more waits 500 ms before loadNextPage runs, so the footer state shows before
        // the request starts.
        recyclerView.setupLoadMore(layoutManager, new LoadMoreRecyclerView
                .OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                ThreadManager.getInstance().postDelayed(new
                        Runnable() {

                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 500L);
            }
        });

        // Inflated with the list as parent only for layout params and not attached, because the
        // adapter places it as the header.
        headerView = LayoutInflater.from(this).inflate(R.layout
                .header_dynamics, recyclerView, false);

        dynamicsAdapter.setHeader(headerView);

        // Long click on a dynamics item consumes the event; positions holding other item types
        // return false so the event is not consumed.
        dynamicsAdapter.setOnItemLongClickListener(new HeaderFooterAdapter
                .OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(int position, HeaderFooterAdapter
                    .Item item) {
                if (dynamicsList != null) {
                    HeaderFooterAdapter.Item listItem = dynamicsList.get(position);
                    if (listItem instanceof DynamicsAdapter.DynamicsItem) {
                        DynamicsAdapter.DynamicsItem dynamicsItem = (DynamicsAdapter
                                .DynamicsItem) listItem;
                        // The more dialog only opens for items where mine is true, which
                        // fillDynamics sets from isSelf == 1. The long click is still consumed for
                        // any other dynamics item.
                        if (dynamicsItem.mine) {
                            DynamicsMoreDialog dialog = new DynamicsMoreDialog
                                    (DynamicsActivity.this, dynamicsItem
                                            .dynamicId);
                            dialog.show();
                        }

                        return true;
                    }
                }

                return false;
            }
        });

        dynamicsAdapter.setOnDynamicsActionListener(new DynamicsAdapter
                .OnDynamicsActionListener() {

            @Override
            public void onLikeClick(View v, int position) {
                // 用户点赞
                if (dynamicsList != null) {
                    HeaderFooterAdapter.Item listItem = dynamicsList.get(position);
                    if (listItem instanceof DynamicsAdapter.DynamicsItem) {
                        DynamicsAdapter
                                .DynamicsItem dynamicsItem = (DynamicsAdapter
                                .DynamicsItem) listItem;
                        // The like icon's tag holds the current state, and the request sends the
                        // opposite: tag 1 sends 0 (unlike), any other value sends 1 (like).
                        int state = (int) v.getTag();
                        if (state == 1) {
                            state = 0;
                        } else {
                            state = 1;
                        }

                        likeDynamic(dynamicsItem.dynamicId, state);
                    }
                }
            }

            @Override
            public void onCommentIconClick(View v, int position) {
                HeaderFooterAdapter.Item listItem = dynamicsList.get(position);
                if (listItem instanceof DynamicsAdapter.DynamicsItem) {
                    DynamicsAdapter.DynamicsItem dynamicsItem = (DynamicsAdapter
                            .DynamicsItem) listItem;

                    // 底部评论栏
                    commentInput.requestFocus();
                    // A new comment uses the plain hint; a reply puts the target user's name in
                    // the hint instead.
                    commentInput.setHint(R.string.dynamics_comment_hint);
                    commentBar.setVisibility(View.VISIBLE);
                    // The comment bar's tags carry the target between the open action and submit.
                    // bored_pass holds the dynamic's id, and button_commit=false marks this as a
                    // top-level comment.
                    commentBar.setTag(R.string.bored_pass, dynamicsItem
                            .dynamicId);
                    commentBar.setTag(R.string.button_commit, false);

                    // 显示软键盘
                    ViewUtils.showKeyboard(commentInput);
                }
            }

            // v is final so the dialog callback can read the comment id from its tag once the user
            // confirms.
            @Override
            public void onCommentLongClick(final View v) {
                DialogManager.getInstance().showConfirmDialog
                        (DynamicsActivity.this,
                                getString(R.string.dynamics_del_comment_confirm),
                                getString(R.string.button_confirm),
                                new DialogManager.DialogActionListener() {

                                    @Override
                                    public void onPositiveClick() {
                                        // The long-pressed comment view carries its comment id
                                        // under the appbar_scrolling_view_behavior tag key.
                                        String commentId = (String) v.getTag
                                                (R.string.appbar_scrolling_view_behavior);

                                        deleteComment(commentId);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // Nothing to do
                                    }
                                });
            }

            // Every reply target value comes from tags on the clicked comment view: the user name
            // for the hint, the dynamic's habit id, the dynamic id and the comment id.
            @Override
            public void onCommentClick(View v) {
                String userName = (String) v.getTag(R.string.button_cancel);
                String dynamicHabitId = (String) v.getTag(R.string.bottom_sheet_behavior);
                String dynamicId = (String) v.getTag(R.string.bored_pass);
                String commentId = (String) v
                        .getTag(R.string.appbar_scrolling_view_behavior);

                // 底部评论栏
                commentInput.requestFocus();
                commentInput.setHint(getString(R.string.dynamics_reply_comment_hint,
                        userName));
                commentBar.setVisibility(View.VISIBLE);
                // true routes submit to submitReply, which reads bored_pass and
                // appbar_scrolling_view_behavior back from these tags.
                commentBar.setTag(R.string.button_commit, true);
                commentBar.setTag(R.string.bored_pass, dynamicId);
                commentBar.setTag(R.string.bottom_sheet_behavior, dynamicHabitId);
                commentBar.setTag(R.string.appbar_scrolling_view_behavior,
                        commentId);

                // 显示软键盘
                ViewUtils.showKeyboard(commentInput);
            }
        });

        // The bar is hidden after either branch, even when nothing was sent because the text was
        // empty.
        submitButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View view) {
                // Both open actions set this flag before showing the bar: true for a reply to a
                // comment, false for a new comment on the dynamic.
                boolean reply = (boolean) commentBar.getTag(R.string.button_commit);
                if (reply) {
                    submitReply();
                } else {
                    submitComment();
                }

                // 隐藏评论栏
                hideCommentBar();
            }
        });

        guideImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                guideImage.setVisibility(View.GONE);

                // Saving false hides the guide on every later launch, because onCreate reads the
                // same key with a default of true.
                PreferenceUtils.putBoolean(getApplicationContext(), "showDynamicsGuide", false);
            }
        });

        // Menu clicks are routed through onMenuItemSelected, which handles only the share item.
        setMenuItemClickListener(new MenuItemDebounceListener() {

            @Override
            public void onSingleClick(MenuItem item) {
                onMenuItemSelected(item.getItemId());
            }
        });

        boolean showGuide = PreferenceUtils.getBoolean(getApplicationContext(), "showDynamicsGuide", true);
        if (showGuide) {
            // The guide bitmap is decoded only when it will actually be shown.
            guideImage.setImageBitmap(BitmapHelper.decodeBitmap(getApplicationContext(), R.drawable.guide_dynamics));
            guideImage.setVisibility(View.VISIBLE);
        }

        readIntent();
        bindHeader();

        // showAll sets listType 1 and loads page 1 without showing the refresh spinner.
        showAll();
        // Registered after the header and first load are set up; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register
                (this);
    }

    /**
     * Used by the submit button and by a release above the bar in dispatchTouchEvent.
     */
    private void hideCommentBar() {
        commentBar.setVisibility(View.GONE);

        ViewUtils.hideKeyboard(commentInput);
    }

    /**
     * Every command here follows this pattern: a null response shows the parse-error toast,
     * onError the network-error toast, onFailure the server-error toast, and a parsed result goes
     * to a matching on...Result method. Arguments are the current user id and the comment id.
     */
    private void deleteComment(String commentId) {
        final CmdExecutor cmd = new CmdCommentDelete();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onDeleteCommentResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), commentId);
    }

    /**
     * A null parsed result is dropped without any toast; a non-success status shows the server's
     * statusMsg, and success reloads from page 1.
     */
    private void onDeleteCommentResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Reads the target set by onCommentClick from the bar's tags; the reply text is whatever the
     * input holds now.
     */
    private void submitReply() {
        String dynamicId = (String) commentBar.getTag(R.string.bored_pass);
        String commentId = (String) commentBar.getTag(R.string
                .appbar_scrolling_view_behavior);
        String comment = commentInput.getText().toString();

        // The input is cleared before validation, so empty text is simply discarded; the text was
        // already copied into comment.
        commentInput.setText("");

        // Nothing is sent for empty text or a missing dynamic id; commentId is passed on without a
        // check.
        if (dynamicId != null && !TextUtils.isEmpty(comment)) {
            replyComment(dynamicId, comment, commentId);
        }
    }

    /**
     * Sends user id, dynamic id, this activity's habitId, the reply text and the target comment
     * id, in that order.
     */
    private void replyComment(String dynamicId, String comment, String commentId) {
        final CmdExecutor cmd = new CmdCommentReply();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onReplyResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), dynamicId, habitId, comment, commentId);
    }

    /**
     * Same handling as the other result methods: null is ignored, success reloads, any other
     * status shows statusMsg.
     */
    private void onReplyResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Reads the dynamic id tagged by onCommentIconClick; no comment id is involved for a top-level
     * comment.
     */
    private void submitComment() {
        String dynamicId = (String) commentBar.getTag(R.string.bored_pass);
        String comment = commentInput.getText().toString();

        commentInput.setText("");

        if (dynamicId != null && !TextUtils.isEmpty(comment)) {
            postComment(dynamicId, comment);
        }
    }

    /**
     * Sends user id, dynamic id, this activity's habitId and the text; unlike replyComment there
     * is no target comment id.
     */
    private void postComment(String dynamicId, String comment) {
        final CmdExecutor cmd = new CmdCommentAct();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onPostCommentResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), dynamicId, habitId, comment);
    }

    private void onPostCommentResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * On success the whole list reloads instead of updating one row.
     */
    private void likeDynamic(String dynamicId, int state) {
        // Arguments are user id, dynamic id and the desired new state computed in onLikeClick (1
        // like, 0 unlike).
        final CmdExecutor cmd = new CmdDynamicLike();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onLikeResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), dynamicId, state);
    }

    /**
     * Null results are ignored; a non-success status shows statusMsg.
     */
    private void onLikeResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Needs readIntent to have run first, since every value drawn here comes from the intent
     * fields.
     */
    private void bindHeader() {
        // 标题
        if (title != null) {
            setToolbarTitle(title);
        }

        if (headerView != null) {
            // 习惯图标
            ImageView avatarImage = headerView.findViewById(R.id.iv_habit_logo);
            // The default habit icon is passed for both fallback drawables, covering a null or
            // failing url.
            ImageLoader.loadImage(getApplicationContext(), url,
                    avatarImage, R.drawable.ic_habit_default_icon,
                    R.drawable.ic_habit_default_icon);

            // 习惯格言
            TextView mottoText = headerView.findViewById(R.id.tv_motto);
            mottoText.setText(desc);

            // 参与人数和签到次数
            TextView countText = headerView.findViewById(R.id.tv_count);
            // joinNum and signTimes fill the two placeholders of dynamics_count; for example 12
            // and 30 give the text with those two numbers in place.
            String countStr = getString(R.string.dynamics_count, joinNum, signTimes);
            // The formatted string is treated as HTML so markup in the resource can style the
            // numbers.
            countText.setText(Html.fromHtml(countStr));

            // 签到的时段
            TextView signText = headerView.findViewById(R.id.tv_time);
            String timeStr = getString(R.string.dynamics_sign_time, signTime);
            signText.setText(Html.fromHtml(timeStr));

            // 签到
            TextView signTab = headerView.findViewById(R.id.tv_sign);
            // Only state 1 navigates, passing habitId to the sign screen; in states -1, 0 and 2
            // the tap does nothing.
            signTab.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // 可以签到
                    if (signState == 1) {
                        ARouter.getInstance().build("/habit/sign")
                                .withString("habitId", habitId)
                                .navigation();
                    }
                }
            });

            // Draws the state from the intent now; the 108 event calls this again after a sign-in.
            updateSignState();

            // 记录
            View recordTab = headerView.findViewById(R.id.tv_record_dynamics);
            // Opens the record screen with startFromDynamicsIndex set, so that screen knows it was
            // started from here.
            recordTab.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ARouter.getInstance().build("/dynamics/record")
                            .withString("habitId", habitId)
                            .withBoolean("startFromDynamicsIndex", true)
                            .navigation();
                }
            });

            // 举报
            View reportTab = headerView.findViewById(R.id.tv_report);
            reportTab.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ARouter.getInstance().build("/dynamics/report")
                            .withString("habitId", habitId)
                            .navigation();
                }
            });

            // 筛选切换
            RadioGroup tabGroup = headerView.findViewById(R.id.rg_type);
            // Each tab change sets listType and reloads from page 1; an id matching none of the
            // three cases changes nothing.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_all:
                            showAll();
                            break;
                        case R.id.rb_today:
                            showToday();
                            break;
                        case R.id.rb_mine:
                            showMine();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Icon and label are chosen per state; for a code outside -1..2 no case matches and the tab
     * keeps its previous look.
     */
    private void updateSignState() {
        TextView signTab = headerView.findViewById(R.id.tv_sign);
        // 签到状态
        switch (signState) {
            // Timed out and disabled share the failure icon and differ only in label.
            case -1:// 已超时
                signTab.setCompoundDrawablesWithIntrinsicBounds
                        (null, getResources().getDrawable(R.drawable.ic_rocket_fail),
                                null, null);
                signTab.setText(R.string.sign_state_timeout);
                break;
            case 0:// 禁用
                signTab.setCompoundDrawablesWithIntrinsicBounds
                        (null, getResources().getDrawable(R.drawable.ic_rocket_fail),
                                null, null);
                signTab.setText(R.string.sign_state_disable);
                break;
            case 1:// 可以签到
                signTab.setCompoundDrawablesWithIntrinsicBounds
                        (null, getResources().getDrawable(R.drawable.ic_rocket_ok),
                                null, null);
                // The can-sign state shows only the icon, with the label cleared.
                signTab.setText("");
                break;
            case 2:// 已签到
                signTab.setCompoundDrawablesWithIntrinsicBounds
                        (null, getResources().getDrawable(R.drawable.ic_rocket_succ),
                                null, null);
                signTab.setText(R.string.sign_state_success);
                break;
        }
    }

    /**
     * Missing extras leave string fields null and int fields 0, so a missing signState shows as
     * disabled and the sign tab does nothing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            habitId = intent.getStringExtra("habitId");
            title = intent.getStringExtra("title");
            desc = intent.getStringExtra("desc");
            url = intent.getStringExtra("url");
            joinNum = intent.getIntExtra("joinNum", 0);
            signTimes = intent.getIntExtra("signTimes", 0);
            signTime = intent.getStringExtra("time");
            signState = intent.getIntExtra("signState", 0);
            params = intent.getStringExtra("params");
        }
    }

    /**
     * Inflates the menu that holds the share item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dynamics_menu, menu);

        return true;
    }

    /**
     * Only menu_share is handled; other ids fall through.
     */
    private void onMenuItemSelected(int itemId) {
        switch (itemId) {
            // 分享
            case R.id.menu_share:
                shareDynamics();
                break;
        }
    }

    /**
     * Builds the share info from the intent values and opens the share dialog.
     */
    private void shareDynamics() {
        ShareInfo shareInfo = new ShareInfo();

        // The head icon is set only while a user is logged in; otherwise it stays unset.
        if (LoginManager.getCurrentUser() != null) {
            shareInfo.headIconUrl = LoginManager.getCurrentUser().iconUrl;
        }
        // 习惯标题
        shareInfo.habitTitle = title;
        // 习惯格言
        shareInfo.habitDesc = desc;
        // 参与人数
        shareInfo.shareTitle = String.valueOf(joinNum);
        // 签到次数
        shareInfo.shareText = String.valueOf(signTimes);
        // The params extra serves as the share link.
        shareInfo.shareUrl = params;

        HabitShareDialog dialog = new HabitShareDialog(this, shareInfo);
        dialog.show();
    }

    /**
     * Delivered on the main thread so views can be updated directly; sticky is false, so events
     * posted before registration are not received.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final TaggedValue event) {
        // 101 and 115 scroll to the top and reload. 108 marks the habit as signed. 111 asks before
        // deleting the dynamic whose id is in extra. 112 expects an AuthorityVo in extra.
        switch (event.value) {
            case 101:
                // Jumping to position 0 with offset 0 puts the header back at the top before the
                // list is reloaded.
                layoutManager.scrollToPositionWithOffset(0, 0);
                reload();
                break;
            case 108:// 签到
                // Marking the habit signed also stops the sign tab from opening the sign screen,
                // since it only navigates in state 1.
                signState = 2;
                updateSignState();
                break;
            case 111:// 删除动态
                // A null extra is ignored; otherwise the user must confirm before the delete
                // request is sent.
                if (event.extra != null) {
                    // 弹出确认对话框
                    DialogManager.getInstance().showConfirmDialog(DynamicsActivity.this,
                            getString(R.string.dialog_del_dynamics),
                            getString(R.string.button_confirm), new DialogManager.DialogActionListener() {
                                @Override
                                public void onPositiveClick() {
                                    deleteDynamic((String) event.extra);
                                }

                                @Override
                                public void onNegativeClick() {
                                    // Nothing to do
                                }
                            });
                }
                break;
            case 112:// 设置动态状态
                if (event.extra != null) {
                    // extra must be an AuthorityVo here, or the cast throws.
                    AuthorityVo vo = (AuthorityVo) event.extra;
                    setDynamicState(vo.targetId, vo.visibility);
                }
                break;
            case 115:// 刷新
                layoutManager.scrollToPositionWithOffset(0, 0);
                reload();
                break;
        }
    }

    /**
     * Sends user id, dynamic id and the visibility value from the AuthorityVo as the new state.
     */
    private void setDynamicState(String dynamicId, final int state) {
        final CmdExecutor cmd = new CmdDynamicSetState();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onSetStateResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), dynamicId, state);
    }

    /**
     * Success shows a confirmation toast before reloading; null results are ignored and other
     * statuses show statusMsg.
     */
    private void onSetStateResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_dynamics_state_update_success));

                // 刷新
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Sends user id and dynamic id; triggered only after the 111 event's confirm dialog.
     */
    private void deleteDynamic(String dynamicId) {
        final CmdExecutor cmd = new CmdDynamicDelete();
        cmd.execute(new RequestListeners.Listener() {

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) cmd
                            .parseResult(response);

                    onDeleteResult(results);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), dynamicId);
    }

    /**
     * Success shows a deletion toast and reloads from page 1; other statuses show the server
     * message.
     */
    private void onDeleteResult(BaseCmd.ResponseStatus results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_dynamics_del_success));

                // 刷新界面
                reload();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Unregistering pairs with the register call at the end of onCreate, so no events reach this
     * activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * listType 1, 2 and 3 (all, today, mine) are sent as the last argument of the list request.
     */
    private void showAll() {
        listType = 1;
        reload();
    }

    private void showToday() {
        listType = 2;
        reload();
    }

    private void showMine() {
        listType = 3;
        reload();
    }

    /**
     * Same as a pull-to-refresh but without showing the spinner.
     */
    private void reload() {
        refresh(false);
    }

    private void refresh(final boolean showRefresh) {
        // Reset before requestDynamics, which reads pageIndex when building the request.
        pageIndex = 1;

        if (showRefresh) {
            refreshLayout.setRefreshing(true);
        }
        // Load-more is turned back on so paging can start over after an earlier last page.
        recyclerView.setLoadMoreEnabled(true);

        requestDynamics(true);
    }

    /**
     * If this page fails, pageIndex is rolled back, so a retry requests the same page.
     */
    private void loadNextPage() {
        // Incremented before the request because requestDynamics sends the current value; from
        // page 2 this asks for page 3.
        pageIndex++;

        requestDynamics(false);
    }

    /**
     * The flag is true for every page-1 request from refresh, spinner shown or not, and false for
     * load-more; it decides spinner hiding, pageIndex rollback and whether onListResult replaces
     * or appends.
     */
    private void requestDynamics(final boolean showRefresh) {
        // Arguments are user id, page number, a page size of 20, habitId and listType.
        final CmdExecutor executor = new CmdDynamicList();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                // The spinner is hidden before parsing, so it stops even when the response is
                // null.
                if (showRefresh) {
                    hideRefreshing();
                }

                if (response != null) {
                    CmdDynamicList.Results results = (CmdDynamicList
                            .Results) executor.parseResult(response);

                    onListResult(results, showRefresh);

                } else {
                    ToastUtils.showToast
                            (getApplicationContext(), R.string
                                    .toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                if (showRefresh) {
                    hideRefreshing();
                } else {
                    // A failed later page steps pageIndex back: page 3 failing returns it to 2, so
                    // the next load-more asks for 3 again.
                    pageIndex--;
                }

                // Tells the list widget the load failed, for page 1 and later pages alike.
                recyclerView.onLoadFailed();

                ToastUtils.showToast(getApplicationContext(), R
                        .string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                if (showRefresh) {
                    hideRefreshing();
                } else {
                    pageIndex--;
                }

                recyclerView.onLoadFailed();

                ToastUtils.showToast(getApplicationContext(), R
                        .string.toast_server_error);
            }
        }, LoginManager.getUserId(), pageIndex, 20, habitId, listType);
    }

    /**
     * firstPage is the showRefresh flag from requestDynamics; null results are ignored and
     * non-success statuses show statusMsg.
     */
    private void onListResult(CmdDynamicList.Results results, boolean firstPage) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                if (results.data != null) {
                    // Page 1 replaces the list, even when a load-more has started since, and later
                    // pages append. An ordering issue here is possible: a late page-2 reply
                    // arriving after a refresh would append to the fresh page 1.
                    if (firstPage) {
                        dynamicsList.clear();
                    }
                    fillDynamics(results.data, dynamicsList);
                }

                // The adapter is notified even when data is null, so a page 1 with no data keeps
                // the previous rows.
                dynamicsAdapter.notifyDataSetChanged();

                // Paging stops once the loaded rows reach the server's total: with totalRecord 45,
                // pages give 20, 40, then 45 rows, and the third page sets no-more.
                if (results.data != null && dynamicsList.size() >= results.data
                        .totalRecord) {
                    recyclerView.setNoMore(true);
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Turns each server record into an adapter item and appends it; likes, images and comments
     * each start as an empty list and stay empty when the server sends null.
     */
    private void fillDynamics(CmdDynamicList.Data data,
                              List<HeaderFooterAdapter.Item> dynamicsList) {
        if (data != null && dynamicsList != null) {
            // Null records are skipped, so a page can add fewer rows than it returned.
            for (CmdDynamicList.DynamicInfo item : data.list) {
                if (item == null) {
                    continue;
                }
                DynamicsAdapter.DynamicsItem dynamicsItem = new
                        DynamicsAdapter.DynamicsItem();
                dynamicsItem.habitId = item.habitId;
                // The dynamic's id is what like, comment and the more dialog send.
                dynamicsItem.dynamicId = item.id;
                dynamicsItem.name = item.userInfo.nickname;
                dynamicsItem.content = item.content;
                dynamicsItem.position = item.address;
                dynamicsItem.avatarUrl = item.userInfo.icon;
                // The user's insist value fills the dynamics_persist_day format.
                dynamicsItem.persistDay = getString(R.string.dynamics_persist_day,
                        item.userInfo.insist);
                dynamicsItem.date = item.addTime;
                dynamicsItem.mine = item.isSelf == 1;
                // likeNum arrives as a string and is parsed here; a non-numeric value makes
                // parseInt throw.
                dynamicsItem.likeCount = Integer.parseInt(item.likeNum);
                // 点赞列表
                dynamicsItem.likes = new ArrayList<>();
                if (item.likeUserList != null) {
                    for (CmdDynamicList.LikeUser user : item.likeUserList) {
                        DynamicsAdapter.LikeUser likeUser = new DynamicsAdapter
                                .LikeUser();
                        // Each like user's openId is stored as the userId.
                        likeUser.userId = user.openId;
                        likeUser.userName = user.nickname;
                        dynamicsItem.likes.add(likeUser);
                    }
                }
                // 动态图片
                dynamicsItem.imageUrls = new ArrayList<>();
                if (item.imgList != null) {
                    // Image URLs are copied into the item's own list rather than sharing the
                    // server list.
                    dynamicsItem.imageUrls.addAll(item.imgList);
                }
                // 评论列表
                dynamicsItem.comments = new ArrayList<>();
                if (item.comment != null) {
                    for (CmdDynamicList.Comment comment : item.comment) {
                        DynamicsAdapter.CommentItem commentItem = new
                                DynamicsAdapter.CommentItem();
                        commentItem.id = comment.id;
                        commentItem.userName = comment.nickname;
                        commentItem.replyName = comment.replyer;
                        commentItem.date = comment.addTime;
                        commentItem.content = comment.content;
                        // Each comment gets its own mine flag from its isSelf value, separate from
                        // the dynamic's.
                        commentItem.mine = comment.isSelf == 1;

                        dynamicsItem.comments.add(commentItem);
                    }
                }
                dynamicsList.add(dynamicsItem);
            }
        }
    }

    /**
     * Called for every page-1 response, whether or not the spinner was turned on.
     */
    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }
}
