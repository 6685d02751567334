/*
 * Wires ChangePhoneActivity's phone label, code field and three clickable views from the source
 * view. The code button, confirm button and clear icon all send clicks to onViewClicked, which
 * tells them apart by id. The clickable views are kept in fields so unbind can detach their
 * listeners and null the activity's fields. Calling unbind again throws.
 */
package com.zendanix.doit.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;
import com.sm.lib.widget.XEditText;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
    /**
     * Captured by the click listeners. A null value marks the bindings as already cleared.
     */
    private ChangePhoneActivity target;

    private View viewVerificationCode;
    private View viewChangePhoneNow;
    private View viewVerificationCodeClear;

    public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
        this.target = target;

        View view;
        // The label and the code field take no clicks, so each is looked up and type-checked in
        // one call and not kept here.
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.edtVerificationCode = Utils.findRequiredViewAsType(source, R.id.edt_verification_code, "field 'edtVerificationCode'", XEditText.class);
        // The message names both the field and the method, so a missing id reports what depended
        // on it.
        view = Utils.findRequiredView(source, R.id.btn_verification_code, "field 'btnVerificationCode' and method 'onViewClicked'");
        target.btnVerificationCode = Utils.castView(view, R.id.btn_verification_code, "field 'btnVerificationCode'", Button.class);
        viewVerificationCode = view;
        // The debouncing listener filters rapid repeated taps. This keeps a double tap on the code
        // button from sending two SMS requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_change_phone_now, "field 'btnChangePhoneNow' and method 'onViewClicked'");
        target.btnChangePhoneNow = Utils.castView(view, R.id.btn_change_phone_now, "field 'btnChangePhoneNow'", Button.class);
        viewChangePhoneNow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_verification_code_clear, "field 'ivVerificationCodeClear' and method 'onViewClicked'");
        target.ivVerificationCodeClear = Utils.castView(view, R.id.iv_verification_code_clear, "field 'ivVerificationCodeClear'", ImageView.class);
        viewVerificationCodeClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ChangePhoneActivity target = this.target;
        // A second call throws here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity's view fields are null, so the activity must not use them once
        // unbind has run.
        target.tvPhone = null;
        target.edtVerificationCode = null;
        target.btnVerificationCode = null;
        target.btnChangePhoneNow = null;
        target.ivVerificationCodeClear = null;

        // Each listener captures the activity, so removing it from the kept view stops the view
        // from holding a reference to the activity.
        viewVerificationCode.setOnClickListener(null);
        viewVerificationCode = null;
        viewChangePhoneNow.setOnClickListener(null);
        viewChangePhoneNow = null;
        viewVerificationCodeClear.setOnClickListener(null);
        viewVerificationCodeClear = null;
    }
}
