/*
 * Shows one habit fetched from the server and lets the user join it, view it, or edit and delete
 * it, depending on flags in the fetched data. onCreate wires every click and checkbox listener
 * first, then reads the habit id and starts loadHabit, which shows a loading dialog and requests
 * the habit. The reply flows through onHabitInfoResult into bindHabitData, which picks habitMode,
 * and showByMode then lays out one of three views. The two read-only views strip the icon and time
 * listeners that onCreate installed, so only the editable view keeps them. Join, save and delete
 * each send one command for the logged-in user and, on success, post a TaggedValue on EventBus and
 * close the screen. iconUrl is shared state: it is set from the fetched data, replaced by the icon
 * event and sent by submitHabit.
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertoryHabitInfo;
import com.zendanix.doit.cmd.CmdUserAddHabit;
import com.zendanix.doit.cmd.CmdUserAlterHabit;
import com.zendanix.doit.cmd.CmdUserDelHabit;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.DialogManager;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened through ARouter at this path; the only input read from the Intent is the "habitId" string
 * extra.
 */
@Route(path = "/habit/detail")
public class HabitDetailActivity extends BaseToolbarActivity {
    // 定位唯一 习惯ID
    private String habitId;
     // -- 编辑  =============================================================
     // 编辑 习惯头像
    private ImageView iconView;
     // 编辑 习惯头像地址
    private String iconUrl;
     // 编辑 习惯输入框
    private EditText habitNameEdit;
     // 编辑 习惯简介
    private EditText habitIntroEdit;
     // 编辑 习惯打卡类型
    private CheckBox signTypeCheckBox;
     // 编辑 习惯公开默认状态
    private CheckBox publishStateCheckBox;

     // -- 编辑 完成状态 ====================================================
     // 编辑完成
    private TextView saveView;
     // 删除习惯
    private TextView deleteView;

     // -- 查看  ==================================================================
     // 习惯名称
    private TextView habitNameView;
     // 习惯简介
    private TextView habitIntroView;
     // 习惯打卡类型  每日一卡 每周一卡
    private TextView signTypeView;
     // 习惯公开状态
    private TextView publishStateView;
     // 加入/添加习惯
    private TextView joinView;
     // 已添加
    private TextView hasJoinView;
     //公开状态文字提示
    private TextView publicTipsView;

     // -- 公共view ====================================================================
     // 显示 习惯时间段 区域
    private RelativeLayout timeArea;
     // 时间段 开始 时间
    private TextView startTimeView;
     // 时间段 结束 时间
    private TextView endTimeView;

     // 编辑 条目区域 = 打卡类型区域 + 公开状态
    private LinearLayout editableArea;

    /**
     * 习惯模式  与后台 字段意义不一样
     * 加入 : 未添加该习惯
     * 编辑 : 自己习惯
     * 查看 : 添加习惯, 但未自建习惯
     */
    private int habitMode = MODE_JOINABLE;
    /**
     * Values for habitMode. Only bindHabitData assigns the mode, and showByMode sends any value
     * other than the first two to the joined view.
     */
    private final static int MODE_JOINABLE = 0;
    private final static int MODE_EDITABLE = 1;
    private final static int MODE_JOINED = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_habit_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconView = findViewById(R.id.iv_icon);
        habitNameEdit = findViewById(R.id.et_habit_name);
        habitIntroEdit = findViewById(R.id.et_habit_intro);
        signTypeCheckBox = findViewById(R.id.cb_sign_type);
        publishStateCheckBox = findViewById(R.id.cb_publish_state);
        deleteView = findViewById(R.id.tv_del);
        saveView = findViewById(R.id.tv_save);
        timeArea = findViewById(R.id.rl_time_area);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        publicTipsView = findViewById(R.id.tv_public_tips);
        habitNameView = findViewById(R.id.tv_habit_name);
        habitIntroView = findViewById(R.id.tv_habit_intro);
        signTypeView = findViewById(R.id.tv_sign_type);
        publishStateView = findViewById(R.id.tv_publish_state);
        joinView = findViewById(R.id.tv_join);
        hasJoinView = findViewById(R.id.tv_has_join);
        editableArea = findViewById(R.id.ll_editable_area);

