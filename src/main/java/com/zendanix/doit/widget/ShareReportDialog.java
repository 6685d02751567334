/*
 * Builds a full-width share card for one habit check-in from a ShareInfo. When either share button
 * is tapped, it captures that card as a bitmap and hands it to WxShareHelper. onCreate sets up the
 * window, inflates the layout, binds the annotated fields and click handler through ButterKnife,
 * and only then fills the views in bindData. The signed flag decides the card's colors and icons,
 * and whether the habit logo is grayscale.
 */
package com.zendanix.doit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zendanix.doit.helper.WxShareHelper;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.ui.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareReportDialog extends Dialog {
    @BindView(R.id.btn_share_friend)
    Button btnShareFriend;

    @BindView(R.id.btn_share_friends_circle)
    Button btnShareFriendsCircle;

    @BindView(R.id.iv_icon_head)
    ImageView ivIconHead;

    @BindView(R.id.tv_nickname)
    TextView tvNickname;

    @BindView(R.id.ll_base_info)
    LinearLayout llBaseInfo;

    @BindView(R.id.tv_sign_result)
    TextView tvSignResult;

    @BindView(R.id.iv_habit_logo)
    ImageView ivHabitLogo;

    @BindView(R.id.tv_sign_time)
    TextView tvSignTime;

    @BindView(R.id.tv_habit)
    TextView tvHabit;

    @BindView(R.id.tv_habit_desc)
    TextView tvHabitDesc;

    @BindView(R.id.tv_sign_day)
    TextView tvSignDay;

    @BindView(R.id.tv_date)
    TextView tvDate;

    @BindView(R.id.iv_rocket)
    ImageView ivRocket;

    @BindView(R.id.ll_date_Info)
    LinearLayout llDateInfo;

    /**
     * The card region that captureView turns into the shared image.
     */
    @BindView(R.id.ll_share_info)
    View llShareInfo;

    private Activity activity;

    /**
     * May be null, in which case bindData leaves the layout's own content in place.
     */
    private ShareInfo shareData;


    public ShareReportDialog(Activity activity, ShareInfo shareData) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.shareData = shareData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A null window ends setup before the content view is set and before any field is bound.
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomMenuAnimation);// 添加动画
        //去掉系统自带的标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Comes after the no-title request, because Android rejects requestFeature once content
        // has been added.
        setContentView(R.layout.dialog_share_grade);
        llShareInfo = findViewById(R.id.ll_share_info);
        // Must follow setContentView so the views exist. It assigns each @BindView field,
        // llShareInfo included again, and routes both share buttons to onViewClicked.
        ButterKnife.bind(this);

        Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        getWindow().setAttributes(p);     //设置生效
        //点击空白区域消失
        setCanceledOnTouchOutside(true);


        // Runs last because it writes into the fields bound above.
        bindData();
    }

    private void bindData() {
        if (shareData == null) {
            return;
        }

        ImageLoader.loadImage(activity, shareData.headIconUrl, ivIconHead, R.drawable.ic_default_head, R.drawable.ic_default_head); //头像
        ImageLoader.loadImageNoFade(activity, shareData.habitIconUrl, ivHabitLogo, R.drawable.ic_habit_state_disable, R.drawable.ic_habit_state_disable); //习惯图标
        // Applied after the logo load call; the filter is set on the ImageView, not on the loaded
        // image.
        applyGrayscale(ivHabitLogo, shareData.signed);
        tvNickname.setText(shareData.nickname);
        tvSignTime.setText(shareData.signTime);
        tvHabit.setText(shareData.habitTitle); //习惯
        tvHabitDesc.setText(shareData.habitDesc); //习惯描述
        tvSignDay.setText(shareData.signDay); //打卡日
        tvDate.setText(shareData.signDate);

        // Only the signed case restyles the card. An unsigned check-in keeps the layout's default
        // text, colors and rocket image.
        if (shareData.signed) {
            tvSignResult.setText(R.string.text_sign_success_desc);
            tvSignResult.setBackgroundResource(R.drawable.orange_circle_bg); //签到结果背景
            Drawable drawable = activity.getResources().getDrawable(R.drawable.clock_light);
            tvSignTime.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            tvSignTime.setTextColor(activity.getResources().getColor(R.color.bg_pale_red)); //签到时间文字颜色
            tvDate.setTextColor(activity.getResources().getColor(R.color.head_portrait_border));
            llDateInfo.setBackgroundResource(R.drawable.pale_red_circle_bg);
            ivRocket.setImageResource(R.drawable.rocket_light);
        }
    }

    @OnClick({R.id.btn_share_friend, R.id.btn_share_friends_circle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_share_friend:
                // Captured before dismiss, while the card is still attached and laid out.
                Bitmap bitmap = captureView(llShareInfo);
                // The capture is passed with a fixed program id, page path, title and an empty
                // fourth argument.
                WxShareHelper.getInstance(activity).shareMiniProgram("YOUR_MINI_PROGRAM_ID", "/pages/index/index", "【有人@我】快来和我一起养成习惯~", "", bitmap);
                dismiss();
                break;
            case R.id.btn_share_friends_circle:
                Bitmap bitmap2 = captureView(llShareInfo);
                // Shares the captured card as a plain image to the timeline.
                WxShareHelper.getInstance(activity).shareImage(bitmap2, SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 获取视图截图
     */
    public Bitmap captureView(View view) {
        if (view != null) {
            Bitmap screenshot;
            // The bitmap matches the view's current size. A zero width or height makes
            // createBitmap throw IllegalArgumentException, so the view must already be laid out.
            // draw() renders the view and its children into the bitmap.
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshot);
            view.draw(c);
            return screenshot;
        }
        // A null view yields a null bitmap, which onViewClicked passes on to the share call as is.
        return null;
    }

    private void applyGrayscale(ImageView imageView, boolean signed) {
        Logger.debug("设置图片灰色");
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the color matrix into a grayscale filter.
        cm.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(colorMatrixColorFilter);
        // Net effect: grayscale only when unsigned; a signed check-in clears any filter.
        if (signed) {
            imageView.setColorFilter(null);
        } else {
            imageView.setColorFilter(colorMatrixColorFilter);
        }
    }
}
