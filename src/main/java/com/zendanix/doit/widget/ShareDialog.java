/*
 * Shows a bottom sheet of share channels and sends content fixed at construction to WeChat through
 * WxShareHelper. Picking a radio button chooses the WeChat scene, shareTo chooses the message kind
 * from the type code, and the sheet dismisses right after. The cancel button only shows a toast
 * and dismisses. All share data is final and set once in the constructor, so each instance shares
 * a single piece of content.
 */
package com.zendanix.doit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zendanix.doit.helper.WxShareHelper;
import com.zendanix.meirizuodao.R;
import com.sm.lib.ui.Logger;
import com.sm.lib.widget.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareDialog extends Dialog {

    /**
     * Chooses the message kind in shareTo: 1 text, 2 image, 3 webpage, 4 mini program. Any other
     * value shares nothing but still dismisses.
     */
    private final int shareType;
    private final String webpageUrl, title, description, miniProgramId, miniProgramPath;
    private final Bitmap thumbnail;
    private RadioGroup channelGroup;
    private Button cancelButton;
    private Activity activity;

    public ShareDialog(Activity activity, String webpageUrl, Bitmap thumbnail, String title, String description, String miniProgramId, String miniProgramPath, int type) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.webpageUrl = webpageUrl;
        this.thumbnail = thumbnail;
        this.title = title;
        this.description = description;
        this.miniProgramId = miniProgramId;
        this.miniProgramPath = miniProgramPath;
        this.shareType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);//显示在底部
        window.setWindowAnimations(R.style.BottomMenuAnimation);
        setContentView(R.layout.dialog_share_layout);

        Display d = this.activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();  //设置宽度为屏幕宽度
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        channelGroup = findViewById(R.id.rg_share_channel);
        cancelButton = findViewById(R.id.btn_cancel);
        //设置按钮点击事件监听器
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(activity, "分享取消");
                dismiss();
            }
        });

        // The share fires only when the checked button changes. If the same dialog is shown again,
        // tapping the button that is still checked sends nothing.
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The scene is the chat for every channel except the friends-circle button, which
                // gives the timeline.
                int wxShareType = SendMessageToWX.Req.WXSceneSession;
                switch (checkedId) {
                    case R.id.rb_share_friends_circle:
                        // 朋友圈
                        wxShareType = SendMessageToWX.Req.WXSceneTimeline;
                        break;
                }
                shareTo(wxShareType);
                dismiss();
            }
        });
    }

    /**
     * Every kind receives the scene flag except the mini program, which is sent without it. For
     * type 4, the chosen channel therefore does not change the call.
     */
    private void shareTo(int sceneFlag) {
        Logger.debug("shareType");
        WxShareHelper wxShareHelper = WxShareHelper.getInstance(activity);
        switch (shareType) {
            case 3:
                // Webpage shares use every stored field except the mini program id and path.
                wxShareHelper.shareWebpage(webpageUrl, thumbnail, title, description, sceneFlag);
                break;
            case 4:
                wxShareHelper.shareMiniProgram(miniProgramId, miniProgramPath, title, description, thumbnail);
                break;
            case 2:
                wxShareHelper.shareImage(thumbnail, sceneFlag);
                break;
            case 1:
                // Text shares send only the description; the title is ignored.
                wxShareHelper.shareText(description, sceneFlag);
                break;
        }
    }
}
