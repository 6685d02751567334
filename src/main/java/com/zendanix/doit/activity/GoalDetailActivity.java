/*
 * Shows one goal's details. onCreate reads goalId and goalType from the intent, shows a loading
 * dialog and requests the challenge info; ChallengeInfoCallback closes the dialog and passes on
 * the parsed result. A successful result fills the title, remark and finished count, picks the
 * button and progress by goalType, and appends one row per habit whose name opens the habit detail
 * route. A goalType of 2 or 3 also enables a share menu, and the finish button shares directly,
 * using fields set when the goal data arrived.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.meirizuodao.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdChallengeInfo;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.doit.widget.HabitShareDialog;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.MenuItemDebounceListener;
import com.sm.lib.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import com.sm.lib.image.ImageLoader;

public class GoalDetailActivity extends BaseToolbarActivity {

	/**
	 * Set from the intent; shareGoal also sends it as the share link value.
	 */
	private String goalId;
	/**
	 * 1 shows the start button, 2 the retry text and the real progress, 3 the finish button with
	 * progress fixed at 100. Defaults to 2 when the extra is missing.
	 */
	private int goalType;
	private String goalName;
	/**
	 * goalName, keepDay and finishRate are filled by showGoalData and read by shareGoal; before
	 * the data arrives they are null or 0.
	 */
	private String keepDay;
	private int finishRate;

	private LinearLayout habitListLayout;
	TextView finishButton;
	TextView startButton;
	private TextView retryText;
	private TextView remarkText;
	private TextView progressText;
	private TextView finishedText;
	private TextView titleText;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_goal_detail;
	}

	@Override
	protected int getNavigationIconRes() {
		return R.drawable.ic_arrow_back;
	}

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.title_goal_detail);
	}

	@Override
	protected void onNavigationClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = findViewById(R.id.tv_title);
		finishedText = findViewById(R.id.tv_finished);
		remarkText = findViewById(R.id.tv_remark);
		progressText = findViewById(R.id.tv_progress);
		startButton = findViewById(R.id.tv_start);
		retryText = findViewById(R.id.tv_retry);
		finishButton = findViewById(R.id.tv_finish);
		habitListLayout = findViewById(R.id.ll_habit_list);

		finishButton.setOnClickListener(new FinishClickListener(this));
		startButton.setOnClickListener(new StartClickListener(this));

		Intent intent = getIntent();
		if (intent != null) {
			goalId = intent.getStringExtra("goalId");
			goalType = intent.getIntExtra("goalType", 2);
			loadChallengeWithLoading(goalId);
		}

		// goalType is read only when the intent is present; otherwise it stays 0 and no menu is
		// set up. onCreateOptionsMenu repeats the same check to decide whether the menu exists.
		if (goalType == 2 || goalType == 3) {
			setMenuItemClickListener(new MenuClickListener(this));
		}
		MobclickAgent.onEventValue(this.getApplicationContext(), "pages.goal_detail", null, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (goalType == 2 || goalType == 3) {
			getMenuInflater().inflate(R.menu.dynamics_menu, menu);
		}
		return true;
	}

	private void handleMenuClick(int menuItemId) {
		// Only the share item is handled; other ids do nothing.
		switch (menuItemId) {
			case R.id.menu_share:// 分享
				shareGoal();
				break;

			default:
				break;
		}
	}

	/**
	 * 开始加载指定挑战信息
	 */
	private void loadChallengeWithLoading(String goalId) {
		LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading));
		requestChallengeInfo(goalId);
	}

	/**
	 * 请求指定挑战信息
	 */
	private void requestChallengeInfo(String goalId) {
		CmdExecutor cmd = new CmdChallengeInfo();
		cmd.execute(new ChallengeInfoCallback(this, cmd),
				LoginManager.getUserId(), goalId, 1);
	}

	/**
	 * 请求分享结果信息
	 */
	final void requestShareInfo() {
		// Opens the share dialog straight from the data already loaded; no request is sent.
		shareGoal();
	}

	/**
	 * 结束加载
	 */
	final void dismissLoading() {
		LoadingDialog.getInstance().dismiss();
	}

	/**
	 * 分享目标
	 */
	private void shareGoal() {
		UserVo userInfo = LoginManager.getCurrentUser();
		// nickname stays null when no user is logged in.
		String nickname = null;
		if (userInfo != null) {
			nickname = userInfo.nickname;
		}
		ShareInfo info = new ShareInfo();
		info.shareUrl = goalId;
		info.habitTitle = goalName;
		info.nickname = nickname;
		info.shareTitle = String.valueOf(keepDay);
		// A type 3 goal always shares 100 as its rate, matching the fixed progress shown in
		// showGoalData; other types share the loaded finishRate.
		if (goalType == 3) {
			info.shareText = String.valueOf(100);
		} else {
			info.shareText = String.valueOf(finishRate);
		}
		new HabitShareDialog(this, info).show();
	}

	/**
	 * 显示习惯的列表
	 */
	private void showHabitList(List<CmdChallengeInfo.HabitInfo> habitList) {
		// Rows are appended to the container without clearing it; a null list adds nothing.
		if (habitList != null) {
			LayoutInflater inflater = getLayoutInflater();
			int habitCount = habitList.size();
			for (int i = 0; i < habitCount; i++) {
				CmdChallengeInfo.HabitInfo habitInfo = habitList.get(i);
				// With attachToRoot true, inflate returns the container rather than the row, so
				// the new row is fetched as the container's last child.
				inflater.inflate(R.layout.item_goal_habit, habitListLayout, true);
				View habitView = habitListLayout.getChildAt(habitListLayout.getChildCount() - 1);
				ImageView iconImage = habitView.findViewById(R.id.iv_icon);
				ImageView doneImage = habitView.findViewById(R.id.iv_done);
				TextView nameText = habitView.findViewById(R.id.tv_name);
				TextView dayText = habitView.findViewById(R.id.tv_day);
				nameText.setOnClickListener(new HabitClickListener(this, habitInfo));
				ImageLoader.loadImageNoFade(getApplicationContext(),
						habitInfo.icon, iconImage, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
				nameText.setText(habitInfo.name);
				// For type 3 both counts show the total days and the done mark is always visible.
				// Otherwise sign is shown against days, and the row is done only when the sign
				// count as text equals days: 21 and "21" show the mark, while 5 against "21" hides
				// it.
				if (goalType == 3) {
					dayText.setText(getString(R.string.goal_habit_days, habitInfo.days, habitInfo.days));
					doneImage.setVisibility(View.VISIBLE);
				} else {
					dayText.setText(getString(R.string.goal_habit_days, String.valueOf(habitInfo.sign), habitInfo.days));
					boolean done = String.valueOf(habitInfo.sign).equals(habitInfo.days);
					if (done) {
						doneImage.setVisibility(View.VISIBLE);
					} else {
						doneImage.setVisibility(View.GONE);
					}
				}
				// Only the last row hides its divider.
				if (i == habitCount - 1) {
					habitView.findViewById(R.id.v_divider).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 处理挑战信息的请求结果
	 */
	private void onChallengeResult(CmdChallengeInfo.Results results) {
		// A null result comes from a failed or errored request or an unparsable reply, and it
		// shows the parse error toast. A success with null data shows nothing.
		if (results != null) {
			if (results.statusCode == BaseCmd.successCode) {
				CmdChallengeInfo.Data data = results.data;
				if (data != null) {
					showGoalData(data.goalData);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), results.statusMsg);
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
		}
	}

	private void showGoalData(CmdChallengeInfo.GoalData goalData) {
		// Without goal data the page stays empty and the share fields keep their defaults.
		if (goalData == null) {
			return;
		}
		goalName = goalData.name;
		keepDay = goalData.keepDay;
		finishRate = goalData.finishRate;
		titleText.setText(goalName);
		remarkText.setText(goalData.remark);
		int userCount = goalData.finish;
		// The finished-users line appears only for a positive count.
		if (userCount > 0) {
			finishedText.setText(getString(R.string.goal_finished_count, userCount));
			finishedText.setVisibility(View.VISIBLE);
		} else {
			finishedText.setVisibility(View.GONE);
		}
		// Types other than 1, 2 and 3 leave the buttons and progress as the layout set them.
		switch (goalType) {
			case 1:
				startButton.setVisibility(View.VISIBLE);
				retryText.setVisibility(View.GONE);
				finishButton.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				break;

			case 2:
				retryText.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
				finishButton.setVisibility(View.GONE);
				progressText.setText(getString(R.string.goal_progress,
						String.valueOf(goalData.finishRate)));
				progressText.setVisibility(View.VISIBLE);
				break;

			case 3:
				finishButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
				retryText.setVisibility(View.GONE);
				progressText.setText(getString(R.string.goal_progress, "100"));
				progressText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		showHabitList(goalData.habitList);
	}

	/**
	 * 挑战信息请求回调
	 */
	class ChallengeInfoCallback implements RequestListeners.Listener {

		private GoalDetailActivity activity;
		private CmdExecutor cmd;

		public ChallengeInfoCallback(GoalDetailActivity activity, CmdExecutor cmd) {
			this.activity = activity;
			this.cmd = cmd;
		}

		@Override
		public void onFailure(Exception e) {
			// The loading dialog is closed on every outcome before the result is handled.
			activity.dismissLoading();
			activity.onChallengeResult(null);
		}

		@Override
		public void onError(Exception e) {
			activity.dismissLoading();
			activity.onChallengeResult(null);
		}

		@Override
		public void onSuccess(String data) {
			activity.dismissLoading();
			activity.onChallengeResult((CmdChallengeInfo.Results) cmd.parseResult(data));
		}
	}

	/**
	 * 菜单点击
	 */
	class MenuClickListener extends MenuItemDebounceListener {

		private GoalDetailActivity activity;

		public MenuClickListener(GoalDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSingleClick(MenuItem item) {
			activity.handleMenuClick(item.getItemId());
		}
	}

	/**
	 * 完成：分享目标的结果
	 */
	class FinishClickListener implements View.OnClickListener {

		private GoalDetailActivity activity;

		public FinishClickListener(GoalDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.requestShareInfo();
		}
	}

	/**
	 * 开始：关闭详情，回到目标列表
	 */
	class StartClickListener implements View.OnClickListener {

		private GoalDetailActivity activity;

		public StartClickListener(GoalDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * 点击习惯名称打开习惯详情
	 */
	class HabitClickListener implements View.OnClickListener {

		private GoalDetailActivity activity;
		private CmdChallengeInfo.HabitInfo habitInfo;

		public HabitClickListener(GoalDetailActivity activity, CmdChallengeInfo.HabitInfo habitInfo) {
			this.activity = activity;
			this.habitInfo = habitInfo;
		}

		@Override
		public void onClick(View v) {
			// Opens the "/habit/detail" route with this row's habitId as the "habitId" extra.
			ARouter.getInstance().build("/habit/detail")
					.withString("habitId", habitInfo.habitId)
					.navigation();
		}
	}
}
