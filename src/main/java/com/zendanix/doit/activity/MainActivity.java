/*
 * Home screen that lists the signed-in user's habits in a paged, pull-to-refresh list, with a
 * header showing the user's portrait, motto and the count of habits still to sign. refreshHabits
 * resets page to 1 and loadNextPage raises it. Both go through loadHabits, whose success callback
 * hands the parsed result to showHabits; showHabits rebuilds or extends habitList through
 * fillHabits and keeps habitData as the merged raw pages. Card taps open the sign or dynamics
 * screens, while long and "more" taps open a reminder dialog; the chosen positions are stored in
 * fields for later EventBus events. onEvent reacts to TaggedValue codes, mostly by reloading, and
 * quitting a habit posts 103, which this class also handles by reloading.
 */
package com.zendanix.doit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zendanix.doit.adapter.IndexHabitCardAdapter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdGetPhone;
import com.zendanix.doit.cmd.CmdUserMyHabit;
import com.zendanix.doit.cmd.CmdUserQuitHabit;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.BitmapHelper;
import com.zendanix.doit.helper.HabitIconCache;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.helper.VersionUpdater;
import com.zendanix.doit.widget.HabitRemindDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.DialogManager;
import com.sm.lib.widget.LoadMoreRecyclerView;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.MenuItemDebounceListener;
import com.sm.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
@Route(path = "/habit/index")
public class MainActivity extends BaseToolbarActivity {
    /**
     * Page number sent to the server, set to 1 by every refresh and raised by loadNextPage before
     * its request.
     */
    private int page;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
     * first press.
     */
    private long lastBackPressTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreRecyclerView recyclerView;
    /**
     * Items shown in the list, handed to the adapter at creation. showHabits then changes this
     * same list object in place and calls notifyDataSetChanged; a refresh clears it and a
     * load-more appends to it.
     */
    private List<HeaderFooterAdapter.Item> habitList = new ArrayList<>();
    private IndexHabitCardAdapter habitAdapter;
    private ImageView headImage;
    private TextView toSignCountView;
    private ImageView guideImage;
    private ImageView toTopButton;
    private TextView mottoView;
    private LinearLayoutManager layoutManager;
    /**
     * Position of the last card tapped, kept so that a TaggedValue 116 event can reopen that
     * card's dynamics screen.
     */
    private int currentPosition;
    private RelativeLayout emptyLayout;
    /**
     * Raw server data for every page loaded since the last refresh. A refresh replaces it and a
     * load-more appends its cards to list. openHabitDynamics and event 102 read cards from it by
     * position.
     */
    private CmdUserMyHabit.Data habitData;
    /**
     * Position of the card whose reminder dialog was opened last, by a long click or a "more"
     * click; event 102 reads that card's days from habitData.
     */
    private int clickedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        recyclerView = findViewById(R.id.rv_habit_list);
        guideImage = findViewById(R.id.iv_guide);
        toTopButton = findViewById(R.id.iv_to_top);
        emptyLayout = findViewById(R.id.rl_empty_flag);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //设置下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
        // Start and end offsets of the refresh indicator come from dimension resources; false
        // turns off the indicator's grow-in scaling.
        swipeRefreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(
                R.dimen.swipe_offset_start), getResources().getDimensionPixelSize(
                R.dimen.swipe_offset_end));

        // Pull-to-refresh uses refreshHabits, the same path as the first load and most events.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHabits();
            }
        });

        habitAdapter = new IndexHabitCardAdapter(this, habitList);

        recyclerView.setAdapter(habitAdapter);

        // Each load-more trigger requests the next page after a 500 ms delay posted through
        // ThreadManager.
        recyclerView.setupLoadMore(layoutManager, new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                ThreadManager.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 500);
            }
        });

        //添加header
        View headerView = LayoutInflater.from(this).inflate(R.layout.index_header, recyclerView, false);
        // The header views are kept in fields so that showUserInfo and showHabits can update them
        // after creation.
        headImage = headerView.findViewById(R.id.iv_user_head_portrait);
        toSignCountView = headerView.findViewById(R.id.tv_to_sign_count);
        mottoView = headerView.findViewById(R.id.tv_motto);
        // This select button and the matching one wired in showEmptyState both route to
        // "/habit/select".
        headerView.findViewById(R.id.iv_select_habit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ARouter.getInstance().build("/habit/select").navigation();
            }
        });
        habitAdapter.setHeader(headerView);

        // Plain item clicks open the dynamics screen. Entries that are not IndexHabitItem, such as
        // the header, are ignored.
        habitAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HeaderFooterAdapter.Item item) {
                if (item instanceof IndexHabitCardAdapter.IndexHabitItem) {
                    IndexHabitCardAdapter.IndexHabitItem indexHabitItem = (IndexHabitCardAdapter.IndexHabitItem) item;
                    openHabitDynamics(indexHabitItem, position);
                }
            }
        });

        // The long press returns true whenever habitList is non-null, even if the entry is not a
        // habit card, so the press counts as handled. It returns false only when habitList is
        // null.
        habitAdapter.setOnItemLongClickListener(new HeaderFooterAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position, HeaderFooterAdapter.Item item) {
                if (habitList != null) {
                    HeaderFooterAdapter.Item entry = habitList.get(position);
                    if (entry instanceof IndexHabitCardAdapter.IndexHabitItem) {
                        IndexHabitCardAdapter.IndexHabitItem habitItem = (IndexHabitCardAdapter.IndexHabitItem) entry;
                        // The third argument is true only for an active type-2 reminder. For
                        // example, remindState "1" with remindType "2" gives true, while
                        // remindState "1" with remindType "1" gives false.
                        HabitRemindDialog dialog =
                                new HabitRemindDialog(MainActivity.this, habitItem.habitId, habitItem.remindTime, "1".equals(habitItem.remindState) && "2".equals(habitItem.remindType), habitItem.editable == 1);
                        dialog.show();
                        // The position is stored after the dialog is shown, so a later event 102
                        // can look up this card's days.
                        clickedPosition = position;
                    }
                    return true;
                }
                return false;
            }
        });

        // Card taps and "more" taps arrive through the adapter's own listener interface, which
        // passes only the position.
        habitAdapter.setOnItemClickListener(new IndexHabitCardAdapter.OnIndexHabitClickListener() {
            @Override
            public void onItemClick(int position) {
                // currentPosition is stored before the signState check, so event 116 can reopen
                // this card whatever its sign state.
                currentPosition = position;
                if (habitList != null) {
                    IndexHabitCardAdapter.IndexHabitItem entry = (IndexHabitCardAdapter.IndexHabitItem) habitList.get(position);
                    // Only signState 1 opens the sign screen.
                    if (entry != null && entry.signState == 1) {
                        ARouter.getInstance().build("/habit/sign")
                                .withString("habitId", entry.habitId)
                                .navigation();
                    }
                }
            }

            @Override
            public void onMoreClick(int position) {
                // Opens the same reminder dialog as the long press, built from the same fields.
                if (habitList != null) {
                    HeaderFooterAdapter.Item entry = habitList.get(position);
                    if (entry instanceof IndexHabitCardAdapter.IndexHabitItem) {
                        IndexHabitCardAdapter.IndexHabitItem habitItem = (IndexHabitCardAdapter.IndexHabitItem) entry;
                        HabitRemindDialog dialog =
                                new HabitRemindDialog(MainActivity.this, habitItem.habitId, habitItem.remindTime, "1".equals(habitItem.remindState) && "2".equals(habitItem.remindType), habitItem.editable == 1);
                        dialog.show();
                        clickedPosition = position;
                    }
                }
            }
        });

        // Tapping the guide hides it and stores false under "showIndexGuide", so later launches
        // skip decoding the guide bitmap.
        guideImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                guideImage.setVisibility(View.GONE);
                PreferenceUtils.putBoolean(getApplicationContext(), "showIndexGuide", false);
            }
        });

        // Menu clicks pass through a debouncing listener before reaching handleMenuItem.
        setMenuItemClickListener(new MenuItemDebounceListener() {
            @Override
            public void onSingleClick(MenuItem item) {
                handleMenuItem(item.getItemId());
            }
        });

        // Visibility of the to-top button is recalculated only when scrolling settles.
        // canScrollVertically(-1) is true when the list is away from its top, so the button shows
        // only then.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        toTopButton.setVisibility(View.VISIBLE);
                    } else {
                        toTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Position 0 holds the header, so this scrolls back to the very top.
        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        //第一次启动，显示导航图
        boolean showGuide = PreferenceUtils.getBoolean(getApplicationContext(),
                "showIndexGuide", true);
        // The preference defaults to true, so the guide is decoded and shown on every launch until
        // the guide has been tapped once.
        if (showGuide) {
            Bitmap bitmap = BitmapHelper.decodeBitmap(getApplicationContext(), R.drawable.guide_index);
            guideImage.setImageBitmap(bitmap);
            guideImage.setVisibility(View.VISIBLE);
        }

        //显示用户信息
        showUserInfo(headImage, mottoView);

        // The phone lookup runs before the first habit load; the two requests do not wait for each
        // other.
        updatePhone();

        refreshHabits();

        // Habit icons are downloaded with the application context, so the request does not hold a
        // reference to this activity.
        HabitIconCache.downloadHabitIcons(getApplicationContext());

        // An update check runs each time this screen is created.
        VersionUpdater updater = new VersionUpdater(this, false);
        updater.checkUpdate();
        // Registration comes before the two posts below, so this activity also receives them.
        // onEvent has no branch for 100 or 118, so here they change nothing.
        EventBus.getDefault().register(this);

        EventBus.getDefault().post(new TaggedValue(100));

        EventBus.getDefault().post(new TaggedValue(118));
    }

    /**
     * Only runs when a user is logged in. It passes "13", the account id and the session id to
     * CmdGetPhone, and each callback path dismisses the shared LoadingDialog instance.
     */
    private void updatePhone() {
        final UserVo userVo = LoginManager.getCurrentUser();
        if (userVo != null) {
            final CmdExecutor executor = new CmdGetPhone();
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String responseInfo) {
                    if (responseInfo != null) {
                        // A non-success status or null data leaves the stored user unchanged and
                        // shows no message. On success the phone is written into the same UserVo,
                        // which is then saved again through LoginManager.
                        CmdGetPhone.Results results = (CmdGetPhone.Results) executor.parseResult(responseInfo);
                        if (results.statusCode == BaseCmd.successCode) {
                            if (results.data != null) {
                                userVo.mobile = results.data.phone;
                                LoginManager.setCurrentUser(userVo);
                            }
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    }
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                    LoadingDialog.getInstance().dismiss();
                }
            }, "13", userVo.accountId, userVo.sessionId);
        }
    }

    /**
     * Passes the list item's display fields as separate extras and the raw server card as JSON;
     * used by both item clicks and event 116.
     */
    private void openHabitDynamics(IndexHabitCardAdapter.IndexHabitItem habitItem, int position) {
        // Indexes habitData.list by the adapter position, so this assumes each card in habitList
        // sits at the same index as its source entry in the loaded pages; fillHabits skips
        // null cards, so after a skip the positions can differ or run past the list.
        CmdUserMyHabit.HabitCard habitCard = habitData.list.get(position);
        // The whole card is serialized to JSON and passed as "params", so the next screen gets
        // every field of the card, including ones not copied into the other extras.
        String cardJson = new Gson().toJson(habitCard);
        ARouter.getInstance().build("/dynamics/index")
                .withString("habitId", habitItem.habitId)
                .withString("title", habitItem.title)
                .withString("url", habitItem.logoUrl)
                .withString("desc", habitItem.content)
                .withInt("joinNum", habitItem.joinNum)
                .withInt("signTimes", habitItem.signTimes)
                .withString("time", habitItem.signTime)
                .withInt("signState", habitItem.signState)
                .withString("params", cardJson)
                .navigation();
    }

    /**
     * Fills a portrait and motto pair of views from the current user; it serves both the list
     * header and the empty layout. The default head drawable is both the placeholder and the error
     * image, an empty or null signature falls back to user_default_motto, and with no user the
     * views are left as they were.
     */
    private void showUserInfo(ImageView headImage, TextView mottoView) {
        final UserVo vo = LoginManager.getCurrentUser();
        if (vo != null) {
            ImageLoader.loadImage(getApplicationContext(), vo.iconUrl,
                    headImage, R.drawable.ic_default_head, R.drawable.ic_default_head);
            if (TextUtils.isEmpty(vo.signature)) {
                mottoView.setText(R.string.user_default_motto);
            } else {
                mottoView.setText(vo.signature);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.index_menu, menu);
        return true;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Only menu_setting is handled; any other item id is ignored.
     */
    private void handleMenuItem(int itemId) {
        if (itemId == R.id.menu_setting) {
            ARouter.getInstance().build("/habit/setting").navigation();
        }
    }

    /**
     * Events are delivered on the main thread, so every branch can touch views directly.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(final TaggedValue event) {
        // Value 101 jumps to the first item with no offset before reloading, so the reloaded list
        // starts at the top.
        if (event.value == 101) {
            layoutManager.scrollToPositionWithOffset(0, 0);
            refreshHabits();
        } else if (event.value == 102) {
            // For value 102, the card's days string is inserted at character offset 5 of the
            // template when the card is available. For example, a template "abcdefgh" with days
            // "12" becomes "abcde12fgh".
            String content = getString(R.string.dialog_exit_habit);
            if (habitData != null) {
                if (habitData.list != null) {
                    if (habitData.list.get(clickedPosition) != null) {
                        String day = habitData.list.get(clickedPosition).days;
                        StringBuilder builder = new StringBuilder(content);
                        content = builder.insert(5, day).toString();
                    }
                }
            }
            // The confirm dialog appears only when extra is non-null. Confirming casts extra to
            // String and quits that habit id, and cancelling does nothing.
            if (event.extra != null) {
                DialogManager.getInstance().showConfirmDialog(this,
                        content, getString(R.string.button_confirm),
                        new DialogManager.DialogActionListener() {
                            @Override
                            public void onPositiveClick() {
                                quitHabit((String) event.extra);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        } else if (event.value == 105 ||
                event.value == 106 ||
                event.value == 103) {
            // Value 103 is also what handleQuitResult posts after a successful quit, so a quit
            // ends in a reload.
            refreshHabits();
        } else if (event.value == 108) {
            refreshHabits();
        } else if (event.value == 109) {
            refreshHabits();
        } else if (event.value == 110) {
            // Value 110 refreshes only the header views; the empty layout's portrait and motto are
            // updated only when showEmptyState runs.
            showUserInfo(headImage, mottoView);
        } else if (event.value == 114) {
            finish();
        } else if (event.value == 117) {
            refreshHabits();
        } else if (event.value == 116) {
            // Value 116 is bounds-checked against habitList before reopening the stored card.
            if (habitList != null && currentPosition >= 0 && currentPosition < habitList.size()) {
                HeaderFooterAdapter.Item entry = habitList.get(currentPosition);
                if (entry instanceof IndexHabitCardAdapter.IndexHabitItem) {
                    IndexHabitCardAdapter.IndexHabitItem habitItem = (IndexHabitCardAdapter.IndexHabitItem) entry;
                    openHabitDynamics(habitItem, currentPosition);
                }
            }
        }
    }

    /**
     * Sends the user id and the habit id, with no loading dialog shown. A non-null response is
     * parsed and handed to handleQuitResult.
     */
    private void quitHabit(String habitId) {
        final CmdExecutor executor = new CmdUserQuitHabit();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String responseInfo) {
                if (responseInfo != null) {
                    BaseCmd.ResponseStatus status = (BaseCmd.ResponseStatus) executor.parseResult(responseInfo);
                    handleQuitResult(status);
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
        }, LoginManager.getUserId(), habitId);
    }

    /**
     * A null status is ignored. Success shows a toast and then posts 103, which onEvent turns into
     * refreshHabits; any other status shows the server's message.
     */
    private void handleQuitResult(BaseCmd.ResponseStatus status) {
        if (status != null) {
            if (status.statusCode == BaseCmd.successCode) {
                ToastUtils.showToast(getApplicationContext(),
                        getString(R.string.toast_habit_del_success));
                EventBus.getDefault().post(new TaggedValue(103));
            } else {
                ToastUtils.showToast(getApplicationContext(), status.statusMsg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, pairing with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets to page 1, shows the spinner and turns load-more back on before the request goes out.
     */
    private void refreshHabits() {
        page = 1;
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadMoreEnabled(true);
        loadHabits(true);
    }

    private void loadNextPage() {
        // A failed page rolls page back, so the next load-more asks for the same page.
        page++;
        loadHabits(false);
    }

    /**
     * Requests page `page` with 20 items per page for the current user. The refresh flag decides
     * whether the spinner stops and whether a failure rolls the page back.
     */
    private void loadHabits(final boolean refresh) {
        final CmdExecutor cmd = new CmdUserMyHabit();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String responseInfo) {
                // The spinner stops before parsing, so it also stops on a null response or an
                // error status.
                if (refresh) {
                    stopRefreshing();
                }
                if (responseInfo != null) {
                    CmdUserMyHabit.Results results = (CmdUserMyHabit.Results) cmd.parseResult(responseInfo);
                    showHabits(results, refresh);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception e) {
                if (refresh) {
                    stopRefreshing();
                } else {
                    page--;
                }
                // onLoadFailed is called for both refresh and load-more failures.
                recyclerView.onLoadFailed();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception e) {
                if (refresh) {
                    stopRefreshing();
                } else {
                    page--;
                }
                recyclerView.onLoadFailed();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), page, 20);
    }

    /**
     * A null result does nothing. A non-success status shows only its message, and the list and
     * habitData are left unchanged.
     */
    private void showHabits(CmdUserMyHabit.Results results, boolean refresh) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                if (results.data != null) {
                    // The list is cleared only on refresh, even when a load-more has started
                    // since, and later pages are appended; when data is null the old items stay.
                    if (refresh) {
                        habitList.clear();
                    }
                    // habitData == null covers a load-more that arrives before any page has loaded
                    // successfully; in that case the page replaces habitData instead of being
                    // appended.
                    if (refresh || habitData == null) {
                        habitData = results.data;
                    } else {
                        habitData.list.addAll(results.data.list); // 保留全部已加载的习惯
                    }
                    fillHabits(results.data, habitList);
                }
                // The adapter is notified even when data is null, after the list has been changed
                // above.
                habitAdapter.notifyDataSetChanged();
                if (results.data != null) {
                    // The count shown comes from the latest page received, whether from a refresh
                    // or a load-more.
                    toSignCountView.setText(getString(R.string.habit_to_sign_count, results.data.toSignCount));
                }
                if (results.data != null) {
                    // An empty result hides the whole swipe layout, so pull-to-refresh is gone
                    // until an event calls refreshHabits.
                    if (habitList.size() == 0) {//习惯列表为空
                        swipeRefreshLayout.setVisibility(View.GONE);
                        showEmptyState();
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        // For example, with totalRecord 45 and pages of 20, the list grows to 20,
                        // 40 and then 45, and the third page sets no-more.
                        if (habitList.size() >= results.data.totalRecord) {
                            recyclerView.setNoMore(true);
                        }
                    }
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    /**
     * Fills the empty layout's own portrait and motto views and sets its select button's listener
     * again on each call.
     */
    private void showEmptyState() {
        ImageView emptyHead = emptyLayout.findViewById(R.id.iv_user_head_portrait);
        TextView emptySignature = emptyLayout.findViewById(R.id.tv_motto);
        showUserInfo(emptyHead, emptySignature);

        emptyLayout.findViewById(R.id.iv_select_habit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ARouter.getInstance().build("/habit/select").navigation();
            }
        });
    }

    /**
     * Appends to habits and never clears it; clearing on refresh is done by showHabits. Null data
     * or a null list returns without change.
     */
    private void fillHabits(CmdUserMyHabit.Data data, List<HeaderFooterAdapter.Item> habits) {
        if (data == null || habits == null) {
            return;
        }

        // Each habit card is turned into a list item; card.habit is read without a null check, so
        // a card with no habit throws NullPointerException.
        for (CmdUserMyHabit.HabitCard card : data.list) {
            if (card == null) {
                continue;
            }
            IndexHabitCardAdapter.IndexHabitItem habitItem = new IndexHabitCardAdapter.IndexHabitItem();
            habitItem.habitId = card.habitId;
            habitItem.title = card.habit.name;
            habitItem.content = card.habit.desc;
            habitItem.logoUrl = card.habit.icon;
            // The two rule times are joined with " - "; for example, 6 and 9 give "6 - 9".
            habitItem.signTime = card.habit.ruleStartTime + " - " + card.habit.ruleEndTime;
            habitItem.remindState = card.remindState;
            habitItem.remindTime = card.remindTime;
            habitItem.remindType = card.remindType;
            habitItem.signDays = card.days;
            // The server's state and singType are reduced to the single signState that decides
            // whether a tap opens the sign screen.
            habitItem.signState = mapSignState(card.state, card.singType);
            habitItem.signTimes = card.habit.signTimes;
            habitItem.joinNum = card.habit.joinNum;
            habitItem.editable = card.habit.editable;

            habits.add(habitItem);
        }
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500 is
        // 1500 ms later and finishes, while one at 12500 would show the toast again and store
        // 12500.
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime < 2000) {
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.sys_press_again_to_exit));
            lastBackPressTime = now;
        }
    }

    /**
     * For example, state 0 with signType 0 gives 0, state 0 with signType 1 gives 1, and state 1
     * gives 2. Every other combination gives -1.
     */
    private int mapSignState(int state, int signType) {
        switch (state) {
            case 0:
                if (signType == 0) {
                    return 0;
                } else if (signType == 1) {
                    return 1;
                }
                // State 0 with any other signType breaks out and returns -1.
                break;
            case 1:
                return 2;
            // State 3 returns -1, the same as any state not listed.
            case 3:
                break;
        }
        return -1;
    }
}
