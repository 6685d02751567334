/*
 * Splash screen that asks for phone-state and storage permissions on start, then routes the user
 * after a two-second delay. A cached account logs in automatically; otherwise the login page
 * opens. If permission is refused, a dialog offers the app's system settings page or continuing
 * anyway, and coming back from settings also continues. The screen closes itself when TaggedValue
 * 100 arrives on the default EventBus, which it joins in onCreate and leaves in onDestroy.
 */
package com.zendanix.doit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.meirizuodao.R;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.thread.ThreadManager;
import com.sm.lib.vo.TaggedValue;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * 启动页
 *
 */
public class LaunchActivity extends Activity {

    /**
     * All three are requested together in one call.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏通知栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature above must run before setContentView, or Android throws.
        setContentView(R.layout.activity_launch);
        requestPermissions();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only value 100 is acted on; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue tagValue) {
        switch (tagValue.value) {
            case 100:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        goNext();
    }

    // 请求权限
    private void requestPermissions() {
        // For several permissions, request emits one boolean that is true only when all of them
        // were granted.
        RxPermissions.getInstance(this).request(PERMISSIONS).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean granted) {
                if (granted) { // 允许权限，加载下一页
                    goNext();
                } else { // 拒绝权限申请
                    showPermissionDeniedDialog();
                }
            }
        });
    }

    /**
     * 提示缺少权限，可前往设置或忽略
     */
    public void showPermissionDeniedDialog() {
        // The dialog cannot be cancelled, so the user must pick one of its two buttons.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_notice)
                .setMessage(R.string.dialog_message_no_permission)
                .setPositiveButton(R.string.dialog_btn_setting, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_ignore, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goNext();
                    }
                })
                .show();
    }

    /**
     * 打开 APP 的详情设置
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme with this app's package name opens this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    /**
     * Reached after a grant, after choosing to ignore a refusal, and on returning from settings.
     */
    private void goNext() {
        // The 2000 ms delay keeps the splash on screen for two seconds after goNext is called
        // before routing.
        ThreadManager.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A launch screen closed within the delay (back, or event 100) routes nowhere.
                if (isFinishing()) {
                    return;
                }
                // Written on every launch that reaches this point, not only the first.
                PreferenceUtils.putBoolean(getApplicationContext(), "isFirstRun", false);

                // 如果缓存了用户信息就自动登录
                UserVo user = LoginManager.getCurrentUser();
                // Mobile-and-password login is tried first; the wxCode login runs only when either
                // of those is missing and wxCode is non-empty.
                if (user != null && user.mobile != null && user.password != null) {
                    LoginManager.loginNow(user.mobile, user.password);
                } else if (user != null && !TextUtils.isEmpty(user.wxCode)) {
                    LoginManager.wxLogin(user.wxCode);
                } else { // 否则到登录页
                    ARouter.getInstance().build("/user/login")
                            .navigation();
                }
            }
        }, 2000);
    }
}
