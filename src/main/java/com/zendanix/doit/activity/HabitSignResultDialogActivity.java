/*
 * Shown after a habit sign-in as a full-width, dialog-style screen that the back key cannot close.
 * It displays the persisted days and level data passed in the intent. The user can write text,
 * attach up to three images and publish them as a dynamic through CmdDynamicPub, or open a share
 * dialog. Images are picked with Boxing and uploaded one at a time, and their returned URLs are
 * kept in imageUrls, which drives the grid and becomes the JSON image list on publishing. Close,
 * share and finish each post the same EventBus TaggedValue alongside their action.
 */
package com.zendanix.doit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zendanix.meirizuodao.R;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdExecutor;
import com.zendanix.doit.cmd.CmdDynamicPub;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.doit.widget.NineGridImageLayout;
import com.zendanix.doit.widget.HabitShareDialog;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.request.RequestListeners;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HabitSignResultDialogActivity extends Activity implements View.OnClickListener {
    private String habitId;
    private String habitName;
    private int persistDay,nextLevelDay;
    private String levelLabel,nextLevelLabel;

    private TextView habitNameText,persistDayText,nextLevelDayText,nextLevelLabelText,levelLabelText;
    TextView footerText;
    private EditText contentEdit;
    private CheckBox shareCheck;
    TextView addPhotoButton;
    NineGridImageLayout imageLayout;

    /**
     * URLs of uploaded images in upload order. Its size caps further picks at three in total, and
     * it is the list that the grid and the preview show.
     */
    List<String> imageUrls=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = this.getWindow();
        // With no window, onCreate stops here before any layout or listener is set.
        if (win == null) return;

        // requestWindowFeature must run before setContentView, so these two calls cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_sign_result_dialog);
        Display display=getWindowManager().getDefaultDisplay();     //为获取屏幕宽、高
        WindowManager.LayoutParams wlp=getWindow().getAttributes();   //获取对话框当前的参数值
        wlp.width=display.getWidth();    //宽度填充屏幕
        // The changed width takes effect only once the attributes are written back to the window.
        getWindow().setAttributes(wlp);

        habitNameText= findViewById(R.id.habitNameText);
        persistDayText= findViewById(R.id.persistDayText);
        nextLevelDayText= findViewById(R.id.nextLevelDayText);
        nextLevelLabelText= findViewById(R.id.nextLevelLabelText);
        levelLabelText= findViewById(R.id.levelText);
        footerText= findViewById(R.id.footerText);
        addPhotoButton= findViewById(R.id.addPhotoButton);
        contentEdit= findViewById(R.id.contentEdit);
        shareCheck= findViewById(R.id.shareCheck);
        imageLayout= findViewById(R.id.imageLayout);
        
        // Taps on the dialog body reach onClick but match none of its branches, so they are
        // consumed with no effect.
        findViewById(R.id.dialogLayout).setOnClickListener(this);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.finishButton).setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(contentWatcher);
        Intent intent=getIntent();
        if(intent!=null){
            habitId=intent.getStringExtra("habitId");
            habitName=intent.getStringExtra("habitName");
            persistDay=intent.getIntExtra("persistDay",0);
            nextLevelDay=intent.getIntExtra("nextLevelDay",0);
            levelLabel=intent.getStringExtra("levelLabel");
            nextLevelLabel=intent.getStringExtra("nextLevelLabel");
        }
        habitNameText.setText(habitName);
        persistDayText.setText(getString(R.string.persistence_day,persistDay));
        nextLevelDayText.setText(getString(R.string.next_level_day, nextLevelDay));
        levelLabelText.setText(levelLabel);
        nextLevelLabelText.setText(getString(R.string.next_level_label,nextLevelLabel));
        // The credit toast appears every time onCreate runs, including on recreation.
        ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_gift_credit));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed. The screen closes only through the close button, or through finish
        // when publishing succeeds or there is nothing to publish.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.closeButton){
            MobclickAgent.onEventValue(getApplicationContext(),"index.clock_in_close",null,0);
            EventBus.getDefault().post(new TaggedValue(108));
            finish();
        }else if(id==R.id.shareButton){
            // Sharing opens a dialog but keeps this screen open; the event is posted all the same.
            shareResult();
            MobclickAgent.onEventValue(getApplicationContext(),"index.clock_in_share",null,0);
            EventBus.getDefault().post(new TaggedValue(108));
        }else if(id==R.id.finishButton){
            // The event is posted right after the request starts, before the response says whether
            // publishing worked.
            submitDynamic();
            MobclickAgent.onEventValue(getApplicationContext(),"index.clock_in_finish",null,0);
            EventBus.getDefault().post(new TaggedValue(108));
        }else if(id==R.id.addPhotoButton){
            // The add button stays hidden from then on. Further picks start from the image
            // layout's add cell.
            addPhotoButton.setVisibility(View.GONE);
            setupImageLayout();
            pickImages();
        }
    }

    final void pickImages(){
        BoxingConfig config=new BoxingConfig(BoxingConfig.Mode.MULTI_IMG)
                .needCamera(R.drawable.ic_camera).needGif()
                .withMaxCount(3 - imageUrls.size());
        Boxing boxing=Boxing.of(config);
        boxing.withIntent(this, BoxingActivity.class);
        boxing.start(this,1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ArrayList<BaseMedia> medias = Boxing.getResult(data);
            if (medias != null) {
                // The count is checked again here. If more images come back than there are free
                // slots, such as two when one is free, the whole pick is dropped and nothing is
                // uploaded.
                if(medias.size()>3-imageUrls.size()){
                    ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_over_upload_limit));
                    return;
                }
                // Uploads start at index 0 and chain themselves, so only one request runs at a
                // time.
                uploadImage(0,medias);
            }
            else {
                ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_upload_image_failed));
            }
        }
    }

    /**
     * 上传图片，图片字段名img，图片保存文件夹guid dynamic
     * @param index 图片序号
     * @param medias 要上传的图片集
     */
    final void uploadImage(final int index, final ArrayList<BaseMedia> medias){
        // Guards against an index past the end; the success branch already stops before passing
        // the last index.
        if(index>=medias.size()){
            return;
        }

        BaseMedia media = medias.get(index);
        File imgFile = new File(media.getPath());
        ImageLoader.uploadImage("https://upload.example/habit/repertory/img_upload","dynamic",imgFile,new ImageLoader.UploadCallback() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_upload_image_failed));
                    }
                });
            }

            @Override
            public void onSuccess(final String imgUrl) {
                // The upload answers on OkHttp's thread, so the views are touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageUrls.add(imgUrl);
                        imageLayout.setUrlList(imageUrls);

                        // With three media, indexes 0 and 1 start the next upload, and index 2
                        // shows the success toast.
                        if(index<medias.size()-1){
                            uploadImage(index+1,medias);
                        }else {
                            ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_upload_image_success));
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化拍摄图片展示
     */
    private void setupImageLayout(){
        imageLayout.setSpacing(getResources().getDimension(R.dimen.spacing_normal));
        imageLayout.setType(1);
        imageLayout.setUrlList(imageUrls);
        imageLayout.setOnImageClickListener(new NineGridImageLayout.OnImageClickListener() {
            @Override
            public void onImageClick(int position, String url, ImageView imageView) {
                // The cast holds because imageUrls is created as an ArrayList. The preview
                // receives the full list and the tapped position.
                ARouter.getInstance().build("/image/preview")
                        .withStringArrayList("imageList", (ArrayList<String>) imageUrls)
                        .withInt("position", position)
                        .navigation();
            }
        });
        imageLayout.setOnEditStateClickListener(new NineGridImageLayout.OnEditStateClickListener() {
            @Override
            public void onAddClick(int position) {
                pickImages();
            }

            @Override
            public void onDeleteClick(int position) {
                // Removing by position only drops the URL from the list, which frees a slot for
                // another pick.
                imageUrls.remove(position);
                imageLayout.setUrlList(imageUrls);
            }
        });
    }

    /**
     * 提交动态
     */
    private void submitDynamic(){
        String content=contentEdit.getText().toString();
        // With empty text and no images there is nothing to publish, so the screen just closes
        // without a request.
        if(TextUtils.isEmpty(content)&&imageUrls.size()==0){
            finish();
            return;
        }
        // Images are sent as a JSON array string from Gson, the video URL is empty, and the share
        // flag is 2 when the share box is checked and 1 otherwise.
        requestDynamicPub(content,new Gson().toJson(imageUrls),"",shareCheck.isChecked()?2:1);
    }

    /**
     * 发布动态
     * @param content 动态内容
     * @param urls 图片地址集
     */
    private void requestDynamicPub(String content,String urls,String videoUrl,int isShareHabit){
        final CmdExecutor<CmdDynamicPub.Results> cmd=new CmdDynamicPub();
        cmd.execute(new RequestListeners.Listener() {
            @Override
            public void onFailure(Exception e) {
                handleDynamicPubResult(null);
            }

            @Override
            public void onError(Exception e) {
                handleDynamicPubResult(null);
            }

            @Override
            public void onSuccess(String data) {
                handleDynamicPubResult(cmd.parseResult(data));
            }
        },LoginManager.getUserId(),habitId,content,urls,videoUrl, isShareHabit);
    }

    final void handleDynamicPubResult(BaseCmd.ResponseStatus result){
        // Failures and errors arrive as null and return silently, leaving the screen open so
        // finish can be tapped again.
        if(result==null){
            return;
        }
        if(result.statusCode==BaseCmd.successCode){
            ToastUtils.showToast(getApplicationContext(),getApplicationContext().getString(R.string.tip_text_handle_success));
            finish();
        }else {
            ToastUtils.showToast(getApplicationContext(),result.statusMsg);
        }
    }

    /**
     * 分享结果
     */
    private void shareResult(){
        ShareInfo shareInfo=new ShareInfo();
        // shareUrl carries the habit id and shareText carries the persisted-day count as text;
        // HabitShareDialog decides how they are used.
        shareInfo.shareUrl =habitId;
        shareInfo.habitTitle =habitName;
        shareInfo.shareText = String.valueOf(persistDay);

        HabitShareDialog dialog=new HabitShareDialog(this, shareInfo);
        dialog.show();
    }

    private TextWatcher contentWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the current length after each change; typing the fifth character shows 5
            // through input_count_text.
            footerText.setText(getString(R.string.input_count_text,s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