        // 初始化view 相应事件
        iconView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 打开习惯头像选择页
                ARouter.getInstance().build("/habit/icon").navigation();
            }
        });

        deleteView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 删除 习惯操作
                DialogManager.getInstance().showConfirmDialog(HabitDetailActivity.this, getString(R.string.dialog_del_habit),
                        getString(R.string.button_confirm), new DialogManager.DialogActionListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteHabit(habitId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });

            }
        });

        // 编辑完成
        saveView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 编辑完成
                submitHabit(habitId);
            }
        });

        // Checked means one check-in per day, which submitHabit sends as signType 2 with no time
        // window, so the start/end area is hidden; unchecked shows it. The listener also fires
        // when showEditableView calls setChecked with a changed value.
        signTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // 每日一卡
                    timeArea.setVisibility(View.GONE);
                } else {
                    // 显示起止时间
                    timeArea.setVisibility(View.VISIBLE);
                }
            }
        });

        // This only toggles the tip's visibility; its text comes from showPublicState and the
        // fetched checkState.
        publishStateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // 公开状态
                    publicTipsView.setVisibility(View.VISIBLE);
                } else {
                    //设置为不公开状态
                    publicTipsView.setVisibility(View.GONE);
                }
            }
        });

        // 查看模式 ==============================================================
        joinView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 加入习惯
                addHabit(habitId);
            }
        });

        // The picker always opens at 00:00 in 24-hour mode, not at the time already shown. The
        // result is written back zero-padded, so hour 9 and minute 5 become "09:05", and that text
        // is what submitHabit later sends as startTime.
        startTimeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                new TimePickerDialog(HabitDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        String hourStr;
                        String minuteStr;
                        if (hour < 10) {
                            hourStr = "0" + hour;
                        } else {
                            hourStr = String.valueOf(hour);
                        }
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = String.valueOf(minute);
                        }
                        startTimeView.setText(hourStr + ":" + minuteStr);
                    }
                }, 0, 0, true).show();
            }
        });

        // Same picker and formatting as the start time; the text shown here becomes endTime in
        // submitHabit.
        endTimeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                new TimePickerDialog(HabitDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        String hourStr;
                        String minuteStr;
                        if (hour < 10) {
                            hourStr = "0" + hour;
                        } else {
                            hourStr = String.valueOf(hour);
                        }
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = String.valueOf(minute);
                        }
                        endTimeView.setText(hourStr + ":" + minuteStr);
                    }
                }, 0, 0, true).show();
            }
        });

        // Loading starts only after all listeners are in place, because the show methods that run
        // on the reply decide which listeners stay. If the extra is absent, habitId stays null and
        // is passed on as is.
        Intent intent = getIntent();
        if (intent != null) {
            habitId = intent.getStringExtra("habitId");
            loadHabit(habitId);
        }
        // Registration lets onEvent receive the new icon; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 添加 唯一已选择 习惯
     * @param habitId
     */
    private void addHabit(String habitId) {
        // Each call builds a new command, and the listener captures it so that the same instance
        // parses its own response. Failure and error only show a toast and leave the screen open,
        // so the user can tap join again.
        final CmdExecutor cmd = new CmdUserAddHabit();
        RequestListeners.Listener listener = new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onSuccess(String response) {
                if(response == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    return;
                }
                BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus)cmd.parseResult(response);
                onAddHabitResult(result);
            }
        };
        // The user id is read from LoginManager when the request is sent and goes first, followed
        // by the habit id.
        cmd.execute(listener, LoginManager.getUserId(), habitId);
    }

    /**
     * A null parse result is dropped without a toast, unlike in onHabitInfoResult. On success the
     * join event is posted before finish(); on any other status the server's message is shown and
     * the screen stays open.
     */
    private void onAddHabitResult(BaseCmd.ResponseStatus result) {
        if(result == null) {
            return;
        }

        if(result.statusCode == BaseCmd.successCode) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_join_success));
            // 发送 加入习惯 事件
            EventBus.getDefault().post(new TaggedValue(101));
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), result.statusMsg);
        }
    }

    /**
     *  编辑习惯
     * @params habitId 习惯id
     * @params name 习惯名称
     * @params desc 习惯描述
     * @params icon 习惯头像
     * @params publicState 公开状态  1 : 公开 ; 3 : 不公开
     * @params signType  打卡类型   2 : 每日一卡  3 : 每周一卡
     * @params startTime 开始时间
     * @params endTime 结束时间
     */
    private void alterHabit(String habitId, String name,
                            String desc, String icon,
                            int publicState, int signType,
                            String startTime, String endTime) {
        // After the user id, the arguments reach the command in the order they are declared. For
        // daily habits startTime and endTime are null, as prepared by submitHabit.
        final CmdExecutor cmd = new CmdUserAlterHabit();
        RequestListeners.Listener listener = new RequestListeners.Listener() {

            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onSuccess(String response) {
                if(response == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    return;
                }
                BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus)cmd.parseResult(response);
                onAlterHabitResult(result);
            }
        };
        cmd.execute(listener, LoginManager.getUserId(), habitId, name, desc, icon,
                publicState, signType, startTime, endTime);
    }

    /**
     * Same handling as onAddHabitResult, but with the update message and event.
     */
    private void onAlterHabitResult(BaseCmd.ResponseStatus result) {
        if(result == null) {
            return;
        }

        if(result.statusCode == BaseCmd.successCode) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_alter_success));
            // 发送 更新习惯 事件
            EventBus.getDefault().post(new TaggedValue(106));
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), result.statusMsg);
        }
    }

    private void deleteHabit(String habitId) {

        // Same request pattern as addHabit, sending the user id and then the habit id.
        final CmdExecutor cmd = new CmdUserDelHabit();
        RequestListeners.Listener listener = new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onSuccess(String response) {
                if(response == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    return;
                }
                BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus)cmd.parseResult(response);
                onDeleteHabitResult(result);
            }
        };
        cmd.execute(listener, LoginManager.getUserId(), habitId);
    }

    /**
     * On success the delete event is posted and the screen closes; otherwise the server message is
     * shown.
     */
    private void onDeleteHabitResult(BaseCmd.ResponseStatus status) {
        if(status == null) {
            return;
        }
        if(status.statusCode == BaseCmd.successCode) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_habit_del_success));
            // 发送 删除习惯 事件
            EventBus.getDefault().post(new TaggedValue(105));
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), status.statusMsg);
        }
    }

    /**
     * 加载 单个习惯信息
     * @param habitId
     */
    private void loadHabit(String habitId) {
        // The dialog shown here is dismissed in every callback of fetchHabitInfo, including
        // failure and error, so it closes whenever any reply arrives.
        LoadingDialog.getInstance().show(this,
                getString(R.string.dialog_getting_habit_info));
        fetchHabitInfo(habitId);
    }

    /**
     * Each callback hides the dialog before anything else, so it is gone before any toast or view
     * update.
     */
    private void fetchHabitInfo(String habitId) {
        final CmdExecutor cmd = new CmdRepertoryHabitInfo();
        RequestListeners.Listener listener = new RequestListeners.Listener() {

            @Override
            public void onFailure(Exception e) {
                hideLoadingDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }

            @Override
            public void onError(Exception e) {
                hideLoadingDialog();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onSuccess(String response) {
                hideLoadingDialog();
                if(response == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    return;
                }

                CmdRepertoryHabitInfo.Results result = (CmdRepertoryHabitInfo.Results)cmd.parseResult(response);
                onHabitInfoResult(result);
            }
        };
        cmd.execute(listener, LoginManager.getUserId(), habitId);
    }

    private void hideLoadingDialog() {
        LoadingDialog.getInstance().dismiss();
    }

    /**
     * The views change only on a success status with non-null data. A success with null data
     * leaves the layout as inflated and shows no message.
     */
    private void onHabitInfoResult(CmdRepertoryHabitInfo.Results result) {
        if(result != null) {
            if(result.statusCode == BaseCmd.successCode) {
                // 设置 习惯项目 数据
                if(result.data != null)
                    bindHabitData(result.data);
            } else {
                ToastUtils.showToast(getApplicationContext(), result.statusMsg);
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
        }
    }

    /**
     * 加载习惯数据
     * @param habit
     */
    private void bindHabitData(CmdRepertoryHabitInfo.Data habit) {
        // 提取头像地址
        iconUrl = habit.icon;

        // 判断编辑模式
        if(habit.editable == 1) {
            // Editable takes precedence over joined: data with editable 1 and join 1 gives
            // MODE_EDITABLE. join 1 leads to MODE_JOINED only when editable is not 1, and every
            // other case is MODE_JOINABLE.
            habitMode = MODE_EDITABLE;
        } else if(habit.join == 1){
            habitMode = MODE_JOINED;
        } else {
            habitMode = MODE_JOINABLE;
        }

        // iconUrl is set before this call because each show method loads the icon from that field,
        // not from habit.
        showByMode(habit);
    }

    private void showByMode(CmdRepertoryHabitInfo.Data habit) {
        // Any unknown mode falls through to the read-only joined layout.
        switch (habitMode) {
            case MODE_EDITABLE:
                showEditableView(habit);
                break;
            case MODE_JOINABLE:
                showJoinableView(habit);
                break;
            case  MODE_JOINED:
            default:
                showJoinedView(habit);
                break;
        }
    }

    private void showJoinedView(CmdRepertoryHabitInfo.Data habit) {
        // 设置view 为查看模式
        habitNameEdit.setVisibility(View.GONE);
        habitIntroEdit.setVisibility(View.GONE);
        signTypeCheckBox.setVisibility(View.GONE);
        publishStateCheckBox.setVisibility(View.GONE);

        // 查看模式
        // 填充view
        ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl,
                iconView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
        habitNameView.setText(habit.name);
        habitIntroView.setText(habit.desc);
        // signType arrives as a string and is compared with "2". That value shows yes and hides
        // the time window; any other value shows the server's start and end times.
        if(habit.signType.equals(String.valueOf(2))) {
            // 每日一卡
            signTypeView.setText(R.string.button_yes);
            timeArea.setVisibility(View.GONE);
        } else {
            signTypeView.setText(R.string.button_no);
            startTimeView.setText(habit.startTime);
            endTimeView.setText(habit.endTime);
            timeArea.setVisibility(View.VISIBLE);
        }
        // publicState 1 reads as yes. Every other value shows no, including 3, which submitHabit
        // sends for a private habit.
        if(habit.publicState == 1) {
            publishStateView.setText(R.string.button_yes);
        } else {
            publishStateView.setText(R.string.button_no);
        }

        // view 取消点击事件 --------------------------------------------------------------------------------
        iconView.setOnClickListener(null);
        // Clearing the listeners, backgrounds and drawables turns the time fields into plain text;
        // without this the pickers set up in onCreate would still open on tap.
        startTimeView.setOnClickListener(null);
        startTimeView.setBackground(null);
        startTimeView.setCompoundDrawables(null, null, null, null);
        endTimeView.setOnClickListener(null);
        endTimeView.setBackground(null);
        endTimeView.setCompoundDrawables(null, null, null, null);
        // The joined view differs from the joinable one only here: it hides the join button and
        // shows the already-joined label.
        editableArea.setVisibility(View.GONE);
        joinView.setVisibility(View.GONE);
        hasJoinView.setVisibility(View.VISIBLE);
    }


    private void showPublicState(CmdRepertoryHabitInfo.Data habit) {
        // checkState 1 and 3 each have their own text, and any other value shows the
        // pending-review text. The tip is then made visible whatever the public checkbox state is.
        if(habit.checkState == 1) {
            // 已经公开
            publicTipsView.setText(R.string.habit_public_state_checked);
        } else if(habit.checkState == 3) {
            // 不通过
            publicTipsView.setText(R.string.habit_public_state_no_pass);
        } else {
            // 待审核
            publicTipsView.setText(R.string.habit_public_state_to_check);
        }
        publicTipsView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills and strips the views exactly as showJoinedView does; the one difference is that the
     * join button, wired in onCreate to addHabit, is shown instead of the joined label.
     */
    private void showJoinableView(CmdRepertoryHabitInfo.Data habit) {
        // 未添加该 习惯
        habitNameEdit.setVisibility(View.GONE);
        habitIntroEdit.setVisibility(View.GONE);
        signTypeCheckBox.setVisibility(View.GONE);
        publishStateCheckBox.setVisibility(View.GONE);

        // 查看模式
        // 填充view
        ImageLoader.loadImageNoFade(getApplicationContext(),
                iconUrl, iconView, R.drawable.ic_habit_default_icon,
                R.drawable.ic_habit_default_icon);
        habitNameView.setText(habit.name);
        habitIntroView.setText(habit.desc);
        if(habit.signType.equals(String.valueOf(2))) {
            // 每日一卡
            signTypeView.setText(R.string.button_yes);
            timeArea.setVisibility(View.GONE);
        } else {
            signTypeView.setText(R.string.button_no);
            startTimeView.setText(habit.startTime);
            endTimeView.setText(habit.endTime);
            timeArea.setVisibility(View.VISIBLE);
        }
        if(habit.publicState == 1) {
            publishStateView.setText(R.string.button_yes);
        } else {
            publishStateView.setText(R.string.button_no);
        }

        // view 取消点击事件 -----------------------------------------------------------------------------
        iconView.setOnClickListener(null);
        startTimeView.setOnClickListener(null);
        startTimeView.setBackground(null);
        startTimeView.setCompoundDrawables(null, null, null, null);
        endTimeView.setOnClickListener(null);
        endTimeView.setBackground(null);
        endTimeView.setCompoundDrawables(null, null, null, null);
        editableArea.setVisibility(View.GONE);
        hasJoinView.setVisibility(View.GONE);
        joinView.setVisibility(View.VISIBLE);
    }

    /**
     * 编辑模式
     * @param habit
     */
    private void showEditableView(CmdRepertoryHabitInfo.Data habit) {
        // 编辑模式
        // 填充view
        ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl,
                iconView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
        // The edit inputs stay visible and receive the values. The listeners from onCreate are
        // left in place, so the icon and time fields stay tappable.
        habitNameEdit.setText(habit.name);
        habitIntroEdit.setText(habit.desc);
        // setChecked also runs the sign-type listener from onCreate when the state changes, which
        // applies the same time-area visibility as this branch.
        if(habit.signType.equals(String.valueOf(2))) {
            // 每日一卡
            signTypeCheckBox.setChecked(true);
            timeArea.setVisibility(View.GONE);
        } else {
            signTypeCheckBox.setChecked(false);
            startTimeView.setText(habit.startTime);
            endTimeView.setText(habit.endTime);
            timeArea.setVisibility(View.VISIBLE);
        }
        if(habit.publicState == 1) {
            // 需要公开
            publishStateCheckBox.setChecked(true);
        } else {
            publishStateCheckBox.setChecked(false);
        }
        // 隐藏 加入
        hasJoinView.setVisibility(View.GONE);
        joinView.setVisibility(View.GONE);
        // 打开编辑区域
        editableArea.setVisibility(View.VISIBLE);

        // Called last so the review tip ends up visible even if a setChecked call above hid it
        // through the public checkbox listener.
        showPublicState(habit);

    }

    /**
     * 提交习惯
     * @param habitId
     */
    private void submitHabit(String habitId) {
        // 表单 数据提取检查
        String habitName = habitNameEdit.getText().toString();
        String habitIntro = habitIntroEdit.getText().toString();
        // The name, the intro and the icon URL must all be non-empty; otherwise nothing is sent
        // and a toast asks for more data.
        if(!TextUtils.isEmpty(habitName) && !TextUtils.isEmpty(habitIntro)
                && !TextUtils.isEmpty(iconUrl)) {
            // 条件 满足
            int publicState = publishStateCheckBox.isChecked() ? 1 : 3;
            // Checkbox states map to server codes: public gives 1 or else 3, daily gives 2 or else
            // 3. For example, both boxes unchecked with the fields showing "08:00" and "21:30"
            // send publicState 3, signType 3 and those two strings.
            int signType = signTypeCheckBox.isChecked() ? 2 : 3;
            // The times stay null for daily habits. Otherwise the displayed text is sent as is,
            // which is whatever was loaded or last picked.
            String startTime = null;
            String endTime = null;
            if(!signTypeCheckBox.isChecked()) {
                startTime = startTimeView.getText().toString();
                endTime = endTimeView.getText().toString();
            }
            // 编辑习惯
            alterHabit(habitId, habitName, habitIntro, iconUrl,
                    publicState, signType, startTime, endTime);
        } else {
            ToastUtils.showToast(getApplicationContext(),
                    getString(R.string.toast_data_not_enough));
        }
    }

    /**
     * Runs on the main thread, so the ImageView can be updated directly. Only value 104 is
     * handled: its extra is cast to String and becomes iconUrl, which the next submitHabit sends.
     * All other TaggedValue events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue event) {
        if(event.value == 104) {
            // 修改习惯头像
            iconUrl = (String) event.extra;
            ImageLoader.loadImageNoFade(getApplicationContext(), iconUrl,
                    iconView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration at the end of onCreate, so a destroyed screen
        // stops receiving icon events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.habit_detail);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        // The back arrow closes the screen without sending any edits.
        finish();
    }
}
