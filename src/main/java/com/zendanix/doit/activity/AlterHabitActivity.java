/*
 * Lets the user view and edit one habit. onCreate reads the habit id from the intent, shows a
 * loading dialog and fetches the habit; the reply fills the form and locks the core fields when
 * the server marks the habit not editable. The check box and picker listeners are inner classes
 * holding the activity, and they only toggle visibility or rewrite text. Saving validates the
 * form, then sends up to three requests whose callbacks add to the shared successCount; a task run
 * 500 ms later closes the screen when that count is 3. Results go out as TaggedValue 105 events,
 * and an incoming 104 event replaces the icon.
 */
package com.zendanix.doit.activity;

import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import com.zendanix.meirizuodao.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUpdateUserHabit;
import com.zendanix.doit.cmd.CmdUserAlterHabit;
import com.zendanix.doit.cmd.CmdUserDelHabit;
import com.zendanix.doit.cmd.CmdUserHabitInfo;
import com.zendanix.doit.cmd.CmdUserSignRemind;
import com.zendanix.doit.helper.LoginManager;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.sm.lib.image.ImageLoader;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.vo.TaggedValue;

import lib.core.common.time.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlterHabitActivity extends BaseToolbarActivity {

	/**
	 * Read from the intent extra "habitId" in onCreate and passed to every request; it is null
	 * when the extra is absent.
	 */
	String habitId;
	/**
	 * Set only after a successful info response that carries data; onReload refetches while it is
	 * still false.
	 */
	private boolean infoLoaded;
	/**
	 * Copied from the loaded habit's editable flag and true only for 1. While false, saveHabit
	 * skips the alter request and counts it as done, so a save made before the info arrives never
	 * alters name, description, icon or rules.
	 */
	private boolean editable;

	/**
	 * Successes counted for the current save: reset to 0 in saveHabit, raised by each successful
	 * callback, and read by DelayedRefreshTask, which needs exactly 3.
	 */
	int successCount;
	/**
	 * Icon shown and saved; first taken from the loaded habit, then replaced by each 104 event.
	 * saveHabit refuses to save while it is empty.
	 */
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
		return R.layout.activity_alter_habit;
	}

	@Override
	protected int getNavigationIconRes() {
		return R.drawable.ic_arrow_back;
	}

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.title_alter_habit);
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
		// Codes are 0 for Sunday through 6 for Saturday, the same mapping buildSignWeek writes.
		// Boxes are only checked here, never cleared, and unknown tokens are skipped; for example
		// "1,3,5" checks Monday, Wednesday and Friday. Each change fires weekCheckListener, which
		// updates the hint.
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
		// Sends the logged-in user's id with the habit id; HabitInfoCallback closes the dialog and
		// hands the parsed result to onHabitInfoResult. onReload uses this path without showing
		// the dialog.
		CmdExecutor cmd = new CmdUserHabitInfo();
		cmd.execute(new HabitInfoCallback(this, cmd),
				LoginManager.getUserId(), habitId);
	}

	/**
	 * 初始化页面的UI组件的事件监听
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		iconView = findViewById(R.id.iv_icon);
		nameEdit = findViewById(R.id.et_name);
		descEdit = findViewById(R.id.et_desc);
		foreverCheckBox = findViewById(R.id.cb_forever_open);
		publicCheckBox = findViewById(R.id.cb_public);
		saveButton = findViewById(R.id.tv_save);
		deleteButton = findViewById(R.id.tv_delete);
		timeRangeLayout = findViewById(R.id.rl_time_range);
		ruleStartText = findViewById(R.id.tv_rule_start_time);
		ruleEndText = findViewById(R.id.tv_rule_end_time);
		checkStateText = findViewById(R.id.tv_check_status);
		loadingLayout = findViewById(R.id.rl_loading);
		contentLayout = findViewById(R.id.ll_body);
		targetText = findViewById(R.id.tv_target);
		listLayout = findViewById(R.id.ll_list);
		signDateCheckBox = findViewById(R.id.cb_alter_sign_date);
		remindCheckBox = findViewById(R.id.cb_alter_remind_time);
		signStartLayout = findViewById(R.id.rl_signstart);
		signEndLayout = findViewById(R.id.rl_signend);
		signStartText = findViewById(R.id.tv_signstart);
		signEndText = findViewById(R.id.tv_signend);
		remindTimeText = findViewById(R.id.tv_remind_time);
		hintText = findViewById(R.id.tv_hint);
		mondayCheckBox = findViewById(R.id.cb_monday);
		tuesdayCheckBox = findViewById(R.id.cb_tuesday);
		wednesdayCheckBox = findViewById(R.id.cb_wednesday);
		thursdayCheckBox = findViewById(R.id.cb_thursday);
		fridayCheckBox = findViewById(R.id.cb_friday);
		saturdayCheckBox = findViewById(R.id.cb_saturday);
		sundayCheckBox = findViewById(R.id.cb_sunday);
		// The listeners hold the activity and read its fields, so the view lookups above must run
		// first.
		iconView.setOnClickListener(new IconClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));// 保存
		deleteButton.setOnClickListener(new DeleteClickListener(this));// 删除
		foreverCheckBox.setOnCheckedChangeListener(new ForeverCheckListener(this)); // 永久有效
		publicCheckBox.setOnCheckedChangeListener(new PublicCheckListener(this));// 设置为公开
		signDateCheckBox.setOnCheckedChangeListener(new SignDateCheckListener(this)); // 打卡日期
		remindCheckBox.setOnCheckedChangeListener(new RemindCheckListener(this)); // 提醒设置
		// A compound button keeps a single change listener, so this replaces the
		// PublicCheckListener set above; both show the check state only while the habit is public.
		publicCheckBox.setOnCheckedChangeListener(new PublicStateListener(this)); // 公开设置
		mondayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		tuesdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		wednesdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		thursdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		fridayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		saturdayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		sundayCheckBox.setOnCheckedChangeListener(weekCheckListener);
		targetText.setOnClickListener(new TargetClickListener(this)); // 所属目标
		// Rule times and the remind time use the same HH:mm picker as the sign times.
		bindTimePicker(ruleStartText); // 时间选择器
		bindTimePicker(ruleEndText);
		bindTimePicker(remindTimeText);
		bindSignTimePicker(signStartText);
		bindSignTimePicker(signEndText);

		// habitId may be null if the extra is missing; the request is still sent.
		Intent intent = getIntent();
		if (intent != null) {
			habitId = intent.getStringExtra("habitId");
			startLoading(habitId);
		}
		// Registered here and unregistered in onDestroy, so onEvent receives icon choices only
		// while this screen exists.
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
	public void onEvent(TaggedValue event) {
		// Only events tagged 104 carry a new icon URL in extra; other tags, such as the 105 this
		// screen posts, are ignored. Delivery is on the main thread, so the view can be updated
		// directly.
		if (event.value == 104) {
			iconUrl = (String) event.extra;
			ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl, iconView,
					R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
		}
	}

	class IconClickListener implements View.OnClickListener {

		private AlterHabitActivity activity;

		public IconClickListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the icon chooser without asking for a result; this screen picks up icon
			// changes only in onEvent.
			activity.startActivity(new Intent(activity,
					HabitDefaultIconActivity.class));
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
		// HabitInfoCallback closes this dialog on success, failure and error alike.
		LoadingDialog.getInstance().show(this, getString(R.string.dialog_getting_habit_info));
		loadHabitInfo(habitId);
	}

	/**
	 * 删除习惯
	 */
	private void deleteHabit(String habitId) {
		// DeleteHabitCallback passes the status to onDeleteHabitResult, which closes the screen on
		// success.
		CmdExecutor cmd = new CmdUserDelHabit();
		cmd.execute(new DeleteHabitCallback(this, cmd),
				LoginManager.getUserId(), habitId);
	}

	/**
	 * 填充习惯信息
	 */
	private void fillHabitData(CmdUserHabitInfo.Data data) {
		// iconUrl must already hold the habit's icon; showHabitData sets it just before calling
		// this.
		ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl, iconView,
				R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
		nameEdit.setText(data.habit.name);
		descEdit.setText(data.habit.desc);
		// A ruleTypes value of "2" means permanent: the box is checked and the start and end times
		// stay hidden. Any other value shows the stored range. saveHabit sends these codes back as
		// 2 or 3.
		if (data.habit.ruleTypes.equals(String.valueOf(2))) {
			foreverCheckBox.setChecked(true);
			timeRangeLayout.setVisibility(View.GONE);
		} else {
			foreverCheckBox.setChecked(false);
			ruleStartText.setText(data.habit.ruleStartTime);
			ruleEndText.setText(data.habit.ruleEndTime);
			timeRangeLayout.setVisibility(View.VISIBLE);
		}
		// publicState 1 means public, matching saveHabit, which sends 1 or 3.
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
		// Missing sign times fall back to TimeUtil.defaultTime(), so the sign pickers always have
		// text to start from.
		String signStart = TextUtils.isEmpty(data.signStart) ?
				TimeUtil.defaultTime() : data.signStart;
		String signEnd = TextUtils.isEmpty(data.signEnd) ?
				TimeUtil.defaultTime() : data.signEnd;
		signStartText.setText(signStart);
		signEndText.setText(signEnd);
		// Runs after publicCheckBox was set, so it overrides any visibility change from that box's
		// listener; the state text ends visible either way.
		showHabitCheckState(data);

		// For a locked habit, yes/no text replaces the labels of the two boxes, and the name,
		// description, permanence, public state and rule times are disabled. Sign dates, remind
		// settings and week days stay editable and are still saved.
		if (data.habit.editable != 1) {
			editable = false;
			if (publicCheckBox.isChecked()) {
				publicCheckBox.setText(getString(R.string.button_yes));
			} else {
				publicCheckBox.setText(getString(R.string.button_no));
			}
			if (foreverCheckBox.isChecked()) {
				foreverCheckBox.setText(getString(R.string.button_yes));
			} else {
				foreverCheckBox.setText(getString(R.string.button_no));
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

		// The week boxes are set last, after every other field.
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
		// Shows the in-page loading area and hides the form; showContent does the reverse.
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	private void bindTimePicker(TextView targetText) {
		targetText.setOnClickListener(new TimePickerListener(this, targetText));
	}

	private void onDeleteHabitResult(BaseCmd.ResponseStatus result) {
		// A null result, from a failed or errored request, shows nothing and keeps the screen
		// open. On success a TaggedValue 105 is posted and the screen closes; a failed status
		// shows the server message.
		if (result != null) {
			if (result.statusCode == BaseCmd.successCode) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_del_success));
				// 发送 删除习惯 事件
				EventBus.getDefault().post(new TaggedValue(105));
				finish();
			} else {
				ToastUtils.showToast(getApplicationContext(), result.statusMsg);
			}
		}
	}

	private void onAlterHabitResult(BaseCmd.ResponseStatus result) {
		// Called only by DelayedRefreshTask with a status it builds itself, so within this class
		// only the success branch runs.
		if (result != null) {
			if (result.statusCode == BaseCmd.successCode) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_alter_success));
				EventBus.getDefault().post(new TaggedValue(105));
				finish();
			} else {
				ToastUtils.showToast(getApplicationContext(), result.statusMsg);
			}
		}
	}

	private void bindSignTimePicker(TextView targetText) {
		targetText.setOnClickListener(new SignTimePickerListener(this, targetText));
	}

	/**
	 * 修改习惯
	 */
	private void alterHabit(String habitId, String name, String desc, String iconUrl,
							int publicState, int ruleTypes, String ruleStartTime,
							String ruleEndTime) {
		CmdExecutor habitCmd = new CmdUserAlterHabit();
		habitCmd.execute(new AlterHabitCallback(this, habitCmd),
				LoginManager.getUserId(), habitId, name, desc, iconUrl, publicState,
				ruleTypes, ruleStartTime, ruleEndTime);
	}

	/**
	 * 显示习惯的打卡状态
	 */
	private void showHabitCheckState(CmdUserHabitInfo.Data data) {
		// A checkState of 1 shows checked and 3 shows not passed; anything else, including 0 or 2,
		// shows waiting to be checked.
		int state = data.habit.checkState;
		if (state == 1) {
			checkStateText.setText(R.string.habit_public_state_checked);
		} else if (state == 3) {
			checkStateText.setText(R.string.habit_public_state_no_pass);
		} else {
			checkStateText.setText(R.string.habit_public_state_to_check);
		}
		checkStateText.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断是否所有的日期都勾选
	 */
	final boolean isAllWeekChecked() {
		// True only when all seven boxes are checked; WeekCheckListener hides the hint in that
		// case.
		return mondayCheckBox.isChecked() && tuesdayCheckBox.isChecked() &&
				wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() &&
				fridayCheckBox.isChecked() && saturdayCheckBox.isChecked() &&
				sundayCheckBox.isChecked();
	}

	private void onSignRemindResult(BaseCmd.ResponseStatus result) {
		// Each success counts as one of the three; a null result is neither counted nor shown, so
		// the screen stays open.
		if (result != null) {
			if (result.statusCode == BaseCmd.successCode) {
				successCount += 1;
			} else {
				ToastUtils.showToast(getApplicationContext(), result.statusMsg);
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
		// Writes the checked days in Sunday-first order as comma-separated codes 0 to 6, then
		// drops the trailing comma. With Sunday and Monday checked this gives "0,1"; with none
		// checked it gives an empty string.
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
		if (str.endsWith(",")) {
			str = builder.deleteCharAt(builder.length() - 1).toString();
		}
		return str;
	}

	private void onHabitInfoResult(CmdUserHabitInfo.Results results) {
		// A null result means the request failed or the reply could not be parsed, and it shows
		// the parse error toast. A success with null data leaves the form empty and infoLoaded
		// false.
		if (results != null) {
			if (results.statusCode == BaseCmd.successCode) {
				CmdUserHabitInfo.Data data = results.data;
				if (data != null) {
					infoLoaded = true;
					showHabitData(data);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), results.statusMsg);
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
		}
	}

	/**
	 * 展示习惯数据
	 */
	private void showHabitData(CmdUserHabitInfo.Data data) {
		// Stores the icon first because fillHabitData loads the image from iconUrl.
		iconUrl = data.habit.icon;
		fillHabitData(data);
	}

	/**
	 * 更新打卡提醒设置
	 */
	private void updateSignRemind(String habitId, int remindOpen, String remindTime) {
		// The push token saved under "xgToken" goes with the remind setting; it is null when none
		// was saved.
		String xgToken = PreferenceUtils.getString(getApplicationContext(), "xgToken", null);
		CmdExecutor remindCmd = new CmdUserSignRemind();
		remindCmd.execute(new SignRemindCallback(this, remindCmd),
				LoginManager.getUserId(), habitId, remindOpen, remindTime, xgToken);
	}

	private void updateHabit(String habitId, String signWeek,
					 int signDateState, String signStart, String signEnd) {
		// Sends the week days, the sign-date flag and the sign times; UpdateHabitCallback counts a
		// success toward successCount.
		CmdExecutor habitCmd = new CmdUpdateUserHabit();
		habitCmd.execute(new UpdateHabitCallback(this, habitCmd), LoginManager.getUserId(),
				habitId, signWeek, signDateState, signStart, signEnd);
	}

	/**
	 * 判断数据是否合法
	 */
	private boolean isTimeRangeValid(String ruleStart, String ruleEnd) {
		// Both strings are parsed with the same two-field pattern and compared as instants, so
		// equal times pass. With "08:00" and "09:30" the start is earlier and the range is valid.
		// Text that does not parse makes the method return false, which saveHabit reports as the
		// time toast.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		try {
			Date startDate = format.parse(ruleStart);
			Date endDate = format.parse(ruleEnd);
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
		// Name, description and icon are required; if any is empty the data-not-enough toast
		// appears and nothing is sent.
		String name = nameEdit.getText().toString();
		String desc = descEdit.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(iconUrl)) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_data_not_enough));
		} else {
			boolean isPublic = publicCheckBox.isChecked();// publicCheckBox (选择框)
			// Codes sent to the server: public 1 else 3, permanent 2 else 3, remind 1 else 2, sign
			// date 1 else 0.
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

			boolean isSignDateOn = signDateCheckBox.isChecked();
			int signDateState = 0;
			if (isSignDateOn) signDateState = 1;
			String signStart = signStartText.getText().toString(); // 开始时间
			String signEnd = signEndText.getText().toString();
			String signWeek = buildSignWeek();// 构建打卡周循环规则

			String ruleStart = null;
			String ruleEnd = null;
			// Rule times are read and checked only for a habit that is not permanent; a permanent
			// one sends null start and end.
			if (!isForever) {
				ruleStart = ruleStartText.getText().toString();
				ruleEnd = ruleEndText.getText().toString();
				if (!isTimeRangeValid(ruleStart, ruleEnd)){
					ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_time));
					return;
				}
			}

			// Each save starts from zero. A locked habit sends no alter request, so it is counted
			// as done up front; the update and remind callbacks must then add the other two for
			// the count to reach 3.
			successCount = 0;
			if (editable) {
				alterHabit(habitId, name, desc, iconUrl, publicState, ruleTypes, ruleStart, ruleEnd);
			} else {
				successCount += 1;
			}
			updateHabit(habitId, signWeek, signDateState, signStart, signEnd);
			updateSignRemind(habitId, remindOpen, remindTime);

			// DelayedRefreshTask reads successCount once, 500 ms from now; only a count of 3 at
			// that moment closes the screen.
			ThreadManager.getInstance().postDelayed(new DelayedRefreshTask(this), 500);
		}
	}

	/**
	 * 习惯信息尚未加载时重新请求，并显示内容
	 */
	public void onReload(String originTime) {

		// Refetches without the loading dialog when the info has not been loaded, and shows the
		// form at once instead of waiting for the reply.
		if (!infoLoaded) {
			loadHabitInfo(habitId);
		}
		showContent();
	}

	private void onUpdateHabitResult(BaseCmd.ResponseStatus result) {
		// Shared by the alter and update callbacks: each success adds one to successCount, a
		// failed status shows the server message, and a null result is skipped.
		if (result != null) {
			if (result.statusCode == BaseCmd.successCode) {
				successCount += 1;
			} else {
				ToastUtils.showToast(getApplicationContext(), result.statusMsg);
			}
		}
	}

	/**
	 * 请求回调：请求失败或网络错误时按空结果处理，成功时交给命令解析
	 */
	abstract class CmdCallback implements RequestListeners.Listener {

		protected AlterHabitActivity activity;
		private CmdExecutor cmd;

		CmdCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			this.activity = activity;
			this.cmd = cmd;
		}

		/**
		 * Failure and error both map to a null result, which each onResult handler treats as no
		 * response.
		 */
		@Override
		public void onFailure(Exception e) {
			onResult(null);
		}

		@Override
		public void onError(Exception e) {
			onResult(null);
		}

		@Override
		public void onSuccess(String data) {
			// The command parses the raw reply into its own result type; each subclass casts it to
			// the type its handler expects.
			onResult(cmd.parseResult(data));
		}

		abstract void onResult(Object result);
	}

	class HabitInfoCallback extends CmdCallback {

		public HabitInfoCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			super(activity, cmd);
		}

		@Override
		void onResult(Object result) {
			// The dialog closes before the result is handled, so it goes away even for a null
			// result or an error status.
			activity.dismissLoading();
			activity.onHabitInfoResult((CmdUserHabitInfo.Results) result);
		}
	}

	class DeleteHabitCallback extends CmdCallback {

		public DeleteHabitCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			super(activity, cmd);
		}

		@Override
		void onResult(Object result) {
			activity.onDeleteHabitResult((BaseCmd.ResponseStatus) result);
		}
	}

	class AlterHabitCallback extends CmdCallback {

		public AlterHabitCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			super(activity, cmd);
		}

		@Override
		void onResult(Object result) {
			// Counted like the other two requests; DelayedRefreshTask closes the screen once all
			// three have succeeded.
			activity.onUpdateHabitResult((BaseCmd.ResponseStatus) result);
		}
	}

	class UpdateHabitCallback extends CmdCallback {

		public UpdateHabitCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			super(activity, cmd);
		}

		@Override
		void onResult(Object result) {
			activity.onUpdateHabitResult((BaseCmd.ResponseStatus) result);
		}
	}

	class SignRemindCallback extends CmdCallback {

		public SignRemindCallback(AlterHabitActivity activity, CmdExecutor cmd) {
			super(activity, cmd);
		}

		@Override
		void onResult(Object result) {
			activity.onSignRemindResult((BaseCmd.ResponseStatus) result);
		}
	}

	/**
	 * 保存后延时检查：不可编辑的习惯没有修改请求，三个计数都成功时在这里提示并关闭
	 */
	class DelayedRefreshTask implements Runnable {

		private AlterHabitActivity activity;

		public DelayedRefreshTask(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on ThreadManager after the 500 ms delay. With exactly 3 successes it builds a
			// success status and reuses onAlterHabitResult for the toast, the 105 event and
			// finish().
			if (activity.successCount == 3) {
				BaseCmd.ResponseStatus status = new BaseCmd.ResponseStatus();
				status.statusCode = BaseCmd.successCode;
				activity.onAlterHabitResult(status);
			}
		}
	}

	/**
	 * 周循环勾选变化：未勾满一周时显示提示
	 */
	class WeekCheckListener implements CompoundButton.OnCheckedChangeListener {

		private AlterHabitActivity activity;

		public WeekCheckListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.hintText.setVisibility(activity.isAllWeekChecked() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 永久有效：选中时隐藏起止时间
	 */
	class ForeverCheckListener implements CompoundButton.OnCheckedChangeListener {

		private AlterHabitActivity activity;

		public ForeverCheckListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.timeRangeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 设置为公开：公开的习惯显示审核状态
	 */
	class PublicCheckListener implements CompoundButton.OnCheckedChangeListener {

		private AlterHabitActivity activity;

		public PublicCheckListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.checkStateText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 公开设置：公开的习惯显示审核状态
	 */
	class PublicStateListener extends PublicCheckListener {

		public PublicStateListener(AlterHabitActivity activity) {
			super(activity);
		}
	}

	/**
	 * 打卡日期：选中时显示打卡起止时间
	 */
	class SignDateCheckListener implements CompoundButton.OnCheckedChangeListener {

		private AlterHabitActivity activity;

		public SignDateCheckListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.signStartLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			activity.signEndLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 提醒设置：选中时显示提醒时间
	 */
	class RemindCheckListener implements CompoundButton.OnCheckedChangeListener {

		private AlterHabitActivity activity;

		public RemindCheckListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.remindTimeText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 所属目标：点击展开或收起列表
	 */
	class TargetClickListener implements View.OnClickListener {

		private AlterHabitActivity activity;

		public TargetClickListener(AlterHabitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Visibility is read from the list itself, so each click flips it: visible becomes
			// gone, and gone or invisible becomes visible.
			boolean shown = activity.listLayout.getVisibility() == View.VISIBLE;
			activity.listLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 时间选择器：从文本中的 HH:mm 开始，选中后写回 HH:mm
	 */
	class TimePickerListener implements View.OnClickListener {

		private AlterHabitActivity activity;
		private TextView targetText;

		public TimePickerListener(AlterHabitActivity activity, TextView targetText) {
			this.activity = activity;
			this.targetText = targetText;
		}

		@Override
		public void onClick(View v) {
			// Text such as "7:05" gives hour 7 and minute 5. Parsing stops at the first failure
			// and the parts not parsed stay 0, so "abc" opens at 00:00 and "9" opens at 09:00.
			String[] split = targetText.getText().toString().split(":");
			int hour = 0;
			int minute = 0;
			try {
				hour = Integer.parseInt(split[0]);
				minute = Integer.parseInt(split[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The dialog runs in 24-hour mode, and the choice is written back zero-padded,
					// so 7 and 5 become "07:05" and the next click parses it again.
					targetText.setText(String.format("%02d:%02d", hourOfDay, minute));
				}
			}, hour, minute, true).show();
		}
	}

	/**
	 * 打卡时间选择器
	 */
	class SignTimePickerListener extends TimePickerListener {

		/**
		 * Behaves exactly like TimePickerListener; it only gives the sign-time pickers their own
		 * type.
		 */
		public SignTimePickerListener(AlterHabitActivity activity, TextView targetText) {
			super(activity, targetText);
		}
	}
}
