/*
 * Shows a bottom sheet with delete and change-visibility actions for one dynamicId. Delete posts
 * tag 111 with the id over the default EventBus. The visibility action hands off to a new
 * DynamicsAuthorityDialog for the same activity and id. Either action closes this sheet.
 */
package com.zendanix.doit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.vo.TaggedValue;

import org.greenrobot.eventbus.EventBus;

public class DynamicsMoreDialog extends Dialog implements View.OnClickListener {

    private TextView deleteView;

    private TextView updateAuthorityView;

    private Activity activity;

    /**
     * Passed unchanged to both actions, including when it is null.
     */
    private String dynamicId;

    public DynamicsMoreDialog(Activity activity, String dynamicId) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.dynamicId = dynamicId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Returning early skips setContentView, so the listeners are never attached.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomMenuAnimation);// 添加动画
        setContentView(R.layout.dialog_dynamics_more);
        Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        getWindow().setAttributes(p);     //设置生效
        setCanceledOnTouchOutside(true);
        deleteView = findViewById(R.id.tv_delete_dynamics);
        updateAuthorityView = findViewById(R.id.tv_update_authority);
        deleteView.setOnClickListener(this);
        updateAuthorityView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete_dynamics:
                /** 我的动态删除 **/
                EventBus.getDefault().post(new TaggedValue(111, dynamicId));
                // The event is posted before dismiss, and it carries the bare id rather than a
                // wrapper object.
                dismiss();
                break;
            case R.id.tv_update_authority:
                // The follow-up dialog is shown before this one is dismissed, so one sheet takes
                // over from the other.
                DynamicsAuthorityDialog dynamicsAuthorityDialog = new DynamicsAuthorityDialog(activity, dynamicId);
                dynamicsAuthorityDialog.show();
                dismiss();
                break;
            default:
                break;
        }
    }
}
