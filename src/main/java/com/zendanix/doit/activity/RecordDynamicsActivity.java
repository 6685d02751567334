/*
 * Lets the user write a post of text plus images for a habit and publish it. Images go through a
 * chain: pickImage opens the system content picker, the chosen Uri is cropped by uCrop into a
 * fixed temp file, and that file is uploaded. The returned URL is put at the front of imageUrls,
 * the one list shared by the nine-grid layout, the preview route and the submitted JSON.
 * Public/private is kept as an Integer tag on stateText, starting at 2 and changed by a
 * TaggedValue event with value 113, so the EventBus register in onCreate must stay paired with the
 * unregister in onDestroy.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdDynamicPub;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.widget.DynamicsAuthorityDialog;
import com.zendanix.doit.widget.NineGridImageLayout;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;
import com.sm.lib.widget.ToastUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录动态
 *
 */
@Route(path = "/dynamics/record")
public class RecordDynamicsActivity extends BaseToolbarActivity {

    private EditText contentEdit;
    private NineGridImageLayout imageLayout;
    private TextView confirmButton;
    private TextView stateText;
    private TextView lengthText;
    /**
     * Name of the single crop output file under getExternalFilesDir(null); startCrop writes it and
     * uploadImage reads it back by the same name, so each crop overwrites the previous one.
     */
    private String tmpFileName = "tmp.png";
    /**
     * Uploaded image URLs, newest first because each upload is inserted at index 0; with no images
     * Gson turns it into "[]" on submit.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Null when the launching intent carries no "habitId" extra; passed unchanged to the publish
     * request.
     */
    private String habitId;
    /**
     * Chooses which event publishDynamic's success path posts before closing.
     */
    private boolean fromDynamicsIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentEdit = findViewById(R.id.et_content);
        imageLayout = findViewById(R.id.ng_image);
        confirmButton = findViewById(R.id.tv_confirm);
        stateText = findViewById(R.id.tv_state);
        lengthText = findViewById(R.id.tv_content_length);
        final TextView noRemindText = findViewById(R.id.tv_no_remind);

