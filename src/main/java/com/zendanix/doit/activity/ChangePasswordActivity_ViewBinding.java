/*
 * Binds ChangePasswordActivity's two password fields, their two clear icons and the confirm button
 * from the source view. Clicks on the icons and the button are sent to onViewClicked. Each
 * clickable view is kept in its own field so unbind can remove its listener. unbind nulls the
 * activity's fields and these listeners, and calling it a second time throws because target is
 * already null.
 */
package com.zendanix.doit.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;
import com.sm.lib.widget.XEditText;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    /**
     * Captured by every click listener below. It is cleared first in unbind.
     */
    private ChangePasswordActivity target;

    private View viewNewPasswordClear;
    private View viewRepetitivePasswordClear;
    private View viewChangeSure;

    public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
        this.target = target;

        View view;
        // Throws with the quoted field name if the view is missing or is not an XEditText.
        target.edtChangeNewPassword = Utils.findRequiredViewAsType(source, R.id.edt_change_new_password, "field 'edtChangeNewPassword'", XEditText.class);
        // The view is looked up once, then used for the typed field, kept for unbind and given a
        // click listener. The message names the method as well, so a missing id reports what
        // depended on it.
        view = Utils.findRequiredView(source, R.id.iv_change_new_password_clear, "field 'ivChangeNewPasswordClear' and method 'onViewClicked'");
        target.ivChangeNewPasswordClear = Utils.castView(view, R.id.iv_change_new_password_clear, "field 'ivChangeNewPasswordClear'", ImageView.class);
        viewNewPasswordClear = view;
        // All three listeners forward to the same onViewClicked, which tells the views apart by
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.edtChangeRepetitivePassword = Utils.findRequiredViewAsType(source, R.id.edt_change_repetitive_password, "field 'edtChangeRepetitivePassword'", XEditText.class);
        view = Utils.findRequiredView(source, R.id.iv_change_repetitive_password_clear, "field 'ivChangeRepetitivePasswordClear' and method 'onViewClicked'");
        target.ivChangeRepetitivePasswordClear = Utils.castView(view, R.id.iv_change_repetitive_password_clear, "field 'ivChangeRepetitivePasswordClear'", ImageView.class);
        viewRepetitivePasswordClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_change_sure, "field 'btnChangeSure' and method 'onViewClicked'");
        target.btnChangeSure = Utils.castView(view, R.id.btn_change_sure, "field 'btnChangeSure'", Button.class);
        viewChangeSure = view;
        // The debouncing listener filters rapid repeated taps, so the confirm button does not
        // start two reset requests from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before anything else makes a repeated call fail at the check above
        // instead of nulling the fields again.
        this.target = null;

        target.edtChangeNewPassword = null;
        target.ivChangeNewPasswordClear = null;
        target.edtChangeRepetitivePassword = null;
        target.ivChangeRepetitivePasswordClear = null;
        target.btnChangeSure = null;

        // Each listener captures the activity, so removing it from the kept view stops the view
        // from holding a reference to the activity.
        viewNewPasswordClear.setOnClickListener(null);
        viewNewPasswordClear = null;
        viewRepetitivePasswordClear.setOnClickListener(null);
        viewRepetitivePasswordClear = null;
        viewChangeSure.setOnClickListener(null);
        viewChangeSure = null;
    }
}
