/*
 * Shows a habit's report, built from two independent requests started in onCreate. CmdSignScore
 * fills the rate bar, the counters, the level tip and the five-stage level progress.
 * CmdRepertoryHabitInfo only stores the habit's name, description, icon, time range and completion
 * state. Both responses write into shared fields that the share menu item later copies into a
 * ShareInfo for HabitReportShareDialog, so the shared content holds whatever has arrived by the
 * time it is tapped. The loading dialog is tied only to the sign score request, and analytics
 * events are sent on opening the page and on sharing.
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

import com.zendanix.meirizuodao.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdRepertoryHabitInfo;
import com.zendanix.doit.cmd.CmdSignScore;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.doit.widget.HabitReportShareDialog;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.widget.BGAProgressBar;
import com.sm.lib.widget.LoadingDialog;
import com.sm.lib.widget.MenuItemDebounceListener;
import com.sm.lib.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class HabitReportActivity extends BaseToolbarActivity {
    private String name;
    private String desc;
    private String icon;
    private String addTime;
    private String updateTime;
    /**
     * Persisted-days text from the sign score response. It is shown in insistText and sent as the
     * share's signDay.
     */
    private String insist;
    /**
     * Built as startTime, a dash and endTime: "07:00" and "08:00" give "07:00-08:00".
     */
    private String timeRange;
    /**
     * True only when habit info reports state 1; it becomes the share's signed flag.
     */
    private boolean completed;
    private String habitId;

    private BGAProgressBar habitRateBar;// 习惯完成率
    private TextView overNumText,insistText,suspendText,levelText,levelTipText;
    /**
     * Stage bars for levels one to five. showLevel fills every stage below the current one to 100
     * and the current one with its rate.
     */
    private ProgressBar progress1,progress2,progress3,progress4,progress5;
    private ImageView levelIcon1,levelIcon2,levelIcon3,levelIcon4,levelIcon5;
    private TextView label1,label2,label3,label4,label5;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_habit_report;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.title_habit_report);
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_close_black_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        habitRateBar= findViewById(R.id.habitRateBar);
        overNumText= findViewById(R.id.overNumText);
        insistText = findViewById(R.id.insistText);
        suspendText= findViewById(R.id.suspendText);
        levelText= findViewById(R.id.levelText);
        levelTipText= findViewById(R.id.levelTipText);
        progress1= findViewById(R.id.progress1);
        progress2= findViewById(R.id.progress2);
        progress3= findViewById(R.id.progress3);
        progress4= findViewById(R.id.progress4);
        progress5= findViewById(R.id.progress5);
        levelIcon1= findViewById(R.id.levelIcon1);
        levelIcon2= findViewById(R.id.levelIcon2);
        levelIcon3= findViewById(R.id.levelIcon3);
        levelIcon4= findViewById(R.id.levelIcon4);
        levelIcon5= findViewById(R.id.levelIcon5);
        label1= findViewById(R.id.label1);
        label2= findViewById(R.id.label2);
        label3= findViewById(R.id.label3);
        label4= findViewById(R.id.label4);
        label5 = findViewById(R.id.label5);
        // Menu taps are passed to onShareClick with the tapped item's id.
        setMenuItemClickListener(new MenuItemDebounceListener() {
            @Override
            public void onSingleClick(MenuItem item) {
                onShareClick(item.getItemId());
            }
        });
        Intent intent=getIntent();
        if(intent!=null){
            habitId=intent.getStringExtra("habitId");
        }
        // The two requests run in parallel in no fixed order, and each response handler updates
        // only its own views and fields.
        requestSignScore();
        requestHabitInfo(habitId);
        MobclickAgent.onEventValue(getApplicationContext(),"pages.report",null,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items come from dynamics_menu, and onShareClick reacts only to its menu_share item.
        getMenuInflater().inflate(R.menu.dynamics_menu,menu);
        return true;
    }

    private void onShareClick(int itemId){
        // Only the share item is handled. With no logged-in user, nickname stays unset on the
        // report.
        if(itemId==R.id.menu_share){
            ShareInfo report=new ShareInfo();
            if(LoginManager.getCurrentUser()!=null){
                report.nickname=LoginManager.getCurrentUser().nickname;
            }
            report.habitTitle =name;
            report.habitDesc =desc;
            report.habitIconUrl =icon;
            report.signTime =timeRange;
            report.signed = completed;
            // Joins the sign score's addTime and updateTime with a dash.
            report.signDate=addTime+"-"+updateTime;
            report.signDay =insist;
            HabitReportShareDialog dialog=new HabitReportShareDialog(this, report);
            dialog.show();
            MobclickAgent.onEventValue(getApplicationContext(),"report.share",null,0);
        }
    }

    private void requestSignScore(){
        // Only this request shows the shared LoadingDialog. Each callback dismisses it before
        // handling the result, so the dialog closes on every outcome.
        LoadingDialog.getInstance().show(this,getString(R.string.tip_text_loading));
        final CmdExecutor<CmdSignScore.Results> cmd=new CmdSignScore();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                LoadingDialog.getInstance().dismiss();
                handleSignScoreResult(null);
            }

            @Override
            public void onError(Exception e) {
                LoadingDialog.getInstance().dismiss();
                handleSignScoreResult(null);
            }

            @Override
            public void onSuccess(String data) {
                LoadingDialog.getInstance().dismiss();
                handleSignScoreResult(cmd.parseResult(data));
            }
        }, LoginManager.getUserId(),habitId);
    }

    /**
     * A null result from a failure or error returns silently. Unlike handleHabitInfoResult, no
     * toast is shown.
     */
    private void handleSignScoreResult(CmdSignScore.Results result){
        if(result==null){
            return;
        }
        if(result.statusCode== BaseCmd.successCode){
            showHabitInfo(result.data);
        }else {
            ToastUtils.showToast(getApplicationContext(),result.statusMsg);
        }
    }

    private void showHabitInfo(CmdSignScore.Data data){
        if(data==null){
            return;
        }
        this.insist =data.insist;
        this.addTime =data.addTime;
        this.updateTime=data.updateTime;
        // habitRate is a fraction string that is scaled to a percentage and truncated: "0.857"
        // gives 85.7, then 85.
        habitRateBar.setProgress((int) (Float.parseFloat(data.habitRate)*100));
        // Html.fromHtml lets the has_over_text resource carry markup around the overNum value.
        overNumText.setText(Html.fromHtml(getString(R.string.has_over_text,data.overNum)));
        insistText.setText(insist);
        suspendText.setText(String.valueOf(data.suspend));
        levelTipText.setText(data.levelTip);
        // levelRate is scaled the same way and becomes the progress of the current stage.
        showLevel(data.level, (int) (Float.parseFloat(data.levelRate)*100));
    }

    /**
     * 显示当前习惯的等级，以及进度
     * @param level 等级标记
     * @param rate 当前等级的进度
     */
    private void showLevel(int level,int rate){
        // Each case sets the level name, marks every lower stage 100 and "complete", fills the
        // current stage with rate and lights its icon. For example, level 3 with rate 40 gives
        // stages 1 and 2 at 100, stage 3 at 40 labelled "40%", and stages 4 and 5 untouched. A
        // level outside 1 to 5 matches no case and leaves all level views as the layout set them.
        switch (level){
            case 1:
                levelText.setText(getString(R.string.complete_level_text,getString(R.string.level_dizou)));
                setProgressWithText(progress1, label1, rate);
                levelIcon1.setVisibility(View.VISIBLE);
                levelIcon1.setImageResource(R.drawable.ic_light_complete);
                break;
            case 2:
                levelText.setText(getString(R.string.complete_level_text,getString(R.string.level_gaosu)));
                progress1.setProgress(100);
                label1.setText(getString(R.string.complete));
                setProgressWithText(progress2,label2,rate);
                levelIcon2.setVisibility(View.VISIBLE);
                levelIcon2.setImageResource(R.drawable.ic_light_complete);
                break;
            case 3:
                levelText.setText(getString(R.string.complete_level_text,getString(R.string.level_weihu)));
                progress1.setProgress(100);
                progress2.setProgress(100);
                label1.setText(getString(R.string.complete));
                label2.setText(getString(R.string.complete));
                setProgressWithText(progress3,label3,rate);
                levelIcon3.setVisibility(View.VISIBLE);
                levelIcon3.setImageResource(R.drawable.ic_light_complete);
                break;
            case 4:
                levelText.setText(getString(R.string.complete_level_text,getString(R.string.level_gouta)));
                progress1.setProgress(100);
                progress2.setProgress(100);
                progress3.setProgress(100);
                label1.setText(getString(R.string.complete));
                label2.setText(getString(R.string.complete));
                label3.setText(getString(R.string.complete));
                setProgressWithText(progress4,label4,rate);
                levelIcon4.setVisibility(View.VISIBLE);
                levelIcon4.setImageResource(R.drawable.ic_light_complete);
                break;
            case 5:
                levelText.setText(getString(R.string.complete_level_text,getString(R.string.level_jifan)));
                progress1.setProgress(100);
                progress2.setProgress(100);
                progress3.setProgress(100);
                progress4.setProgress(100);
                label1.setText(getString(R.string.complete));
                label2.setText(getString(R.string.complete));
                label3.setText(getString(R.string.complete));
                label4.setText(getString(R.string.complete));
                setProgressWithText(progress5,label5,rate);
                levelIcon5.setVisibility(View.VISIBLE);
                levelIcon5.setImageResource(R.drawable.ic_light_complete);
                break;
        }
    }

    private void requestHabitInfo(String habitId){
        final CmdExecutor<CmdRepertoryHabitInfo.Results> cmd=new CmdRepertoryHabitInfo();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                handleHabitInfoResult(null);
            }

            @Override
            public void onError(Exception e) {
                handleHabitInfoResult(null);
            }

            @Override
            public void onSuccess(String data) {
                handleHabitInfoResult(cmd.parseResult(data));
            }
        },LoginManager.getUserId(), habitId);
    }

    /**
     * Unlike the sign score handler, a null result shows a generic operation-error toast. A
     * success with null data changes nothing.
     */
    private void handleHabitInfoResult(CmdRepertoryHabitInfo.Results result){
        if(result==null){
            ToastUtils.showToast(getApplicationContext(), R.string.tip_text_operate_error);
        }else {
            if(result.statusCode==BaseCmd.successCode){
                if(result.data!=null){
                    showRepertoryHabitInfo(result.data);
                }
            }else {
                ToastUtils.showToast(getApplicationContext(),result.statusMsg);
            }
        }
    }

    /**
     * Only stores values for a later share; no view is updated here.
     */
    private void showRepertoryHabitInfo(CmdRepertoryHabitInfo.Data data){
        this.name =data.name;
        this.desc =data.desc;
        this.icon =data.icon;
        this.timeRange =data.startTime+"-"+data.endTime;
        this.completed =data.state==1;
    }

    /**
     * 设置进度条以及对应百分比
     * @param bar 进度条
     * @param label 百分比标签
     * @param rate 进度
     */
    private void setProgressWithText(ProgressBar bar, TextView label, int rate){
        // The label reads "N%" for positive rates and a bare "0" otherwise, so zero and negative
        // rates both show "0".
        bar.setProgress(rate);
        if(rate>0){
            label.setText(rate+"%");
        }else{
            label.setText("0");
        }
        // postInvalidate queues a redraw of the bar and may be called from any thread.
        bar.postInvalidate();
    }
}
