/*
 * Full-width dialog that shows a habit report card filled from a ShareInfo and shares a screenshot
 * of that card through WxShareHelper. onCreate sets the layout, fills the view fields through
 * ButterKnife, widens the window to the screen and only then calls bindReport. The two share
 * buttons reach onViewClicked through the generated binding. That method draws llShareInfo into a
 * bitmap and sends it to the chosen WeChat scene.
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

import butterknife.ButterKnife;

import com.zendanix.doit.helper.WxShareHelper;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.meirizuodao.R;

import com.sm.lib.image.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class HabitReportShareDialog extends Dialog {

    private Activity activity;
    private ShareInfo report;
    ImageView ivIconHead;
    TextView tvNickname;
    LinearLayout llBaseInfo;
    TextView tvSignResult;
    ImageView ivHabitLogo;
    TextView tvSignTime;
    TextView tvHabit;
    TextView tvHabitDesc;
    ImageView ivRocket;
    TextView tvSignDay;
    TextView tvDate;
    LinearLayout llDateInfo;
    Button btnShareFriendsCircle;
    Button btnShareFriend;
    View llShareInfo;

    public HabitReportShareDialog(Activity activity, ShareInfo report) {
        // The CustomDialog theme supplies the base look; position and entry animation are set
        // later in onCreate.
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.report = report;
    }

    private void bindReport() {
        // A null report leaves the layout's default content, images included.
        if (report != null) {
            ImageLoader.loadImage(activity, report.headIconUrl, ivIconHead, R.drawable.ic_default_head, R.drawable.ic_default_head);
            ImageLoader.loadImageNoFade(activity, report.habitIconUrl, ivHabitLogo, R.drawable.ic_habit_state_disable, R.drawable.ic_habit_state_disable);
            // An unsigned report shows the habit icon desaturated; a signed one shows it in full
            // colour.
            setGrayscale(ivHabitLogo, report.signed);
            tvNickname.setText(report.nickname);
            tvSignTime.setText(report.signTime);
            tvHabit.setText(report.habitTitle);
            tvHabitDesc.setText(report.habitDesc);
            tvSignDay.setText(report.signDay);
            tvDate.setText(report.signDate);

            // Only the signed state restyles the card; unsigned reports keep the layout's default
            // colours, clock icon and rocket image.
            if (report.signed) {
                tvSignResult.setText(R.string.text_sign_success_desc);
                tvSignResult.setBackgroundResource(R.drawable.orange_circle_bg);
                Drawable colorDrawable = activity.getResources().getDrawable(R.drawable.clock_light);
                tvSignTime.setCompoundDrawablesWithIntrinsicBounds(colorDrawable, null, null, null);
                tvSignTime.setTextColor(activity.getResources().getColor(R.color.bg_pale_red));
                tvDate.setTextColor(activity.getResources().getColor(R.color.head_portrait_border));
                llDateInfo.setBackgroundResource(R.drawable.pale_red_circle_bg);
                ivRocket.setImageResource(R.drawable.rocket_light);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window nothing is set up: no content view, no bindings, no report.
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomMenuAnimation);
        // requestFeature must come before setContentView, or Android throws once content has been
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_grade);
        llShareInfo = findViewById(R.id.ll_share_info);
        // Binding must follow setContentView, because the lookups search the content just set; it
        // also assigns llShareInfo again with the same view.
        ButterKnife.bind(this);

        Display display = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        // Only the width is changed, to the display's width in pixels; the height keeps the
        // layout's value.
        lp.width = display.getWidth(); // 宽度设置为屏幕
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        // Runs last because it writes into the view fields that ButterKnife has just filled.
        bindReport();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_share_friends_circle:
                // The timeline share leaves this dialog open, while the chat share below also
                // dismisses it.
                showShareDialog(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.btn_share_friend:
                // Timeline share is WXSceneTimeline and friend share is WXSceneSession, the type
                // value passed to WxShareHelper.
                showShareDialog(SendMessageToWX.Req.WXSceneSession);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The card must already be laid out, since a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    private void showShareDialog(int type) {
        // 分享卡片截图，type 0 微信好友，1 朋友圈
        Bitmap bitmap = Bitmap.createBitmap(llShareInfo.getWidth(), llShareInfo.getHeight(), Bitmap.Config.ARGB_8888);
        // The card is drawn as it looks now, so the bitmap includes the styling bindReport
        // applied.
        llShareInfo.draw(new Canvas(bitmap));
        WxShareHelper.getInstance(activity).shareImage(bitmap, type);
    }

    /**
     * 未签到时将ImageView设置为灰白色
     */
    private void setGrayscale(ImageView imageView, boolean isSign) {
        // Saturation 0 gives a grayscale matrix; the filter is built every call and then either
        // kept or cleared below.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(colorFilter);

        if (isSign) {
            // Clearing the filter restores the icon's own colours for a signed report.
            imageView.setColorFilter(null);
        }else {
            imageView.setColorFilter(colorFilter);
        }
    }
}
