/*
 * Wires BindPhoneActivity to its layout. The constructor finds each view by id in source, casts
 * it, and stores it in the activity's fields. It attaches debouncing click listeners to the four
 * clickable views, and each listener calls onViewClicked. unbind reverses this: it nulls the
 * activity's fields, detaches the listeners, and marks the binding as released.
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

public class BindPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value means the bindings were already released.
   */
  private BindPhoneActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners without looking them up
   * again.
   */
  private View viewVerificationCode;

  private View viewPhoneClear;

  private View viewConfirm;

  private View viewVerificationCodeClear;

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error ButterKnife throws when the id is
    // missing or the view has the wrong type.
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", XEditText.class);
    target.edtVerificationCode = Utils.findRequiredViewAsType(source, R.id.edt_verification_code, "field 'edtVerificationCode'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verification_code, "field 'btnVerificationCode' and method 'onViewClicked'");
    target.btnVerificationCode = Utils.castView(view, R.id.btn_verification_code, "field 'btnVerificationCode'", Button.class);
    viewVerificationCode = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a double tap does not start two
    // requests through onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_phone_clear, "field 'ivPhoneClear' and method 'onViewClicked'");
    target.ivPhoneClear = Utils.castView(view, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    viewPhoneClear = view;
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
    BindPhoneActivity target = this.target;
    // A second unbind throws rather than repeating the release on already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPhone = null;
    target.edtVerificationCode = null;
    target.btnVerificationCode = null;
    target.btnConfirm = null;
    target.ivPhoneClear = null;
    target.ivVerificationCodeClear = null;

    // Detaching the listeners removes the views' references to the target activity.
    viewVerificationCode.setOnClickListener(null);
    viewVerificationCode = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewPhoneClear.setOnClickListener(null);
    viewPhoneClear = null;
    viewVerificationCodeClear.setOnClickListener(null);
    viewVerificationCodeClear = null;
  }
}
