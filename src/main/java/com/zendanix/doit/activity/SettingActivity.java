/*
 * Shows the signed-in user's profile and settings, and sends each row tap to an edit screen, a
 * dialog or a server update. Profile data always comes from LoginManager's current user.
 * loadUserInfo copies it into the views on create and again whenever an EventBus TaggedValue of
 * 107 arrives. The avatar path runs in order: permission request, gallery pick with request code
 * 3, UCrop into a fixed file, image upload, then a CmdUpdateUserInfo call that resends every other
 * profile field. The push switch sends the same update and flips the checkbox back on any failure.
 */
package com.zendanix.doit.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.SmApplication;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdUpdateUserInfo;
import com.zendanix.doit.event.UserVo;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.helper.ShareDialogHelper;
import com.zendanix.doit.helper.VersionUpdater;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.ui.Logger;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DialogManager;
import com.sm.lib.widget.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

@Route(path = "/habit/setting")
public class SettingActivity extends BaseToolbarActivity {

    /**
     * Requested as one set: the RxPermissions callback gets true only when all three are granted,
     * and otherwise shows the denial dialog.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * File name of the crop output in the app's external files directory. startCrop writes it and
     * uploadAvatar reads the same path, so each crop overwrites the previous one.
     */
    private static String cropImageName = "appCropImage.png";
    /**
     * Snapshot taken by loadUserInfo. bindWeixin and bindPhone do nothing while it is null, while
     * changeNickname and changeSignature then pass a null extra.
     */
    private UserVo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected String getToolbarTitle() {
        return "设置";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @BindView(R.id.iv_icon_head)
    ImageView ivIconHead;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_introduction)
    TextView tvIntroduction;
    @BindView(R.id.tv_weixin)
    TextView tvWeixin;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.cb_push_switch)
    CheckBox cbPushSwitch;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before loadUserInfo, which writes into the bound views.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so the reload event only reaches a live screen.
        EventBus.getDefault().register(this);
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Nothing is reset when the user is null, so every view, the version text included, keeps
        // its layout default or its earlier value.
        userInfo = LoginManager.getCurrentUser();
        if (userInfo != null) {
            Logger.debug("用户信息=" + userInfo.toString());
            if (!TextUtils.isEmpty(userInfo.iconUrl)) {
                ImageLoader.loadImageNoFade(getApplicationContext(), userInfo.iconUrl, ivIconHead, R.drawable.ic_default_head, R.drawable.ic_default_head);
            }
            tvNickname.setText(userInfo.nickname);
            // Exactly "1" shows male and any other non-null value shows female; a null sex leaves
            // the text as it was.
            if (userInfo.sex != null) {
                if (userInfo.sex.equals("1")) {
                    tvSex.setText(R.string.setting_sex_man);
                } else {
                    tvSex.setText(R.string.setting_sex_woman);
                }
            }
            String signature = userInfo.signature;
            // An empty or null signature leaves whatever text the view already holds.
            if (!TextUtils.isEmpty(signature)) {
                tvIntroduction.setText(signature);
            }

            // Any value other than "1", null included, is shown as not bound.
            if ("1".equals(userInfo.isBindingWX)) {
                tvWeixin.setText(R.string.text_already_binding);
            } else {
                tvWeixin.setText(R.string.text_no_binding);
            }

            if ("1".equals(userInfo.isBindingPhone)) {
                tvPhone.setText(R.string.text_already_binding);
            } else {
                tvPhone.setText(R.string.text_no_binding);
            }

            tvVersion.setText("当前" + getAppVersionName());

            //1开启 0关闭
            if ("1".equals(userInfo.msgPushSwitch)) {
                cbPushSwitch.setChecked(true);
            } else {
                cbPushSwitch.setChecked(false);
            }
        }
    }

    /**
     * 获得当前APP版本名称
     */
    private String getAppVersionName() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        // Returned unchanged if looking up the app's own package throws.
        String versionName = "1";
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @OnClick({R.id.item_icon_head, R.id.item_nickname, R.id.item_sex, R.id.item_introduction,
            R.id.item_binding_weixin, R.id.item_binding_phone, R.id.item_change_password,
            R.id.item_current_version, R.id.item_recommend, R.id.cb_push_switch, R.id.btn_logout})
    public void onViewClicked(View view) {
        // Each id listed in @OnClick needs a case here; an id without one is ignored.
        switch (view.getId()) {
            case R.id.item_icon_head:
                chooseAvatar();
                break;
            case R.id.item_nickname:
                changeNickname();
                break;
            case R.id.item_sex:
                changeSex();
                break;
            case R.id.item_introduction:
                changeSignature();
                break;
            case R.id.item_binding_weixin:
                bindWeixin();
                break;
            case R.id.item_binding_phone:
                bindPhone();
                break;
            case R.id.item_change_password:
                changePassword();
                break;
            case R.id.item_current_version:
                checkVersion();
                break;
            case R.id.item_recommend:
                shareApp();
                break;
            case R.id.cb_push_switch:
                togglePushSwitch();
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    /**
     * 选择头像
     */
    private void chooseAvatar() {
        RxPermissions.getInstance(this)
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // The single value covers all entries of permissions together.
                        if (granted) {
                            openGallery();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    }
                });

    }

    /**
     * 修改昵称
     */
    private void changeNickname() {
        // Passes the cached nickname so the edit screen can prefill it; with no user the extra is
        // null.
        String nickname = userInfo == null ? null : userInfo.nickname;
        ARouter.getInstance()
                .build("/setting/changeNickname")
                .withString("nickname", nickname)
                .navigation();
    }

    /**
     * 修改性别
     */
    private void changeSex() {

    }

    /**
     * 修改简介
     */
    private void changeSignature() {
        String signature = userInfo == null ? null : userInfo.signature;
        ARouter.getInstance()
                .build("/setting/changeSignature")
                .withString("signature", signature)
                .navigation();
    }

    /**
     * 绑定微信
     */
    private void bindWeixin() {
        // Only an isBindingWX of exactly "0" starts authorization. Any other value, null included,
        // shows the already-bound toast.
        if (userInfo != null) {
            // 0=未绑定，1=已绑定
            if ("0".equals(userInfo.isBindingWX)) {
                // send oauth request
                SendAuth.Req req = new SendAuth.Req();
                // The state string is echoed back with the OAuth response, so "binding_wx" marks
                // that response as coming from this binding action.
                req.scope = "snsapi_userinfo";
                req.state = "binding_wx";
                SmApplication.wxApi.sendReq(req);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.already_binding_wx);
            }
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        if (userInfo != null) {
            //1:已绑定
            if ("1".equals(userInfo.isBindingPhone)) {
                // Bound users go to the change screen with their current number and id. Everyone
                // else, a null flag included, goes to the binding screen.
                ARouter.getInstance()
                        .build("/setting/changePhone")
                        .withString("phone", userInfo.getMobile())
                        .withString("user_id", userInfo.getUserId())
                        .navigation();
            } else {
                ARouter.getInstance()
                        .build("/setting/bindingPhone")
                        .navigation();
            }
        }
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        // Reads the user fresh from LoginManager rather than from the cached userInfo field.
        UserVo user = LoginManager.getCurrentUser();
        if (user != null) {
            // With a bound phone the flow goes straight to code entry; otherwise it goes to phone
            // binding with channel "1".
            if ("1".equals(user.isBindingPhone)) {
                ARouter.getInstance()
                        .build("/setting/getAuthCode")
                        .navigation();
            } else {
                ARouter.getInstance()
                        .build("/setting/bindingPhone")
                        .withString("channel", "1")
                        .navigation();
            }
        }
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // A new VersionUpdater is built for every tap.
        new VersionUpdater(this, true).checkUpdate();
    }

    /**
     * 切换消息推送开关
     */
    private void togglePushSwitch() {
        // The CheckBox has already flipped its own state before the click arrives, so checking it
        // gives "1" and unchecking it gives "0".
        String pushSwitch = cbPushSwitch.isChecked() ? "1" : "0";
        updatePushSwitch(pushSwitch);
    }

    /**
     * 更新推送开关
     */
    private void updatePushSwitch(final String newValue) {
        // Works on LoginManager's user rather than the userInfo field, so the stored copy is the
        // one updated on success.
        final UserVo currentUser = LoginManager.getCurrentUser();
        if (currentUser != null) {
            final CmdExecutor executor = new CmdUpdateUserInfo();
            // 顺序 accountId,sex,signature,nickname,headImg,msgPushSwitch
            String[] params = new String[]{currentUser.accountId, currentUser.sex, currentUser.signature, currentUser.nickname, currentUser.iconUrl, newValue};
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String result) {
                    // A null body is treated as a parse error and reverts the switch like any
                    // other failure.
                    if (result != null) {
                        CmdUpdateUserInfo.Results results = (CmdUpdateUserInfo.Results) executor.parseResult(result);
                        // Only the success code stores newValue back into LoginManager; the toast
                        // then follows that value.
                        if (results.statusCode == BaseCmd.successCode) {
                            currentUser.msgPushSwitch = newValue;
                            LoginManager.setCurrentUser(currentUser);
                            //1开启 0关闭
                            if ("1".equals(newValue)) {
                                ToastUtils.showToast(getApplicationContext(), R.string.toast_push_on);
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.toast_push_off);
                            }
                        } else {
                            // 恢复状态
                            restorePushSwitch(newValue);
                            ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                        }
                    } else {
                        // 恢复状态
                        restorePushSwitch(newValue);
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_parse_error);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network errors and server failures both revert the switch; only the toast
                    // text differs.
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_network_error);
                    // 恢复状态
                    restorePushSwitch(newValue);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.toast_server_error);
                    // 恢复状态
                    restorePushSwitch(newValue);
                }
            }, params);
        } else {
            // 恢复状态
            restorePushSwitch(newValue);
            // Without a user no request is sent and the switch is reverted at once.
            ToastUtils.showToast(getApplicationContext(), "用户信息为空");
        }
    }

    /**
     * 更新失败时恢复开关状态
     */
    private void restorePushSwitch(String msgPushSwitch) {
        Logger.debug("restoreCheckBoxState msgPushSwitch =" + msgPushSwitch);
        // The argument is the value that failed, not the one to restore. "1" means the user had
        // just checked the box, so it is unchecked again; anything else is checked again. For
        // example, unchecking sends "0", and on failure the box goes back to checked. setChecked
        // does not fire the click listener, so this does not loop back into togglePushSwitch.
        if ("1".equals(msgPushSwitch)) {
            cbPushSwitch.setChecked(false);
        } else {
            cbPushSwitch.setChecked(true);
        }
    }

    /**
     * 分享应用
     */
    private void shareApp() {
        // Decodes the bundled share image on every tap and hands it, with the link and texts, to
        // ShareDialogHelper.
        ShareDialogHelper.showShareDialog(this,
                "https://service.example/html/download.html",
                BitmapFactory.decodeResource(getResources(), R.drawable.share_app),
                "【有人@我】快来和我一起养成习惯~", "加入每日做到，养成你的人生目标", "", "", 3);
    }


    /**
     * 退出登录
     */
    private void logout() {
        // Nothing happens until the user confirms.
        DialogManager.getInstance().showConfirmDialog(this, getString(R.string.dialog_logout), getString(R.string.button_confirm), new DialogManager.DialogActionListener() {

            @Override
            public void onPositiveClick() {
                // Order of steps: the stored login is cleared, then TaggedValue 114 goes to other
                // subscribers, then the login route opens and this screen closes.
                LoginManager.logout();
                // 发送事件
                EventBus.getDefault().post(new TaggedValue(114));
                ARouter.getInstance()
                        .build("/user/login")
                        .navigation();
                finish();
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }


    /**
     * 权限被拒绝时，显示权限对话框，主动让用户选择授权
     */
    public void showPermissionDeniedDialog() {
        // Not cancelable, so the user has to choose settings or ignore.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_notice)
                .setMessage(R.string.dialog_message_no_permission)
                // 选择权限
                .setPositiveButton(R.string.dialog_btn_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                })
                // 忽略
                .setNegativeButton(R.string.dialog_btn_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * 打开App设置
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        // Request code 2 has no branch in onActivityResult, so returning from settings changes
        // nothing here. The user taps the avatar again to request permissions anew.
        startActivityForResult(intent, 2);
    }

    /**
     * 处理EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEvent(TaggedValue value) {
        // Only tag 107 is handled; every other TaggedValue reaching this subscriber is ignored.
        switch (value.value) {
            case 107:
                // 重新加载用户信息
                loadUserInfo();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    //*************************************************************Upload Image*********************************************************************************//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult requestCode =" + requestCode);
        // Code 3 comes back from openGallery's pick, and UCrop.REQUEST_CROP comes back from
        // startCrop.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // The pick result is processed only on KitKat and later, where data carries a
                    // content Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handlePickedImage(data);
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    handleCropResult(data);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // UCrop answers a failed crop under its request code with its error result code.
                    Throwable cropError = UCrop.getError(data);
                    showCropError(cropError);
                }
                break;
        }
    }

    /**
     * 显示图片裁剪失败消息
     */
    private void showCropError(Throwable throwable) {
        // Falls back to a fixed message when UCrop supplies no throwable.
        if (throwable != null) {
            ToastUtils.showToast(getApplicationContext(), throwable.getMessage());
        } else {
            ToastUtils.showToast(getApplicationContext(), "无法剪切选择图片");
        }
    }

    //*************************************************************UCrop*********************************************************************************//

    /**
     * 开启图片裁剪
     */
    private void startCrop(Uri uri) {
        Logger.debug("startCrop uri=" + uri);
        UCrop.Options options = new UCrop.Options();
        // Output goes to cropImageName in the external files directory, the path uploadAvatar
        // reads. withAspectRatio is applied after useSourceImageAspectRatio, so the final ratio is
        // 1:1 and the crop is square.
        UCrop uCrop = UCrop.of(uri,
                Uri.fromFile(new File(getExternalFilesDir(null), cropImageName)))
                .useSourceImageAspectRatio()
                .withAspectRatio(1, 1);
        // Gestures are set per tab: all for scale and aspect ratio, none for rotate.
        options.setAllowedGestures(UCropActivity.ALL,
                UCropActivity.NONE, UCropActivity.ALL);
        options.setToolbarTitle("移动和缩放");
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        // A round dimmed overlay with no frame or grid gives a circular avatar preview over the
        // square crop.
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * 开启手机相册
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 3 has to match the case in onActivityResult.
        startActivityForResult(intent, 3);
    }

    /**
     * 处理从相册选择界面返回的图片（4.4之后，返回的是内容Uri）
     */
    private void handlePickedImage(Intent data) {
        Logger.debug("handleImageOnKitKat data.getdata=" + data.getData());

        Uri uri = data.getData();
        // If the picker returns no Uri, nothing further happens.
        if (uri != null) {
            startCrop(uri);
        }
    }

    /**
     * 处理图片裁剪返回的URI
     */
    private void handleCropResult(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        try {
            if (resultUri != null) {
                // The cropped image is shown at once, before the upload runs. Any exception while
                // opening or decoding the image is only printed, and then the upload is skipped.
                InputStream in = getContentResolver().openInputStream(resultUri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ivIconHead.setImageBitmap(bitmap);
                // uploadAvatar only logs resultUri; the upload itself reads the fixed crop file.
                uploadAvatar(resultUri);
            } else {
                ToastUtils.showToast(getApplicationContext(), "获取图片失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(Uri resultUri) {
        Logger.debug("resultUri=" + resultUri);
        // Uploads the file at the fixed crop path under form field "icon". On failure only a log
        // is written, and the preview set by handleCropResult stays.
        ImageLoader.uploadImage("https://service.example/habit/repertory/img_upload", "icon", new File(getExternalFilesDir(null) + "/" + cropImageName), new ImageLoader.UploadCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.debug("上传头像失败 onFailure");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Logger.debug("上传头像成功url=" + response);
                // The response body is stored as the new iconUrl in LoginManager before
                // updateAvatarUrl reads it back.
                UserVo user = LoginManager.getCurrentUser();
                if (user != null) {
                    user.iconUrl = response;
                    LoginManager.setCurrentUser(user);
                }
                // 更新头像URL
                updateAvatarUrl();
            }
        });
    }

    /**
     * 更新头像Url到Server
     */
    private void updateAvatarUrl() {
        // Has to run after the upload has stored iconUrl, because it resends the whole profile
        // from LoginManager with the new URL in the headImg position.
        UserVo user = LoginManager.getCurrentUser();
        if (user != null) {
            final CmdExecutor executor = new CmdUpdateUserInfo();
            // 顺序 accountId,sex,signature,nickname,headImg,msgPushSwitch
            String[] params = new String[]{user.accountId, user.sex, user.signature, user.nickname, user.iconUrl, user.msgPushSwitch};
            executor.execute(new RequestListeners.Listener() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        CmdUpdateUserInfo.Results results = (CmdUpdateUserInfo.Results) executor.parseResult(result);
                        if (results.statusCode == BaseCmd.successCode) {
                            // 发送事件
                            EventBus.getDefault().post(new TaggedValue(110));
                            ToastUtils.showToast(getApplicationContext(), "上传头像成功");
                        } else {
                            ToastUtils.showToast(getApplicationContext(), results.statusMsg);
                        }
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
            }, params);
        }
    }

}
