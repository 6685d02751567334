/*
 * Shows a two-column grid of habits, fetched page by page, with the page type supplied by the
 * subclass. Pull-to-refresh and load-more call refresh and loadNextPage, which share pageNumber
 * and both go through requestHabitList. Replies are parsed and merged into habitItems, the list
 * the adapter displays. Tapping a card opens the habit detail route. The adapter's other click
 * shows the rule dialog, and on agreement joinHabit sends the join request and reports the result
 * by toast and EventBus.
 */
package com.zendanix.doit.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.adapter.HabitCardAdapter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertoryHabitList;
import com.zendanix.doit.cmd.CmdUserAddHabit;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.HabitRuleDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.GridSpacingDecoration;
import com.sm.lib.widget.LoadMoreRecyclerView;
import com.sm.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class HabitListFragment extends BaseFragment {

	private LoadMoreRecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private HabitCardAdapter habitAdapter;
	/**
	 * Shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<HeaderFooterAdapter.Item> habitItems = new ArrayList<>();
	/**
	 * One-based page index sent with each request. refresh resets it to 1, and loadNextPage
	 * increments it before requesting.
	 */
	private int pageNumber;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_habit, container, false);
		refreshLayout = view.findViewById(R.id.layout_swipe_refresh);
		recyclerView = view.findViewById(R.id.rv_habit_list);
		// The span count 2 must match the decoration's 2 and the padding step in fillHabitItems,
		// which keeps the last row full.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new GridSpacingDecoration((int) ViewUtils.getDimension(activity, R.dimen.item_margin), 2,
																			true));

		refreshLayout.setColorSchemeResources(R.color.blue);
		refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.swipe_offset_start),
										getResources().getDimensionPixelSize(R.dimen.swipe_offset_end));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		habitAdapter = new HabitCardAdapter(activity, habitItems);
		recyclerView.setAdapter(habitAdapter);
		recyclerView.setupLoadMore(layoutManager, new LoadMoreRecyclerView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});

		habitAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, HeaderFooterAdapter.Item item) {
				if (item instanceof HabitCardAdapter.HabitItem) {
					HabitCardAdapter.HabitItem habitItem = (HabitCardAdapter.HabitItem) item;
					// Item taps open the detail route with the habit id. Hidden padding items also
					// carry a habitId of "0".
					ARouter.getInstance().build("/habit/detail").withString("habitId", habitItem.habitId).navigation();
				}
			}
		});

		// This listener reports only a position. The item is looked up in habitItems, and only
		// real HabitItems open the rule dialog.
		habitAdapter.setListener(new HabitCardAdapter.OnHabitClickListener() {
			@Override
			public void onItemClick(int position) {
				HeaderFooterAdapter.Item item = habitItems.get(position);
				if (item instanceof HabitCardAdapter.HabitItem) {
					final HabitCardAdapter.HabitItem habitItem = (HabitCardAdapter.HabitItem) item;
					// The dialog hands back a habitId in onAgree, and that value is the one passed
					// to joinHabit.
					final HabitRuleDialog dialog = new HabitRuleDialog(activity, habitItem.habitId, habitItem.rule);
					dialog.setAgreeListener(new HabitRuleDialog.OnAgreeListener() {
						@Override
						public void onAgree(String habitId) {
							dialog.dismiss();
							joinHabit(habitId);
						}
					});
					dialog.show();
				}
			}
		});

		// Runs last, so refreshLayout, recyclerView and the adapter all exist before the first
		// reply arrives. Through BaseFragment this happens once per fragment instance, not on each
		// reattach.
		refresh();
		return view;
	}

	private void joinHabit(final String habitId) {
		// The callback calls parseResult on this same executor, which is why it is final and
		// created per request.
		final CmdExecutor executor = new CmdUserAddHabit();
		// After the listener come the command arguments: user id, then habit id.
		executor.execute(new RequestListeners.Listener() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					// The cast assumes CmdUserAddHabit parses to ResponseStatus or a subclass. Any
					// other type throws ClassCastException.
					BaseCmd.ResponseStatus status = (BaseCmd.ResponseStatus) executor.parseResult(result);
					onJoinResult(status);
				} else {
					ToastUtils.showToast(activity, R.string.toast_parse_error);
				}
			}

			@Override
			public void onError(Exception e) {
				ToastUtils.showToast(activity, R.string.toast_network_error);
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtils.showToast(activity, R.string.toast_server_error);
			}
		}, LoginManager.getUserId(), habitId);
	}

	private void onJoinResult(BaseCmd.ResponseStatus status) {
		// A null status gives no feedback at all. The reply may come after the user has left the
		// screen, so the toasts use the activity kept from onAttach.
		if (status != null) {
			if (status.statusCode == BaseCmd.successCode) {
				ToastUtils.showToast(activity, R.string.toast_habit_join_success);
				// Posted on the default EventBus only after a success status, so failed joins
				// raise no event.
				EventBus.getDefault().post(new TaggedValue(101));
			} else {
				ToastUtils.showToast(activity, status.statusMsg);
			}
		}
	}

	private void refresh() {
		pageNumber = 1;
		// The spinner is shown in code as well, so the first refresh from createContentView also
		// displays it, not only a pull.
		refreshLayout.setRefreshing(true);
		// A refresh starts again from page 1, so load-more is enabled again before the request.
		recyclerView.setLoadMoreEnabled(true);
		requestHabitList(true);
	}

	private void loadNextPage() {
		// A failed page load rolls pageNumber back, so the next load-more asks for the same page.
		pageNumber++;
		requestHabitList(false);
	}

	private void requestHabitList(final boolean refreshing) {
		// Both refresh and load-more use this one path. The refreshing flag tells the callbacks
		// whether to stop the spinner, and whether to clear the list or roll pageNumber back.
		final CmdExecutor executor = new CmdRepertoryHabitList();
		// After the listener come user id, pageNumber, a page size of 20 and the page type.
		// pageNumber is read when execute is called, so its value at that moment is what gets
		// sent.
		executor.execute(new RequestListeners.Listener() {
			@Override
			public void onSuccess(String result) {
				// The spinner is stopped before parsing, so it clears even when the body is null.
				if (refreshing) {
					stopRefreshing();
				}
				if (result != null) {
					CmdRepertoryHabitList.Results results = (CmdRepertoryHabitList.Results) executor.parseResult(result);
					onHabitListResult(results, refreshing);
				} else {
					// getContext() is null once the fragment is detached, whereas joinHabit toasts
					// through the activity field.
					ToastUtils.showToast(getContext(), R.string.toast_parse_error);
				}
			}

			@Override
			public void onError(Exception e) {
				if (refreshing) {
					stopRefreshing();
				} else {
					pageNumber--;
				}
				recyclerView.onLoadFailed();
				ToastUtils.showToast(getContext(), R.string.toast_network_error);
			}

			@Override
			public void onFailure(Exception e) {
				if (refreshing) {
					stopRefreshing();
				} else {
					pageNumber--;
				}
				recyclerView.onLoadFailed();
				ToastUtils.showToast(getContext(), R.string.toast_server_error);
			}
		}, LoginManager.getUserId(), pageNumber, 20, getPageType());
	}

	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
	}

	private void onHabitListResult(CmdRepertoryHabitList.Results results, boolean refreshing) {
		if (results != null) {
			// Pages are merged only on a success status.
			if (results.statusCode == BaseCmd.successCode) {
				if (results.data != null) {
					// A refresh result replaces the list, even when a load-more has started since,
					// and any later page appends to it.
					if (refreshing) {
						habitItems.clear();
					}
					fillHabitItems(results.data, habitItems);
				}
				// Runs even when data is null, so a success without data still redraws the
				// unchanged list.
				habitAdapter.notifyDataSetChanged();
				// For example, with totalRecord 45 and 20 per page, page 3 brings 20 + 20 + 5
				// habits plus one padding item, which is 46 entries. So setNoMore is called.
				if (results.data != null && habitItems.size() >= results.data.totalRecord) {
					recyclerView.setNoMore(true);
				}
			} else {
				// A non-success status is only shown as a toast; the list and pageNumber are left
				// as they are.
				ToastUtils.showToast(getContext(), results.statusMsg);
			}
		}
	}

	private void fillHabitItems(CmdRepertoryHabitList.Data data, List<HeaderFooterAdapter.Item> items) {
		// data.list itself must be non-null, since the loop below dereferences it.
		if (data == null || items == null) {
			return;
		}
		List<CmdRepertoryHabitList.HabitInfo> habitInfoList = data.list;
		HabitCardAdapter.HabitItem habitItem;
		for (CmdRepertoryHabitList.HabitInfo habitInfo : habitInfoList) {
			// Null entries in the list are skipped.
			if (habitInfo == null) {
				continue;
			}
			habitItem = new HabitCardAdapter.HabitItem();
			habitItem.habitId = habitInfo.id;
			habitItem.title = habitInfo.name;
			habitItem.logoUrl = habitInfo.icon;
			habitItem.joinNumText = habitInfo.challengesPerson;
			habitItem.rule = habitInfo.rule;
			habitItem.joinState = habitInfo.joinState;
			// Only state 2 marks a card as recommended; any other state leaves it false.
			habitItem.recommended = habitInfo.state == 2;
			items.add(habitItem);
		}
		// 补齐空白项，使两列网格填满最后一行
		int remainder = habitInfoList.size() % 2;
		if (remainder != 0) {
			for (int i = 0; i < 2 - remainder; i++) {
				habitItem = new HabitCardAdapter.HabitItem();
				habitItem.habitId = "0";
				habitItem.hidden = true;
				items.add(habitItem);
			}
		}
	}

	/**
	 * 页面类型
	 */
	protected abstract int getPageType();
}
