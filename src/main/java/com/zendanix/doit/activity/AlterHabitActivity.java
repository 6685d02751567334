package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanix.doit.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.BaseCmd2;
import com.zendanix.doit.cmd.CmdUpdateUserHabit;
import com.zendanix.doit.cmd.CmdUserAlterHabit;
import com.zendanix.doit.cmd.CmdUserDelHabit;
import com.zendanix.doit.cmd.CmdUserHabitInfo;
import com.zendanix.doit.cmd.CmdUserSignRemind;
import com.zendanix.doit.util.UserSession;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.core.common.event.EventMessage;
import lib.core.common.image.ImageLoader;
import lib.core.common.storage.SpUtil;
import lib.core.common.task.TaskScheduler;
import lib.core.common.time.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for editing one habit, identified by the "habitId" intent extra. It loads the habit,
 * fills the form, and on save sends up to three requests whose successes are counted in
 * successCount.
 */
public class AlterHabitActivity extends BaseToolbarActivity {

	String habitId;
	private boolean infoLoaded;
	private boolean editable;

	/**
	 * Reset to 0 before each save and increased by each successful request. When the habit is not
	 * editable, the skipped alter request is counted as a success in advance.
	 */
	int successCount;
	private String iconUrl;
	private ImageView iconView;
	private EditText nameEdit;
	private EditText descEdit;
	private CheckBox foreverCheckBox;
	RelativeLayout timeRangeLayout;
	private CheckBox publicCheckBox;
	TextView checkStateText;
	private RelativeLayout loadingLayout;
	private LinearLayout contentLayout;
	TextView targetText;
	LinearLayout listLayout;
	private CheckBox signDateCheckBox;
	private CheckBox remindCheckBox;
	RelativeLayout signStartLayout;
	RelativeLayout signEndLayout;
	TextView signStartText;
	TextView signEndText;
	TextView hintText;
	private CheckBox mondayCheckBox;
	private CheckBox tuesdayCheckBox;
	private CheckBox wednesdayCheckBox;
	private CheckBox thursdayCheckBox;
	private CheckBox fridayCheckBox;
	private CheckBox saturdayCheckBox;
	private CheckBox sundayCheckBox;
	private TextView remindTimeText;
	private TextView ruleStartText;
	private TextView ruleEndText;
	private TextView saveButton;
	private TextView deleteButton;
	boolean initialized;

	@Override
	protected int getLayoutId() {
		return 2131492892;
	}

	@Override
	protected int getNavigationIcon() {
		return 2131230860;
	}

	@Override
	protected String getToolbarTitle() {
		return getString(2131689656);
	}

	@Override
	protected void onNavigationClick(View v) {
		finish();
	}

	/**
	 * 选择框选项改变监听器
	 */
	CompoundButton.OnCheckedChangeListener weekCheckListener = new WeekCheckListener(this);

	/**
	 * 设置打卡周循环规则
	 */
	private void setSignWeek(String signWeek) {
		// The input is a comma-separated list where 0 is Sunday and 6 is Saturday. Tokens outside
		// 0 to 6 are ignored. Boxes are only ever checked here, never unchecked, so boxes checked
		// earlier stay checked.
		String[] weeks = signWeek.split(",");
		for(String week : weeks) {
			if ("0".equals(week)) {
				sundayCheckBox.setChecked(true);
			} else if ("1".equals(week)) {
				mondayCheckBox.setChecked(true);
			} else if ("2".equals(week)) {
				tuesdayCheckBox.setChecked(true);
			} else if ("3".equals(week)) {
				wednesdayCheckBox.setChecked(true);
			} else if ("4".equals(week)) {
				thursdayCheckBox.setChecked(true);
			} else if ("5".equals(week)) {
				fridayCheckBox.setChecked(true);
			} else if ("6".equals(week)) {
				saturdayCheckBox.setChecked(true);
			}
		}
	}

	/**
	 * 加载习惯信息
	 */
	private void loadHabitInfo(String habitId) {
		BaseCmd2 cmd = new CmdUserHabitInfo();
		cmd.request(new HabitInfoCallback(this, cmd),
				UserSession.getUserId(), habitId);
	}

