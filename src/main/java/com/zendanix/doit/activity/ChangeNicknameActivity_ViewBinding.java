/*
 * Connects ChangeNicknameActivity's annotated fields to views in the given source view and sends
 * save-button clicks to onViewClicked. unbind undoes both. The save button's view is kept in its
 * own field so its listener can be removed later.
 */
package com.zendanix.doit.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;

public class ChangeNicknameActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind. A null value marks the bindings as already cleared.
     */
    private ChangeNicknameActivity target;

    private View viewBtnSave;

    public ChangeNicknameActivity_ViewBinding(final ChangeNicknameActivity target, View source) {
        this.target = target;

        View view;
        // Throws with the quoted field name if the id is missing or the view has a different type.
        target.edtNickname = Utils.findRequiredViewAsType(source, R.id.edt_nickname, "field 'edtNickname'", EditText.class);
        target.tvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tvLength'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
        viewBtnSave = view;
        // The debouncing listener filters rapid repeated clicks, so a quick double tap does not
        // submit the nickname twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChangeNicknameActivity target = this.target;
        // A second unbind throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtNickname = null;
        target.tvLength = null;
        target.btnSave = null;

        // The listener captures the activity, so removing it stops the button from holding a
        // reference to the activity.
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
    }
}