        // Only refreshes the character counter; the text itself is read once, in submit.
        contentEdit.addTextChangedListener(contentWatcher);
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                submit();
            }
        });
        findViewById(R.id.rl_position).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
            }
        });
        findViewById(R.id.rl_state).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 弹框选择动态是否公开
                DynamicsAuthorityDialog dialog = new DynamicsAuthorityDialog(RecordDynamicsActivity.this, null);
                dialog.show();
            }
        });

        // 点击后不再自动提示
        noRemindText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                PreferenceUtils.putBoolean(getApplicationContext(), "isStopAutoGotoDynamicsActivity", true);
                noRemindText.setVisibility(View.GONE);
                ToastUtils.showToast(getApplicationContext(), getString(R.string.dynamics_remind_no_more));
            }
        });

        // 默认设置为公开
        stateText.setText(R.string.dynamics_state_public);
        // submit unboxes this tag with (int), so it must always hold an Integer; 2 means public
        // per publishDynamic's authority values, and onEvent replaces it.
        stateText.setTag(2);

        Intent params = getIntent();
        if (params != null) {
            habitId = params.getStringExtra("habitId");
            fromDynamicsIndex = params.getBooleanExtra("startFromDynamicsIndex", false);
        }

        // Once the "don't remind" flag has been stored by the click handler above, the button
        // stays hidden on later visits.
        if (PreferenceUtils.getBoolean(getApplicationContext(), "isStopAutoGotoDynamicsActivity", false)) {
            noRemindText.setVisibility(View.GONE);
        }

        initImageLayout();
        // Needed for onEvent to receive authority changes; without the unregister in onDestroy the
        // bus would keep a reference to a finished activity.
        EventBus.getDefault().register(this);
    }

    /**
     * 【按钮】 提交记录
     */
    private void submit() {
        String content = contentEdit.getText().toString();

        // TextUtils.isEmpty only rejects null or zero length, so whitespace-only text passes, and
        // images alone cannot be posted without text.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), R.string.toast_data_not_enough);
            return;
        }

        // Address is always sent empty; for example two uploads with URLs a then b are sent as the
        // JSON array ["b","a"].
        publishDynamic(content, new Gson().toJson(imageUrls), "", (int) stateText.getTag());
    }

    /**
     * 发布动态
     *
     * @param content     动态内容
     * @param imageUrlsJson 图片（json 格式的数组）
     * @param address     地址
     * @param authority   动态权限， 1 不公开 2 公开
     */
    private void publishDynamic(String content, String imageUrlsJson, final String address, int authority) {
        // The same cmd instance both sends the request and parses the raw response string, which
        // is cast to a plain status object.
        final CmdExecutor cmd = new CmdDynamicPub();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onSuccess(String response) {
                // A null body is reported as a parse error; onError maps to a network message and
                // onFailure to a server message.
                if (response != null) {
                    BaseCmd.ResponseStatus result = (BaseCmd.ResponseStatus) cmd.parseResult(response);
                    handlePublishResult(result);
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
        }, LoginManager.getUserId(), habitId, content, imageUrlsJson, address, authority);
    }

    /**
     * 处理动态发布结果
     *
     * @param status 状态
     */
    private void handlePublishResult(BaseCmd.ResponseStatus status) {
        // A null status shows nothing and leaves the screen open; only the success code posts an
        // event and finishes.
        if (status != null) {
            if (status.statusCode == BaseCmd.successCode) {

                if (fromDynamicsIndex) {
                    EventBus.getDefault().post(new TaggedValue(115));
                } else {
                    EventBus.getDefault().post(new TaggedValue(116));
                }
                finish();
            } else {
                ToastUtils.showToast(getApplicationContext(), status.statusMsg);
            }
        }
    }

    /**
     * Initialised as a field, so it already exists when onCreate attaches it.
     */
    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length against a fixed 120, e.g. 35 characters gives "35/120";
            // nothing here stops input beyond that.
            lengthText.setText(s.length() + "/120");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initImageLayout() {
        imageLayout.setSpacing(getResources().getDimension(R.dimen.item_padding_4dp));
        imageLayout.setType(1);
        // The layout is handed the same list instance that uploads and deletes change; each change
        // is followed by another setUrlList call to redraw.
        imageLayout.setUrlList(imageUrls);
        imageLayout.setOnImageClickListener(new NineGridImageLayout.OnImageClickListener() {
            @Override
            public void onImageClick(int position, String url, ImageView imageView) {
                // 预览图片
                ARouter.getInstance().build("/image/preview")
                        .withStringArrayList("imageList", (ArrayList<String>) imageUrls)
                        .withInt("position", position)
                        .navigation();
            }
        });
        imageLayout.setOnEditStateClickListener(new NineGridImageLayout.OnEditStateClickListener() {
            @Override
            public void onAddClick(int position) {
                // 添加图片
                pickImage();
            }

            @Override
            public void onDeleteClick(int position) {
                // 删除图片
                imageUrls.remove(position);
                imageLayout.setUrlList(imageUrls);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Matches the request code used by pickImage; a cancelled pick is ignored.
            case 1001:
                if (resultCode == RESULT_OK) {
                    handlePickResult(data);
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    handleCropResult(data);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // UCrop answers a failed crop under its request code with its error result code.
                    final Throwable cropError = UCrop.getError(data);
                    showCropError(cropError);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理选择的图片
     */
    private void handlePickResult(Intent data) {
        // A result whose data has no Uri is skipped without a message.
        Uri uri = data.getData();
        if (uri != null) {
            startCrop(uri);
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri 图片地址
     */
    private void startCrop(Uri uri) {
        // Output goes to the temp file; the crop keeps the source image's aspect ratio instead of
        // a fixed one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalFilesDir(null), tmpFileName)))
                .useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        // Three values, one per uCrop tab: all gestures on the first and third, none on the
        // second.
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);// 各选项卡允许的手势
        options.setHideBottomControls(false);
        options.setShowCropGrid(false);// 裁剪网格
        options.setCircleDimmedLayer(false);// 圆形裁剪框
        options.setShowCropFrame(true);// 边框
        options.setCompressionQuality(80);// 图片质量

        uCrop.withOptions(options);
        // uCrop returns under UCrop.REQUEST_CROP, handled in onActivityResult.
        uCrop.start(this);
    }

    /**
     * 选择图片
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1001);
    }

    /**
     * 裁剪错误提示
     *
     * @param throwable 裁剪错误
     */
    private void showCropError(final Throwable throwable) {
        // Falls back to a fixed message when uCrop supplies no error object.
        if (throwable != null) {
            ToastUtils.showToast(getApplicationContext(), throwable.getMessage());
        } else {
            ToastUtils.showToast(getApplicationContext(), "\u65e0\u6cd5\u526a\u5207\u9009\u62e9\u56fe\u7247");
        }
    }

    /**
     * 处理裁剪结果
     */
    private void handleCropResult(Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        try {
            if (resultUri != null) {
                // The output Uri is only checked for null; uploadImage reads the temp file path,
                // which is the same target startCrop set.
                uploadImage(resultUri);
            } else {
                ToastUtils.showToast(getApplicationContext(), "\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param resultUri 图片地址
     */
    private void uploadImage(Uri resultUri) {
        // Sends the temp file under the "dynamic" category; callbacks arrive off the main thread,
        // so both paths post back with runOnUiThread.
        ImageLoader.uploadImage(
                "https://program.example/habit/repertory/img_upload",
                "dynamic",
                new File(getExternalFilesDir(null) + "/" + tmpFileName),
                new ImageLoader.UploadCallback() {
                    @Override
                    public void onFailure(IOException exception) {
                        // The image list is left unchanged; the user is told on the main thread.
                        exception.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getApplicationContext(), R.string.tip_text_upload_image_failed);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String imageUrl) {
                        // ImageLoader delivers onSuccess on an OkHttp worker thread, so the views
                        // are touched on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Index 0 keeps the newest image first; the list is re-set so the
                                // grid redraws.
                                imageUrls.add(0, imageUrl);
                                imageLayout.setUrlList(imageUrls);
                            }
                        });
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedValue value) {
        // Only value 113 is handled; its extra must be an Integer or the unboxing cast throws.
        if (value.value == 113) {
            int authority = (int) value.extra;
            stateText.setTag(authority);
            // 2 shows public, any other value shows private, and the tag keeps the raw value for
            // submit.
            stateText.setText(authority == 2 ? R.string.dynamics_state_public : R.string.dynamics_state_private);
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.dynamics_record);
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so no further events are delivered once the activity
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_dynamics;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }
}