	/**
	 * 初始化页面的UI组件的事件监听
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		iconView = (ImageView) findViewById(R.id.iv_icon);
		nameEdit = (EditText) findViewById(R.id.et_name);
		descEdit = (EditText) findViewById(R.id.et_desc);
		foreverCheckBox = (CheckBox) findViewById(R.id.cb_forever_open);
		publicCheckBox = (CheckBox) findViewById(R.id.cb_public);
		saveButton = (TextView) findViewById(R.id.tv_save);
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		timeRangeLayout = (RelativeLayout) findViewById(R.id.rl_time_range);
		ruleStartText = (TextView) findViewById(R.id.tv_rule_start_time);
		ruleEndText = (TextView) findViewById(R.id.tv_rule_end_time);
		checkStateText = (TextView) findViewById(R.id.tv_check_status);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		contentLayout = (LinearLayout) findViewById(R.id.ll_body);
		targetText = (TextView) findViewById(R.id.tv_target);
		listLayout = (LinearLayout) findViewById(R.id.ll_list);
		signDateCheckBox = (CheckBox) findViewById(R.id.cb_alter_sign_date);
		remindCheckBox = (CheckBox) findViewById(R.id.cb_alter_remind_time);
		signStartLayout = (RelativeLayout) findViewById(R.id.rl_signstart);
		signEndLayout = (RelativeLayout) findViewById(R.id.rl_signend);
		signStartText = (TextView) findViewById(R.id.tv_signstart);
		signEndText = (TextView) findViewById(R.id.tv_signend);
		remindTimeText = (TextView) findViewById(R.id.tv_remind_time);
		hintText = (TextView) findViewById(R.id.tv_hint);
		mondayCheckBox = (CheckBox) findViewById(R.id.cb_monday);
		tuesdayCheckBox = (CheckBox) findViewById(R.id.cb_tuesday);
		wednesdayCheckBox = (CheckBox) findViewById(R.id.cb_wednesday);
		thursdayCheckBox = (CheckBox) findViewById(R.id.cb_thursday);
		fridayCheckBox = (CheckBox) findViewById(R.id.cb_friday);
		saturdayCheckBox = (CheckBox) findViewById(R.id.cb_saturday);
		sundayCheckBox = (CheckBox) findViewById(R.id.cb_sunday);
		iconView.setOnClickListener(new IconClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));// 保存
		deleteButton.setOnClickListener(new DeleteClickListener(this));// 删除
		foreverCheckBox.setOnCheckedChangeListener(new ForeverCheckListener(this)); // 永久有效
		publicCheckBox.setOnCheckedChangeListener(new PublicCheckListener(this));// 设置为公开
		signDateCheckBox.setOnCheckedChangeListener(new SignDateCheckListener(this)); // 打卡日期
		remindCheckBox.setOnCheckedChangeListener(new RemindCheckListener(this)); // 提醒设置
		// This replaces the PublicCheckListener set above, because a CheckBox holds only one
		// OnCheckedChangeListener. Only PublicStateListener receives changes to the public box.
		publicCheckBox.setOnCheckedChangeListener(new PublicStateListener(this)); // 公开设置
		mondayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		tuesdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		wednesdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		thursdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		fridayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		saturdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		sundayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		targetText.setOnClickListener(new TargetClickListener(this)); // 所属目标
		bindTimePicker(ruleStartText); // 时间选择器
		bindTimePicker(ruleEndText);
		bindTimePicker(remindTimeText);
		bindSignTimePicker(signStartText);
		bindSignTimePicker(signEndText);

		Intent intent = getIntent();
		if (intent != null) {
			habitId = intent.getStringExtra("habitId");
			// If the "habitId" extra is absent, habitId is null and is still sent with the info
			// request.
			startLoading(habitId);
		}
		// The icon picker reports its choice back through EventBus, so registration must last
		// until onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 收到新选择的图标后刷新显示
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
	public void onEvent(EventMessage event) {
		// Event 104 carries the icon URL chosen on the icon screen. The URL is stored so that
		// saveHabit submits the new icon.
		if (event.what == 104) {
			iconUrl = (String) event.data;
			ImageLoader.display(getApplicationContext(), iconUrl, iconView,
					2131230899, 2131230899);
		}
	}

	class IconClickListener implements View.OnClickListener {

		private AlterHabitActivity activity;

		public IconClickListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity,
					AlterHabitIconActivity.class));
		}
	}

	class SaveClickListener implements View.OnClickListener {

		private AlterHabitActivity activity;

		public SaveClickListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.saveHabit(activity.habitId);
		}
	}

	class DeleteClickListener implements View.OnClickListener {

		private AlterHabitActivity activity;

		public DeleteClickListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.deleteHabit(activity.habitId);
		}
	}

	/**
	 * 开始加载
	 */
	private void startLoading(String habitId) {
		LoadingDialog.getInstance().show(this, getString(2131689569));
		loadHabitInfo(habitId);
	}

