/*
 * Runs a one-time check-in for the habit whose id arrives in the "habitId" extra. It starts a
 * rocket fly-up animation and sends the sign request at the same time, and the request's reply
 * sets signSuccess. When the animation ends, both images are hidden and a SignDialog is shown with
 * that flag. Dismissing the dialog posts TaggedValue 108 on the default EventBus, and onEvent
 * turns it into a result toast and closes the screen. onEvent is registered in onCreate and
 * removed in onDestroy, and signSuccess is the only state the request callback and the animation
 * path share.
 */
package com.zendanix.doit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdSignAct;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.SignDialog;
import com.zendanix.meirizuodao.R;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 签到 Activity
 *
 */
@Route(path = "/habit/sign")
public class HabitSignActivity extends AppCompatActivity {

    private String habitId;
    private ImageView rocketView, rocketBgView;
    private boolean signSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26; on API 26 and above no orientation is requested
        // here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        }
        setContentView(R.layout.activity_sign);

        rocketView = findViewById(R.id.iv_rocket);
        rocketBgView = findViewById(R.id.iv_rocket_bg);
        Animation flyUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rocket_fly_up);
        flyUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rocketView.setVisibility(View.GONE);
                rocketBgView.setVisibility(View.GONE);
                // The dialog gets signSuccess as it stands at this moment, so it reflects the
                // reply only if the request has already completed.
                SignDialog dialog = new SignDialog(HabitSignActivity.this, habitId, signSuccess);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Value 108 is the one onEvent in this class handles, and the post reaches
                        // it because the activity registered on the same default bus.
                        EventBus.getDefault().post(new TaggedValue(108));
                    }
                });
                dialog.show();
            }
        });
        rocketView.startAnimation(flyUp);

        Intent intent = getIntent();
        if (intent != null) {
            habitId = intent.getStringExtra("habitId");
        }
        // With no intent or no extra, no request is sent and signSuccess stays false, yet the
        // animation and dialog still run.
        if (habitId != null) {
            requestSign(habitId);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Sends the sign command for the logged-in user id and the given habit. The callbacks split
     * outcomes into a parsed reply, a network error and a server failure, and the last two only
     * show a toast.
     */
    private void requestSign(final String habitId) {
        final CmdExecutor executor = new CmdSignAct();
        executor.execute(new RequestListeners.Listener() {

            @Override
            public void onSuccess(String json) {
                // A null body is treated as a parse error and leaves signSuccess false.
                if (json != null) {
                    CmdSignAct.Results results = (CmdSignAct.Results) executor.parseResult(json);
                    handleSignResult(results);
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
        }, LoginManager.getUserId(), habitId);
    }

    /**
     * signSuccess becomes true only when the status code equals BaseCmd.successCode, data is
     * present and failReason is null or empty. Nothing here sets it back to false, and a null
     * results object is ignored without a message.
     */
    private void handleSignResult(CmdSignAct.Results results) {
        if (results != null) {
            if (results.statusCode == BaseCmd.successCode) {
                if (results.data != null) {
                    if (TextUtils.isEmpty(results.data.failReason)) {
                        signSuccess = true;
                    }
                }
            } else {
                // A non-success status shows the server's own message instead of a fixed string.
                ToastUtils.showToast(getApplicationContext(), results.statusMsg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every TaggedValue posted on the default bus, delivered on the main thread; only 108
     * is handled and other values fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue tagValue) {
        switch (tagValue.value) {
            case 108:
                if (signSuccess) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.sign_state_success));
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.sign_state_fail));
                }
                finish();
                break;
            default:
                break;
        }
    }
}
