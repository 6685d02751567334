/*
 * Searches the habit repertory by keyword and shows the matches in a two-column grid. From there a
 * card opens the habit's detail page, or the user joins it after accepting its rule. Pressing
 * Enter calls searchHabit, which shows a loading dialog and waits 800 ms before requestSearch
 * runs. showResults then rebuilds habitItems through convertItems and switches between the grid
 * and the empty icon. habitItems is the adapter's backing list, so it is changed in place and
 * followed by notifyDataSetChanged. A successful join posts TaggedValue 101 on EventBus and closes
 * the screen. The activity stays registered on the bus from onCreate to onDestroy.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.adapter.HabitCardAdapter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertorySearch;
import com.zendanix.doit.cmd.CmdUserAddHabit;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.HabitRuleDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.ClearableEditText;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.GridSpacingDecoration;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索习惯
 */
@Route(path = "/habit/search")
public class SearchHabitActivity extends BaseToolbarActivity {

    private ClearableEditText searchEdit;
    private RecyclerView habitList;
    private ImageView emptyIcon;
    private TextView createHabitView;
    private HabitCardAdapter habitAdapter;
    /**
     * This same instance is handed to HabitCardAdapter. Reassigning the field instead of clearing
     * and refilling it would leave the adapter showing the old list.
     */
    private List<HeaderFooterAdapter.Item> habitItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchEdit = findViewById(R.id.et_search);
        createHabitView = findViewById(R.id.tv_create_habit);
        emptyIcon = findViewById(R.id.iv_empty_info);
        habitList = findViewById(R.id.rv_habit_list);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key-down with a non-null event searches; editor actions that
                // arrive without a KeyEvent do nothing. Returning false leaves the event to
                // default handling.
                if(event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN){
                    searchHabit(Objects.requireNonNull(searchEdit.getText()).toString());
                    ViewUtils.hideKeyboard(searchEdit);
                }
                return false;
            }
        });
        // Passes the current search text as the "habitName" extra, even when it is empty.
        createHabitView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 跳转到创建习惯界面
                ARouter.getInstance().build("/habit/create").withString("habitName", searchEdit.getText().toString()).navigation();
            }
        });
        // The span count 2 matches the column count given to GridSpacingDecoration below, so both
        // must change together.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        habitList.setLayoutManager(manager);
        int spacing = (int) ViewUtils.getDimension(getApplicationContext(), R.dimen.item_margin);
        habitList.addItemDecoration(new GridSpacingDecoration(spacing, 2, true));
        habitAdapter = new HabitCardAdapter(this, habitItems);
        habitList.setAdapter(habitAdapter);
        // A tap on the whole card opens the detail page; the join path uses the separate listener
        // below.
        habitAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HeaderFooterAdapter.Item item) {
                if(item instanceof HabitCardAdapter.HabitItem){
                    HabitCardAdapter.HabitItem habitItem = (HabitCardAdapter.HabitItem) item;
                    ARouter.getInstance().build("/habit/detail").withString("habitId", habitItem.habitId).navigation();
                }
            }
        });
        // This listener gets only a position and indexes habitItems directly.
        habitAdapter.setListener(new HabitCardAdapter.OnHabitClickListener() {
            @Override
            public void onItemClick(int position) {
                HeaderFooterAdapter.Item item = habitItems.get(position);
                if(item instanceof HabitCardAdapter.HabitItem){
                    HabitCardAdapter.HabitItem habitItem = (HabitCardAdapter.HabitItem) item;
                    final HabitRuleDialog dialog = new HabitRuleDialog(SearchHabitActivity.this, habitItem.habitId, habitItem.rule);
                    dialog.setAgreeListener(new HabitRuleDialog.OnAgreeListener() {
                        @Override
                        public void onAgree(String habitId) {
                            // The dialog closes before the request is sent, and joinHabit shows no
                            // loading dialog of its own.
                            dialog.dismiss();
                            joinHabit(habitId);
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread. A TaggedValue of 117 from anywhere on the default bus closes
     * this screen.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedValue event){
        if(event.value == 117){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops holding this activity once it
        // is destroyed.
        super.onDestroy();
        // 解注册事件总线
        EventBus.getDefault().unregister(this);
    }

    /**
     * The loading dialog appears at once, while the request leaves 800 ms later through
     * ThreadManager. The keyword is captured as typed at Enter.
     */
    private void searchHabit(final String keyword){
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_habit_searching));
        // 延迟发出网络请求
        ThreadManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestSearch(keyword);
            }
        }, 800L);
    }

    /**
     * Sends the current user id, then the keyword.
     */
    private void requestSearch(String keyword){
        final CmdExecutor cmd = new CmdRepertorySearch();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                // Each callback dismisses the dialog first, so no outcome leaves it showing.
                dismissLoading();

                if (response != null) {
                    CmdRepertorySearch.Results result = (CmdRepertorySearch.Results) cmd.parseResult(response);
                    showResults(result);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }
            @Override
            public void onError(Exception e) {
                dismissLoading();

                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }
            @Override
            public void onFailure(Exception e) {
                dismissLoading();

                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), keyword);
    }

    private void dismissLoading(){
        LoadingDialog.getInstance().dismiss();
    }

    private void showResults(CmdRepertorySearch.Results result){
        if (result != null) {
            if (result.statusCode == BaseCmd.successCode) {
                // Old results are dropped on any success. If data is null, the list ends up empty
                // but neither visibility switch runs.
                habitItems.clear();

                if(result.data != null){
                    // 取得搜索结果
                    if(result.data.isEmpty()){
                        // 未找到任何习惯，显示空白背景
                        showEmptyState();
                    } else {
                        // 展示搜索到的习惯
                        showList();
                        // Items are appended after clearing; the notify call below redraws the
                        // grid with them.
                        convertItems(result.data, habitItems);
                    }
                }

                // Runs for every success response, including empty and null data.
                habitAdapter.notifyDataSetChanged();
            } else if(result.statusCode == BaseCmd.unsetCode){
                // 展示空白图标
                showEmptyState();
            } else {
                // Reached for statuses other than success and unset. The unset branch above hides
                // the grid without clearing habitItems or notifying the adapter.
                ToastUtils.showToast(getApplicationContext(), result.statusMsg);
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
        }
    }

    private void showList(){
        habitList.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(View.GONE);
    }

    private void showEmptyState(){
        emptyIcon.setVisibility(View.VISIBLE);
        habitList.setVisibility(View.GONE);
    }

    /**
     * Appends rather than replaces, so the caller clears first. Null lists and null entries are
     * skipped. recommended is true only when state equals "2" exactly; "1" or null gives false.
     */
    private void convertItems(List<CmdRepertorySearch.Data> srcItems, List<HeaderFooterAdapter.Item> dstItems){
        if(srcItems == null || dstItems == null){
            return;
        }
        for(CmdRepertorySearch.Data data : srcItems){
            if(data == null){
                continue;
            }
            HabitCardAdapter.HabitItem item = new HabitCardAdapter.HabitItem();
            item.habitId = data.id;
            item.title = data.name;
            item.logoUrl = data.icon;
            item.joinNumText = data.challengesPerson;
            item.rule = data.rule;
            item.joinState = data.joinState;
            item.recommended = "2".equals(data.state);
            dstItems.add(item);
        }
    }

    /**
     * Sends the current user id, then the habit id. Network and server errors only show a toast.
     */
    private void joinHabit(String habitId) {
        final CmdExecutor cmd = new CmdUserAddHabit();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus) cmd.parseResult(response);
                    handleJoinResult(result);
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
     * A null result is ignored without a message. On success, SelectHabitActivity also closes on
     * the posted 101, and then this screen finishes.
     */
    private void handleJoinResult(BaseCmd.ResponseStatus result) {
        if (result != null) {
            if (result.statusCode == BaseCmd.successCode) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_join_success));
                EventBus.getDefault().post(new TaggedValue(101));
                finish();
            } else {
                ToastUtils.showToast(getApplicationContext(), result.statusMsg);
            }
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.search_habit);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_habit;
    }
}
