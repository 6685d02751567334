/*
 * Wires GetChangePwdAuthCodeActivity to its layout. The constructor looks up six views in source,
 * casts them into the activity's annotated fields, and sends clicks on the four clickable views to
 * onViewClicked. unbind undoes this by clearing the fields and listeners. The required lookups
 * throw if an id is missing or has the wrong type, so the layout must contain all six ids.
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

public class GetChangePwdAuthCodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which also serves as the marker that bindings were already cleared.
   */
  private GetChangePwdAuthCodeActivity target;
  /**
   * These four views are kept only so unbind can remove their click listeners.
   */
  private View viewPhoneClear;
  private View viewVerificationCode;
  private View viewNext;
  private View viewVerificationCodeClear;

  public GetChangePwdAuthCodeActivity_ViewBinding(GetChangePwdAuthCodeActivity target,
      View source) {
    this.target = target;

    // The edit fields get no click listener; they are only found and cast.
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", XEditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_phone_clear, "field 'ivPhoneClear' and method 'onViewClicked'");
    target.ivPhoneClear = Utils.castView(view, R.id.iv_phone_clear, "field 'ivPhoneClear'", ImageView.class);
    viewPhoneClear = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, which guards against double requests from quick taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.edtVerificationCode = Utils.findRequiredViewAsType(source, R.id.edt_verification_code, "field 'edtVerificationCode'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verification_code, "field 'btnVerificationCode' and method 'onViewClicked'");
    target.btnVerificationCode = Utils.castView(view, R.id.btn_verification_code, "field 'btnVerificationCode'", Button.class);
    viewVerificationCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_verification_code_clear, "field 'ivVerificationCodeClear' and method 'onViewClicked'");
    target.ivVerificationCodeClear = Utils.castView(view, R.id.iv_verification_code_clear, "field 'ivVerificationCodeClear'", ImageView.class);
    viewVerificationCodeClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GetChangePwdAuthCodeActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtPhone = null;
    target.ivPhoneClear = null;
    target.edtVerificationCode = null;
    target.btnVerificationCode = null;
    target.btnNext = null;
    target.ivVerificationCodeClear = null;

    // Clearing the listeners stops these views from keeping a reference to the activity through
    // the anonymous listener classes.
    viewPhoneClear.setOnClickListener(null);
    viewPhoneClear = null;
    viewVerificationCode.setOnClickListener(null);
    viewVerificationCode = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewVerificationCodeClear.setOnClickListener(null);
    viewVerificationCodeClear = null;
  }
}