	/**
	 * 删除习惯
	 */
	private void deleteHabit(String habitId) {
		BaseCmd2 cmd = new CmdUserDelHabit();
		cmd.request(new DeleteHabitCallback(this, cmd),
				UserSession.getUserId(), habitId);
	}

	/**
	 * 填充习惯信息
	 */
	private void fillHabitData(CmdUserHabitInfo.Data data) {
		// iconUrl must already be set, which showHabitData does just before calling this method.
		ImageLoader.display(getApplicationContext(), iconUrl, iconView,
				2131230899, 2131230899);
		nameEdit.setText(data.habit.name);
		descEdit.setText(data.habit.desc);
		// A ruleTypes value of "2" means the habit is valid forever, so the start and end time
		// fields are hidden. saveHabit uses the same mapping: 2 for forever, 3 otherwise.
		if (data.habit.ruleTypes.equals(String.valueOf(2))) {
			foreverCheckBox.setChecked(true);
			timeRangeLayout.setVisibility(View.GONE);
		} else {
			foreverCheckBox.setChecked(false);
			ruleStartText.setText(data.habit.ruleStartTime);
			ruleEndText.setText(data.habit.ruleEndTime);
			timeRangeLayout.setVisibility(View.VISIBLE);
		}
		if (data.habit.publicState == 1) {
			publicCheckBox.setChecked(true);
		} else {
			publicCheckBox.setChecked(false);
		}
		if (data.remindState.equals("1")) {
			remindCheckBox.setChecked(true);
		} else {
			remindCheckBox.setChecked(false);
		}
		remindTimeText.setText(data.remindTime);
		if (data.signDateState.equals("1")) {
			signDateCheckBox.setChecked(true);
		} else {
			signDateCheckBox.setChecked(false);
		}
		// An empty sign start or end time falls back to TimeUtil.defaultTime(), so the picker
		// never shows a blank value.
		String signStart = TextUtils.isEmpty(data.signStart) ?
				TimeUtil.defaultTime() : data.signStart;
		String signEnd = TextUtils.isEmpty(data.signEnd) ?
				TimeUtil.defaultTime() : data.signEnd;
		signStartText.setText(signStart);
		signEndText.setText(signEnd);
		showHabitCheckState(data);

		// For a habit that cannot be edited, the two checkboxes show a fixed text for their state
		// instead of being toggled. Every field that alterHabit would submit is disabled. The sign
		// and remind settings stay editable.
		if (data.habit.editable != 1) {
			editable = false;
			if (publicCheckBox.isChecked()) {
				publicCheckBox.setText(getString(2131689557));
			} else {
				publicCheckBox.setText(getString(2131689551));
			}
			if (foreverCheckBox.isChecked()) {
				foreverCheckBox.setText(getString(2131689557));
			} else {
				foreverCheckBox.setText(getString(2131689551));
			}
			nameEdit.setEnabled(false);
			descEdit.setEnabled(false);
			foreverCheckBox.setEnabled(false);
			publicCheckBox.setEnabled(false);
			ruleStartText.setEnabled(false);
			ruleEndText.setEnabled(false);
		} else {
			editable = true;
		}

		// This runs after the other fields are filled, so the weekday listener sees the form
		// already loaded.
		setSignWeek(data.signWeek);
	}

	/**
	 * 结束加载
	 */
	final void dismissLoading() {
		LoadingDialog.getInstance().dismiss();
	}

	/**
	 * 开始加载
	 */
	final void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	private void bindTimePicker(TextView targetText) {
		targetText.setOnClickListener(new TimePickerListener(this, targetText));
	}

	private void onDeleteHabitResult(BaseCmd.BaseResult result) {
		if (result != null) {
			if (result.statusCode == BaseCmd.STATUS_SUCCESS) {
				successCount += 1;
			} else {
				ToastUtil.show(getApplicationContext(), result.statusMsg);
			}
		}
	}

