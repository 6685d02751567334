/*
 * Shows a bottom sheet with private and public choices, reports the choice as a TaggedValue over
 * the default EventBus, then closes. With a dynamicId it posts tag 112 carrying an AuthorityVo of
 * that id and the chosen code. Without one it posts tag 113 carrying the bare code, so subscribers
 * must tell the two payload types apart by tag. DynamicsMoreDialog opens it with its own
 * dynamicId.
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

import com.zendanix.doit.event.AuthorityVo;
import com.zendanix.meirizuodao.R;
import com.sm.lib.vo.TaggedValue;

import org.greenrobot.eventbus.EventBus;

public class DynamicsAuthorityDialog extends Dialog implements View.OnClickListener {

    private TextView privateView;

    private TextView publicView;

    private Activity activity;

    /**
     * May be null; null selects the tag-113 branch in onClick.
     */
    private String dynamicId;

    public DynamicsAuthorityDialog(Activity activity, String dynamicId) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        this.dynamicId = dynamicId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window the dialog returns before setContentView, so the text views stay
        // unbound and get no listeners.
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.BottomMenuAnimation);// 添加动画
        setContentView(R.layout.dialog_dynamics_authority);
        Display d = activity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // The width spans the full display, so the sheet reaches both screen edges.
        p.width = d.getWidth();    //宽度设置为屏幕
        getWindow().setAttributes(p);     //设置生效
        setCanceledOnTouchOutside(true);
        privateView = findViewById(R.id.tv_private);
        publicView = findViewById(R.id.tv_public);
        privateView.setOnClickListener(this);
        publicView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_private:
                if (dynamicId != null) {
                    // Both branches send code 1 for the private choice and code 2 for the public
                    // one.
                    EventBus.getDefault().post(new TaggedValue(112, new AuthorityVo(dynamicId, 1)));
                } else {
                    EventBus.getDefault().post(new TaggedValue(113, 1));
                }
                dismiss();
                break;
            case R.id.tv_public:
                if (dynamicId != null) {
                    EventBus.getDefault().post(new TaggedValue(112, new AuthorityVo(dynamicId, 2)));
                } else {
                    EventBus.getDefault().post(new TaggedValue(113, 2));
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
