/*
 * Shows a habit's check-in report and lets the user share it. onCreate starts two independent
 * requests with the same habitId. The sign-score request, shown behind a loading dialog, fills the
 * progress and level views and stores the check-in fields. The habit-info request only stores
 * name, description, icon, time range and active flag. shareReport reads all of these fields when
 * the share item is tapped, so any field whose response has not yet arrived is still null. The
 * level display fills every bar below the current level to 100 and gives the current bar the level
 * percentage.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertoryHabitInfo;
import com.zendanix.doit.cmd.CmdSignScore;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.doit.widget.ShareReportDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.BGAProgressBar;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.MenuItemDebounceListener;
import com.sm.lib.widget.ToastUtils;

/**
 * 分析报告
 *
 */
@Route(path = "/dynamics/report")
public class ReportActivity extends BaseToolbarActivity {

    /**
     * Overall progress bar, set from habitRate as a 0–100 value.
     */
    private BGAProgressBar reportProgress;
    private TextView passLabel;
    private TextView persistDayText;
    private TextView suspendDayText;
    private TextView levelText;
    private TextView levelTipText;

    /**
     * One bar per level 1–5; setLevelState fills them left to right up to the current level.
     */
    private ProgressBar levelBar1;
    private ProgressBar levelBar2;
    private ProgressBar levelBar3;
    private ProgressBar levelBar4;
    private ProgressBar levelBar5;

    /**
     * Marker images, one per level; only the current level's image is made visible.
     */
    private ImageView boyImage1;
    private ImageView boyImage2;
    private ImageView boyImage3;
    private ImageView boyImage4;
    private ImageView boyImage5;

    /**
     * Percentage labels under the bars; filled bars get the "full" string.
     */
    private TextView levelLabel1;
    private TextView levelLabel2;
    private TextView levelLabel3;
    private TextView levelLabel4;
    private TextView levelLabel5;

    /**
     * Null if the intent has no "habitId" extra; sent to both requests.
     */
    private String habitId;

    /* 习惯信息 */
    private String habitName;
    private String habitDesc;
    private String habitIcon;
    /**
     * True only when the habit info's state equals 1.
     */
    private boolean habitActive;
    /**
     * Built as start time, a dash, then end time.
     */
    private String habitTimeRange;

    /* 打卡信息 */
    private String insistDays;
    /**
     * addTime and updateTime are joined with a dash into the share's sign date.
     */
    private String addTime;
    private String updateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reportProgress = findViewById(R.id.pb_report);
        passLabel = findViewById(R.id.tv_pass_label);

        persistDayText = findViewById(R.id.tv_persist_day);
        suspendDayText = findViewById(R.id.tv_suspend_day);
        levelText = findViewById(R.id.tv_level);
        levelTipText = findViewById(R.id.tv_level_tip);

        levelBar1 = findViewById(R.id.pb_level);
        levelBar2 = findViewById(R.id.pb_level2);
        levelBar3 = findViewById(R.id.pb_level3);
        levelBar4 = findViewById(R.id.pb_level4);
        levelBar5 = findViewById(R.id.pb_leve5);

        boyImage1 = findViewById(R.id.iv_boy1);
        boyImage2 = findViewById(R.id.iv_boy2);
        boyImage3 = findViewById(R.id.iv_boy3);
        boyImage4 = findViewById(R.id.iv_boy4);
        boyImage5 = findViewById(R.id.iv_boy5);

        levelLabel1 = findViewById(R.id.tv_pb_level1);
        levelLabel2 = findViewById(R.id.tv_pb_level2);
        levelLabel3 = findViewById(R.id.tv_pb_level3);
        levelLabel4 = findViewById(R.id.tv_pb_level4);
        levelLabel5 = findViewById(R.id.tv_pb_level5);

        // Debounced, so a double tap opens one share dialog; the item id decides the action.
        setMenuItemClickListener(new MenuItemDebounceListener() {
            @Override
            public void onSingleClick(MenuItem item) {
                shareReport(item.getItemId());
            }
        });

        Intent params = getIntent();
        if (params != null) {
            habitId = params.getStringExtra("habitId");
        }

        // 加载打卡等相关参数
        loadSignScore();