	private void onAlterHabitResult(BaseCmd.BaseResult result) {
		if (result != null) {
			if (result.statusCode == BaseCmd.STATUS_SUCCESS) {
				ToastUtil.show(getApplicationContext(), getString(2131689848));
				// Event 105 is posted so other screens know the habit changed before this screen
				// closes.
				EventBus.getDefault().post(new EventMessage(105));
				finish();
			} else {
				ToastUtil.show(getApplicationContext(), result.statusMsg);
			}
		}
	}

	private void bindSignTimePicker(TextView signStartText) {
		signStartText.setOnClickListener(new SignTimePickerListener(this, signStartText));
	}

	/**
	 * 修改习惯
	 */
	private void alterHabit(String habitId, String name, String desc, String iconUrl,
							int publicState, int ruleTypes, String ruleStartTime,
							String ruleEndTime) {
		BaseCmd2 habitCmd = new CmdUserAlterHabit();
		habitCmd.request(new AlterHabitCallback(this, habitCmd),
				UserSession.getUserId(), habitId, name, desc, iconUrl, publicState,
				ruleTypes, ruleStartTime, ruleEndTime);
	}

	/**
	 * 显示习惯的打卡状态
	 */
	private void showHabitCheckState(CmdUserHabitInfo.Data data) {
		int state = data.habit.checkState;
		// A checkState of 1 and of 3 each get their own text. Every other value shares the third
		// text.
		if (state == 1) {
			checkStateText.setText(2131689677);
		} else if (state == 3) {
			checkStateText.setText(2131689678);
		} else {
			checkStateText.setText(2131689679);
		}
		checkStateText.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断是否所有的日期都勾选
	 */
	final boolean isAllWeekChecked() {
		return mondayCheckBox.isChecked() && tuesdayCheckBox.isChecked() &&
				wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
				fridayCheckBox.isChecked() && saturdayCheckBox.isChecked() &&
				sundayCheckBox.isChecked();
	}

	private void onSignRemindResult(BaseCmd.BaseResult result) {
		if (result != null) {
			if (result.statusCode == BaseCmd.STATUS_SUCCESS) {
				successCount += 1;
			} else {
				ToastUtil.show(getApplicationContext(), result.statusMsg);
			}
		}
	}

	/**
	 * 加载完成
	 */
	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 构建打卡周循环规则
	 */
	private String buildSignWeek() {
		// Days are written in the order Sunday (0) to Saturday (6). For example, Sunday, Monday
		// and Friday checked give "0,1,5". With no day checked the result is "".
		StringBuilder builder = new StringBuilder();
		if (sundayCheckBox.isChecked()) {
			builder.append("0");
			builder.append(",");
		}
		if (mondayCheckBox.isChecked()) {
			builder.append("1");
			builder.append(",");
		}
		if (tuesdayCheckBox.isChecked()) {
			builder.append("2");
			builder.append(",");
		}
		if (wednesdayCheckBox.isChecked()) {
			builder.append("3");
			builder.append(",");
		}
		if (thursdayCheckBox.isChecked()) {
			builder.append("4");
			builder.append(",");
		}
		if (fridayCheckBox.isChecked()) {
			builder.append("5");
			builder.append(",");
		}
		if (saturdayCheckBox.isChecked()) {
			builder.append("6");
			builder.append(",");
		}
		String str = builder.toString();
		// Removes the comma left after the last day.
		if (str.endsWith(",")) {
			str = builder.deleteCharAt(builder.length() - 1).toString();
		}
		return str;
	}

	private void onHabitInfoResult(CmdUserHabitInfo.Results results) {
		if (results != null) {
			if (results.statusCode == BaseCmd.STATUS_SUCCESS) {
				CmdUserHabitInfo.Data data = results.data;
				if (data != null) {
					// This is set only on a successful response that carries data, so onReload
					// requests again after any failure.
					infoLoaded = true;
					showHabitData(data);
				}
			} else {
				ToastUtil.show(getApplicationContext(), results.statusMsg);
			}
		} else {
			ToastUtil.show(getApplicationContext(), 2131689860);
		}
	}

	/**
	 * 展示习惯数据
	 */
	private void showHabitData(CmdUserHabitInfo.Data data) {
		iconUrl = data.habit.icon;
		fillHabitData(data);
	}

	/**
	 * 更新打卡提醒设置
	 */
	private void updateSignRemind(String habitId, int finalRemindOpen, String remindTime) {
		// The stored "xgToken" is sent with the remind settings. If it was never stored, null is
		// sent.
		String xgToken = SpUtil.getString(getApplicationContext(), "xgToken", null);
		BaseCmd2 remindCmd = new CmdUserSignRemind();
		remindCmd.request(new SignRemindCallback(this, remindCmd),
				UserSession.getUserId(), habitId, finalRemindOpen, remindTime, xgToken);
	}

	private void updateHabit(String habitId, String finalPublicState,
					 int finalRuleTypes, String finalSignStart, String finalSignEnd) {
		BaseCmd2 habitCmd = new CmdUpdateUserHabit();
		habitCmd.request(new UpdateHabitCallback(this, habitCmd), UserSession.getUserId(),
				habitId, finalPublicState, finalRuleTypes, finalSignStart, finalSignEnd);
	}

	/**
	 * 判断数据是否合法
	 */
	private boolean isTimeRangeValid(String ruleStart, String ruleEnd) {
		// The "mm:ss" pattern reads "08:30" as 8 minutes 30 seconds. The start-before-end order
		// still holds for HH:mm strings, but an hour field above 59 fails to parse.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		try {
			Date startDate = format.parse(ruleStart);
			Date endDate = format.parse(ruleEnd);
			// Equal start and end times count as valid. Text that cannot be parsed counts as
			// invalid.
			if (startDate.getTime() <= endDate.getTime()) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 校验输入后提交习惯的修改、打卡日期和提醒设置
	 */
	private void saveHabit(String habitId) {
		String name = nameEdit.getText().toString();
		String desc = descEdit.getText().toString();
		// The name, description and icon are all required, even when the habit is not editable and
		// they will not be sent.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(iconUrl)) {
			ToastUtil.show(getApplicationContext(), getString(2131689837));
		} else {
			boolean isPublic = publicCheckBox.isChecked();// publicCheckBox (选择框)
			// The public state is 1 for public and 3 for not public. The same mapping is used for
			// forever (2) and limited (3), and for the remind switch (1 on, 2 off).
			int publicState = 3;
			if (isPublic) publicState = 1;

			boolean isForever = foreverCheckBox.isChecked();// 永久有效 是否选中
			int ruleTypes = 3;
			if (isForever) ruleTypes = 2;

			//打卡提醒设置
			boolean isRemindOpen = remindCheckBox.isChecked();// 接受打卡提醒
			int remindOpen = 2;
			if (isRemindOpen) remindOpen = 1;// 接受打卡提醒 : YES/NO
			String remindTime = remindTimeText.getText().toString();// 提醒时间

			boolean signTag = signDateCheckBox.isChecked();
			int signDateState = 0;
			if (signTag) signDateState = 1;
			String signStart = signStartText.getText().toString(); // 开始时间
			String signEnd = signEndText.getText().toString();
			String signWeek = buildSignWeek();// 构建打卡周循环规则

			String ruleStart = null;
			String ruleEnd = null;
			// The rule time range is checked only for limited habits. Forever habits send null
			// start and end times.
			if (!isForever) {
				ruleStart = ruleStartText.getText().toString();
				ruleEnd = ruleEndText.getText().toString();
				if (!isTimeRangeValid(ruleStart, ruleEnd)){
					ToastUtil.show(getApplicationContext(), getString(2131689851));
					return;
				}
			}

			successCount = 0;
			if (editable) {
				alterHabit(habitId, name, desc, iconUrl, publicState, ruleTypes, ruleStart, ruleEnd);
			} else {
				successCount += 1;
			}
			// The week string is passed where updateHabit names the public state, and
			// signDateState where it names the rule types.
			updateHabit(habitId, signWeek, signDateState, signStart, signEnd);
			updateSignRemind(habitId, remindOpen, remindTime);

			// The three requests are not chained. The delayed task runs 500 ms later, whether or
			// not all of them have answered.
			TaskScheduler.getInstance().postDelayed(new DelayedRefreshTask(this), 500);
		}
	}

	/**
	 * 习惯信息尚未加载时重新请求，并显示内容
	 */
	@Override
	public void onReload(String originTime) {
		super.onReload(originTime);

		// Content is shown even while the reload is still in flight.
		if (!infoLoaded) {
			loadHabitInfo(habitId);
		}
		showContent();
	}

	private void onUpdateHabitResult(BaseCmd.BaseResult result) {
		if (result != null) {
			if (result.statusCode == BaseCmd.STATUS_SUCCESS) {
				successCount += 1;
			} else {
				ToastUtil.show(getApplicationContext(), result.statusMsg);
			}
		}
	}
}
