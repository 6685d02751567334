/*
 * Two independent events each set a flag and call shareWhenReady: the first layout of the card,
 * and the end of its icon load. shareWhenReady goes ahead only once both flags are set and the
 * dialog is still showing, so whichever event comes last triggers the share. The card is then
 * drawn into a bitmap and handed to WxShareHelper as a mini program share whose path carries the
 * habit's shareUrl, after which the dialog is dismissed. bindData fills the card and starts the
 * icon load before the layout listener is attached, so both flags are pending from onCreate
 * onward.
 */
package com.zendanix.doit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendanix.doit.helper.WxShareHelper;
import com.zendanix.doit.share.ShareInfo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.ui.Logger;

/**
 * Renders the habit card, captures it as a bitmap once laid out and its head icon has loaded (or
 * failed), then shares it as a mini program thumbnail and closes. The user never acts on it.
 */
public class HabitShareDialog extends Dialog {

    private Activity activity;
    private ShareInfo habit;
    private ImageView iconView;
    private TextView nameView, descView, joinNumView, signNumView;
    private View shareLayout;
    /**
     * Both start false. laidOut is set by the one-shot layout listener; iconSettled is set by
     * bindData or by the posted icon callback.
     */
    private boolean laidOut, iconSettled;

    public HabitShareDialog(Activity activity, ShareInfo habit) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.habit = habit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setWindowAnimations(R.style.BottomMenuAnimation);
        // requestFeature must run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_habit);

        Display d = this.activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();  //设置宽度为屏幕宽度
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        shareLayout = findViewById(R.id.ll_share_habit);
        iconView = findViewById(R.id.iv_icon_head);
        nameView = findViewById(R.id.tv_habit_name);
        descView = findViewById(R.id.tv_habit_desc);
        joinNumView = findViewById(R.id.tv_join_num);
        signNumView = findViewById(R.id.tv_sign_num);
        bindData();
        shareLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call so that later layout passes cannot trigger
                        // shareWhenReady again.
                        shareLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        laidOut = true;
                        shareWhenReady();
                    }
                });
    }


    private void shareWhenReady() {
        // shareHabit dismisses the dialog, so this isShowing check turns any later trigger into a
        // no-op. Nothing is shared if the user closes the dialog by touching outside before both
        // flags are set.
        if (laidOut && iconSettled && isShowing()) {
            shareHabit();
        }
    }

    private void shareHabit()  {
        Bitmap bm = captureView(shareLayout);//创建bitmap并且开始绘制

        // A null habit gives an empty params value, as in
        // pages/infoflow/infoflow?params=&source=1. A non-null habit with a null shareUrl is
        // concatenated as the text null.
        String miniProgramPath = "pages/infoflow/infoflow?params=" + (habit == null ? "" : habit.shareUrl) + "&source=1";
        Logger.debug(miniProgramPath);
        String miniProgramId = "YOUR_MINI_PROGRAM_ID";

        WxShareHelper wxShareHelper = WxShareHelper.getInstance(activity);
        wxShareHelper.shareMiniProgram(miniProgramId, miniProgramPath, "【有人@我】快来和我一起养成习惯~", "", bm);
        dismiss();
    }

    private static Bitmap captureView(View view) {
        if (view != null) {
            // The bitmap takes the card's measured size, which is available because sharing waits
            // for laidOut.
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);// 将该view的图片画进bitmap中
            return bitmap;
        } else {
            return null;
        }
    }

    private void bindData() {
        // With no habit or no icon URL there is nothing to wait for, so the flag starts true and
        // only the layout pass gates the share.
        iconSettled = habit == null || habit.headIconUrl == null;
        if (habit != null) {
            ImageLoader.loadImage(activity.getApplicationContext(), habit.headIconUrl, iconView,
                    R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Both outcomes count as settled, so a failed icon never blocks the
                            // share. Returning false lets the image loader still put the loaded
                            // bitmap or the error drawable into the view.
                            onIconSettled();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            onIconSettled();
                            return false;
                        }
                    });
            // With a null habit none of these texts are set, and the card is captured with its
            // layout defaults.
            nameView.setText(habit.habitTitle);
            descView.setText(habit.habitDesc);
            joinNumView.setText(habit.shareTitle);
            signNumView.setText(habit.shareText);
        }
    }

    /**
     * Posted, so the loaded icon (or the error image) is in the view before the card is captured.
     */
    private void onIconSettled() {
        iconView.post(new Runnable() {
            @Override
            public void run() {
                iconSettled = true;
                shareWhenReady();
            }
        });
    }
}