        // 加载习惯信息
        loadHabitInfo(habitId);
    }

    /**
     * 加载打卡信息及分析
     */
    private void loadSignScore() {
        // Only this request shows the loading dialog, and each of its three callbacks dismisses
        // it.
        LoadingDialog.getInstance().show(this, getString(R.string.dialog_loading));
        final CmdExecutor cmd = new CmdSignScore();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.getInstance().dismiss();
                if (response != null) {
                    // The shared cmd parses the raw string into its own result type before the
                    // status is checked.
                    CmdSignScore.Results result = (CmdSignScore.Results) cmd.parseResult(response);
                    handleSignScoreResult(result);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception exception) {
                LoadingDialog.getInstance().dismiss();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception exception) {
                LoadingDialog.getInstance().dismiss();
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), habitId);
    }

    /**
     * 加载习惯详细信息
     *
     * @param habitId 习惯 ID
     */
    private void loadHabitInfo(String habitId) {
        // Runs in parallel with loadSignScore; its result is only stored for sharing, so no
        // loading dialog is shown.
        final CmdExecutor cmd = new CmdRepertoryHabitInfo();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    CmdRepertoryHabitInfo.Results result = (CmdRepertoryHabitInfo.Results) cmd.parseResult(response);
                    handleHabitResult(result);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                }
            }

            @Override
            public void onError(Exception exception) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
            }

            @Override
            public void onFailure(Exception exception) {
                ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
            }
        }, LoginManager.getUserId(), habitId);
    }

    /**
     * 处理习惯信息结果
     *
     * @param result 返回结果
     */
    private void handleHabitResult(CmdRepertoryHabitInfo.Results result) {
        // Unlike handleSignScoreResult, a null result here shows a parse-error message.
        if (result != null) {
            if (result.statusCode == BaseCmd.successCode) {
                // A success without data leaves the share fields null.
                if (result.data != null) {
                    setHabitInfo(result.data);
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), result.statusMsg);
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
        }
    }

    /**
     * 保存习惯信息，用于分享
     *
     * @param data 习惯数据
     */
    private void setHabitInfo(CmdRepertoryHabitInfo.Data data) {
        habitName = data.name;
        habitDesc = data.desc;
        habitIcon = data.icon;
        // For example startTime "06:30" and endTime "07:00" give "06:30-07:00".
        habitTimeRange = data.startTime + "-" + data.endTime;
        habitActive = data.state == 1;
    }

    /**
     * 处理打卡信息结果
     *
     * @param result 返回结果
     */
    private void handleSignScoreResult(CmdSignScore.Results result) {
        // A null result is ignored without a message; a non-success code shows the server's
        // message.
        if (result != null) {
            if (result.statusCode == BaseCmd.successCode) {
                bindHabitData(result.data);
            } else {
                ToastUtils.showToast(getApplicationContext(), result.statusMsg);
            }
        }
    }

    /**
     * 绑定分析数据
     *
     * @param data 报告数据
     */
    private void bindHabitData(CmdSignScore.Data data) {
        if (data != null) {
            // Kept in fields for shareReport as well as shown here.
            insistDays = data.insist;
            addTime = data.addTime;
            updateTime = data.updateTime;

            // habitRate is a fraction string scaled to a percentage and truncated by the cast,
            // e.g. "0.756" gives 75; a value that doesn't parse as a float throws.
            reportProgress.setProgress((int) (Float.parseFloat(data.habitRate) * 100));
            // overNum is formatted into the string resource, which is rendered as HTML.
            passLabel.setText(Html.fromHtml(getString(R.string.dynamics_pass_label, data.overNum)));

            persistDayText.setText(insistDays);
            // suspend is numeric, so it is converted before setText to avoid the resource-id
            // overload.
            suspendDayText.setText(String.valueOf(data.suspend));
            levelTipText.setText(data.levelTip);

            // Same scaling as habitRate, e.g. "0.3" gives 30.
            setLevelState(data.level, (int) (Float.parseFloat(data.levelRate) * 100));
        }
    }

    /**
     * 处理等级进度条等级状态
     *
     * @param level        当前等级 (1-5)
     * @param levelPercent 等级进度（0-100）
     */
    private void setLevelState(int level, int levelPercent) {
        // Each level fills all lower bars to 100, labels them "full", gives the current bar the
        // percentage and shows its marker; a level outside 1–5 matches no case and changes
        // nothing.
        switch (level) {
            case 1:
                levelText.setText(getString(R.string.level_title, getString(R.string.against_pass)));

                setLevelProgress(levelBar1, levelLabel1, levelPercent);
                boyImage1.setVisibility(View.VISIBLE);
                boyImage1.setImageResource(R.drawable.sign_girl);
                break;

            case 2:
                levelText.setText(getString(R.string.level_title, getString(R.string.hesitate_pass)));

                levelBar1.setProgress(100);
                levelLabel1.setText(getString(R.string.full));
                setLevelProgress(levelBar2, levelLabel2, levelPercent);
                boyImage2.setVisibility(View.VISIBLE);
                boyImage2.setImageResource(R.drawable.sign_girl);
                break;

            case 3:
                levelText.setText(getString(R.string.level_title, getString(R.string.bored_pass)));

                levelBar1.setProgress(100);
                levelBar2.setProgress(100);
                levelLabel1.setText(getString(R.string.full));
                levelLabel2.setText(getString(R.string.full));
                setLevelProgress(levelBar3, levelLabel3, levelPercent);
                boyImage3.setVisibility(View.VISIBLE);
                boyImage3.setImageResource(R.drawable.sign_girl);
                break;

            case 4:
                levelText.setText(getString(R.string.level_title, getString(R.string.nature_pass)));

                // Setting the current bar first and the lower bars after gives the same result,
                // since they are different views.
                setLevelProgress(levelBar4, levelLabel4, levelPercent);
                levelBar1.setProgress(100);
                levelBar2.setProgress(100);
                levelBar3.setProgress(100);
                levelLabel1.setText(getString(R.string.full));
                levelLabel2.setText(getString(R.string.full));
                levelLabel3.setText(getString(R.string.full));
                boyImage4.setVisibility(View.VISIBLE);
                boyImage4.setImageResource(R.drawable.sign_girl);
                break;

            case 5:
                levelText.setText(getString(R.string.level_title, getString(R.string.limitation_pass)));

                setLevelProgress(levelBar5, levelLabel5, levelPercent);
                levelBar1.setProgress(100);
                levelBar2.setProgress(100);
                levelBar3.setProgress(100);
                levelBar4.setProgress(100);
                levelLabel1.setText(getString(R.string.full));
                levelLabel2.setText(getString(R.string.full));
                levelLabel3.setText(getString(R.string.full));
                levelLabel4.setText(getString(R.string.full));
                boyImage5.setVisibility(View.VISIBLE);
                boyImage5.setImageResource(R.drawable.sign_girl);
                break;
        }
    }

    /**
     * 【辅助】 进度条进度设置
     *
     * @param progressBar    进度条
     * @param progressLabel  进度条标签
     * @param levelPercent   等级比率
     */
    private void setLevelProgress(ProgressBar progressBar, TextView progressLabel, int levelPercent) {
        progressBar.setProgress(levelPercent);
        // Positive values get a percent sign, e.g. 45 gives "45%"; zero or negative shows "0".
        if (levelPercent > 0) {
            progressLabel.setText(levelPercent + "%");
        } else {
            progressLabel.setText("0");
        }
        // Requests a redraw of the bar after the new progress is set.
        progressBar.postInvalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dynamics_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * 分享功能
     *
     * @param menuId 选项按钮 ID
     */
    private void shareReport(int menuId) {
        // Only the share item has an action; any other id does nothing.
        switch (menuId) {
            case R.id.menu_share:
                ShareInfo info = new ShareInfo();
                // getCurrentUser is read three times; the share goes out without avatar and
                // nickname when no user is logged in.
                if (LoginManager.getCurrentUser() != null) {
                    info.headIconUrl = LoginManager.getCurrentUser().iconUrl;
                    info.nickname = LoginManager.getCurrentUser().nickname;
                }
                info.habitTitle = habitName;
                info.habitDesc = habitDesc;
                info.habitIconUrl = habitIcon;
                info.signTime = habitTimeRange;
                info.signed = habitActive;
                // Becomes "null-null" if the sign-score response has not arrived yet.
                info.signDate = addTime + "-" + updateTime;
                info.signDay = insistDays;

                // The dialog receives the assembled ShareInfo; building it again on each tap picks
                // up fields filled since the last tap.
                ShareReportDialog dialog = new ShareReportDialog(this, info);
                dialog.show();
                break;
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.dynamics_report);
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }
}
