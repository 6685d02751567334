/*
 * Home tab that lists the current user's habits. A ListView with an empty-state view is bound to
 * habitNames through an ArrayAdapter. Page 1 of up to 20 habits loads through CmdUserMyHabit for
 * LoginManager's user id. The list loads once when the view is created and again on each later
 * refreshUserInfo. Each callback returns early once the fragment is detached, so no toast or list
 * change runs without a context.
 */
package com.zendanix.doit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.ToastUtils;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUserMyHabit;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：我的习惯
 */
public class IndexFragment extends BaseIndexFragment {
    /**
     * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private final List<String> habitNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        ListView listView = view.findViewById(R.id.lv_my_habits);
        listView.setEmptyView(view.findViewById(R.id.tv_my_habits_empty));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, habitNames);
        listView.setAdapter(adapter);
        loadHabits();
        return view;
    }

    @Override
    public void refreshUserInfo(String result) {
        // 用户变了，习惯列表随之刷新
        if (adapter != null) {
            // adapter is null until createContentView runs. A refresh before the view exists
            // therefore does nothing, and the first load happens when the view is created.
            loadHabits();
        }
    }

    private void loadHabits() {
        // Kept in a final local so the callback can parse the reply with the same command that
        // sent the request.
        final CmdExecutor cmd = new CmdUserMyHabit();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String responseInfo) {
                if (!isAdded()) {
                    return;
                }
                // A null reply skips parsing, and parseResult may also return null. Either case
                // shows the parse-error toast.
                CmdUserMyHabit.Results results = responseInfo == null ? null : (CmdUserMyHabit.Results) cmd.parseResult(responseInfo);
                if (results == null) {
                    ToastUtils.showToast(getContext(), R.string.toast_parse_error);
                } else if (results.statusCode == BaseCmd.successCode && results.data != null && results.data.list != null) {
                    // Only a success status with a list replaces the names. Any other status
                    // leaves the list unchanged and shows no toast.
                    habitNames.clear();
                    for (CmdUserMyHabit.HabitCard card : results.data.list) {
                        // A card without its habit shows its habitId instead of a name.
                        habitNames.add(card.habit == null ? card.habitId : card.habit.name);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) {
                if (isAdded()) {
                    ToastUtils.showToast(getContext(), R.string.toast_network_error);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isAdded()) {
                    ToastUtils.showToast(getContext(), R.string.toast_server_error);
                }
            }
        }, LoginManager.getUserId(), 1, 20);
    }
}
