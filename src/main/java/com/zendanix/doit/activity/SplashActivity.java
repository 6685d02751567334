/*
 * Shows a full-screen splash screen, asks for phone-state and storage permissions, then moves on
 * after a delay. initData starts the RxPermissions request and registers with EventBus;
 * PermissionResultAction then picks between the delayed hop, the explanation dialog and the
 * settings screen. Coming back from any activity started here also schedules the hop. A
 * TaggedValue event with value 100 closes the splash, so the registration in initData must stay
 * paired with the unregistration in onDestroy.
 */
package com.zendanix.doit.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.sm.lib.thread.ThreadManager;
import com.sm.lib.vo.TaggedValue;

public class SplashActivity extends BaseActivity {

    private static final String[] permissions = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void requestPermissions() {
        // The result goes to PermissionResultAction, which is handed this activity so it can call back
        // into goToMainDelayed, showPermissionDialog or openAppSettings.
        RxPermissions.getInstance(this).request(permissions).subscribe(new PermissionResultAction(this));
    }

    final void goToMainDelayed() {
        // The main-screen hop waits 2000 ms on ThreadManager; SplashDelayTask holds this activity,
        // so the task keeps it reachable until it runs.
        ThreadManager.getInstance().postDelayed(new SplashDelayTask(this), 2000);
    }

    final void openAppSettings() {
        // Opens this app's own details page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Request code 1002 is never checked in onActivityResult, so coming back from settings
        // always leads on to goToMainDelayed.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void initData() {
        requestPermissions();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWindow() {
        // requestWindowFeature only works before any content is set, so BaseActivity has to call
        // initWindow before it sets the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false).setTitle(R.string.need_permission).setMessage(R.string.need_permission_hint)
                .setPositiveButton(R.string.ok, new PermissionDialogPositiveListener(this))
                .setNegativeButton(R.string.no, new PermissionDialogNegativeListener(this))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and result code, so the user moves on whether or not
        // permissions were granted in settings.
        goToMainDelayed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedValue event) {
        // Any other value is ignored; the MAIN thread mode makes finish run on the UI thread.
        if (event.value == 100) {
            finish();
        }
    }

}
