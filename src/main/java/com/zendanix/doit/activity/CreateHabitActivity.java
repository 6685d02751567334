/*
 * Collects a new habit from a form and submits it: name, intro, an icon image, a public flag and a
 * check-in type with an optional start/end time window. Tapping the icon opens the "/habit/icon"
 * route. The chosen icon URL comes back as a TaggedValue 104 on EventBus, which this activity
 * receives only while registered between onCreate and onDestroy. Tapping the finish text runs
 * submitHabit, which validates the form and hands it to createHabit to send CmdUserCreateHabit.
 * onCreateResult toasts the outcome and, on a success status, posts TaggedValue 117 and closes the
 * screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUserCreateHabit;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 创建习惯页面
 */
@Route(path = "/habit/create")
public class CreateHabitActivity extends BaseToolbarActivity {

    private ImageView iconView;
    private ImageView iconTipsView;
    private EditText habitNameEdit;
    private EditText introEdit;
    private CheckBox signTypeBox;
    private CheckBox publishStateBox;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView finishText;
    private RelativeLayout timeArea;
    private TextView publicTipsView;
    /**
     * Icon sent with the habit; starts as the default image set in onCreate and is replaced by the
     * URL delivered in onEvent.
     */
    private String iconUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_habit;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.create_habit);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iconView = findViewById(R.id.iv_icon);
        iconTipsView = findViewById(R.id.iv_icon_tips);
        habitNameEdit = findViewById(R.id.et_habit_name);
        introEdit = findViewById(R.id.et_habit_intro);
        signTypeBox = findViewById(R.id.cb_sign_type);
        publishStateBox = findViewById(R.id.cb_publish_state);
        finishText = findViewById(R.id.tv_finish);
        timeArea = findViewById(R.id.rl_time_area);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        publicTipsView = findViewById(R.id.tv_public_tips);

        Intent intent = getIntent();
        // The name may come from the launching screen; when the extra is missing, setText receives
        // null and the field stays empty.
        String habitName = intent.getStringExtra("habitName");
        habitNameEdit.setText(habitName);
        // Places the cursor after any pre-filled text, so typing appends to it.
        habitNameEdit.setSelection(habitNameEdit.getText().length());

        iconView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ARouter.getInstance().build("/habit/icon")
                        .navigation();
            }
        });
        finishText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitHabit();
            }
        });
        // Checking the sign-type box hides the time window; submitHabit reads the times only when
        // the box is unchecked, so what is visible matches what is sent.
        signTypeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timeArea.setVisibility(View.GONE);
                } else {
                    timeArea.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only toggles a hint; the box's state is read again at submit time.
        publishStateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    publicTipsView.setVisibility(View.VISIBLE);
                } else {
                    publicTipsView.setVisibility(View.GONE);
                }
            }
        });
        startTimeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Each tap opens a fresh 24-hour picker starting at 00:00, not at the time already
                // shown.
                new TimePickerDialog(CreateHabitActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Pads both parts to two digits, e.g. 7 and 5 become "07:05", the
                        // two-field form that isValidTimeRange parses.
                        String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                        String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                        startTimeView.setText(hour + ":" + min);
                    }
                }, 0, 0, true).show();
            }
        });
        endTimeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Same as the start picker, but writes to the end field.
                new TimePickerDialog(CreateHabitActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                        String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                        endTimeView.setText(hour + ":" + min);
                    }
                }, 0, 0, true).show();
            }
        });
        // Default icon, so the form can be submitted without picking one; onEvent replaces it.
        iconUrl = "https://images.example/habit/habit_avater/2018/12/12/12091241H0xds.png";
        ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl, iconView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);

        // Registration lets onEvent receive the icon chosen on the routed screen; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 提交习惯
     */
    private void submitHabit() {
        String name = habitNameEdit.getText().toString();
        String intro = introEdit.getText().toString();
        // Checked boxes map to 1 and 2, unchecked ones both to 3; for example, a public habit with
        // the sign-type box checked sends publish 1 and checkType 2 with no times.
        int publish = publishStateBox.isChecked() ? 1 : 3;
        int checkType = signTypeBox.isChecked() ? 2 : 3;
        // start and end stay null when the sign-type box is checked, and null is what createHabit
        // then sends.
        String start = null, end = null;
        // Name, intro and icon are all required; any empty one stops the submit with a toast
        // before the time check runs.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(intro) || TextUtils.isEmpty(iconUrl)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_data_not_enough));
            return;
        }
        if (!signTypeBox.isChecked()) {
            start = startTimeView.getText().toString();
            end = endTimeView.getText().toString();
            // An unparseable or reversed window, such as "10:00" to "09:30", stops the submit.
            if (!isValidTimeRange(start, end)) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_time));
                return;
            }
        }
        createHabit(name, intro, iconUrl, publish, checkType, start, end);
    }

    /**
     * 检查时间段是否合法
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return 合法返回true，不合法返回false
     */
    private boolean isValidTimeRange(String start, String end) {
        // Both strings are parsed with the same two-field pattern and compared as instants. Equal
        // times pass, so "08:30" to "08:30" is valid. Text that does not fit the pattern, such as
        // an empty string, throws ParseException and the method returns false.
        DateFormat df = new SimpleDateFormat("mm:ss");
        try {
            Date startTime = df.parse(start);
            Date endTime = df.parse(end);
            return startTime.getTime() <= endTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建习惯
     *
     * @param habitName    习惯名称
     * @param intro        简介
     * @param iconUrl      图标地址
     * @param publishFlag  公开状态
     * @param checkType    签到类型
     * @param checkinStart 开始时间
     * @param checkinEnd   结束时间
     */
    private void createHabit(String habitName, String intro, String iconUrl, int publishFlag, int checkType, String checkinStart, String checkinEnd) {
        // Sends the current user id from LoginManager ahead of the form values. The listener only
        // toasts failures and hands a parsed status to onCreateResult.
        final CmdExecutor executor = new CmdUserCreateHabit();
        executor.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                // A null body is reported as a parse error; otherwise the parsed status, which may
                // still be a failure, goes to onCreateResult.
                if (response != null) {
                    BaseCmd.ResponseStatus results = (BaseCmd.ResponseStatus) executor.parseResult(response);
                    onCreateResult(results);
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
        }, LoginManager.getUserId(), habitName, intro, iconUrl, publishFlag, checkType, checkinStart, checkinEnd);
    }

    /**
     * 创建习惯结果的回调
     *
     * @param results 结果
     */
    private void onCreateResult(BaseCmd.ResponseStatus results) {
        // A null result is ignored without a toast. On success, 117 is posted before finish so
        // subscribers hear of the new habit; a failure keeps the form open and shows the server
        // message.
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_create_success));
                EventBus.getDefault().post(new TaggedValue(117));
                finish();
            } else {
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue event) {
        // Only value 104 is handled. Its extra is taken as the icon URL, replaces iconUrl for the
        // next submit and is shown in place of the default, and the tip icon is hidden.
        if (event.value == 104) {
            iconTipsView.setVisibility(View.GONE);
            iconUrl = (String) event.extra;
            ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl, iconView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus no longer holds this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
