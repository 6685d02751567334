/*
 * Connects the annotated fields and click method of SetBindPhonePwdActivity to real views:
 * ButterKnife.bind(this) in the activity resolves this class by its name and passes the view
 * hierarchy as source. The constructor looks up each required view, casts it into the target's
 * field and hooks the three clickable views to onViewClicked; unbind reverses all of this.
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

public class SetBindPhonePwdActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear it; null afterwards marks the binding as released.
   */
  private SetBindPhonePwdActivity target;

  /**
   * The three clickable views are kept separately so unbind can detach their listeners after the
   * target's fields have been nulled.
   */
  private View passwordClearView;

  private View repetitivePasswordClearView;

  private View setSureView;

  public SetBindPhonePwdActivity_ViewBinding(final SetBindPhonePwdActivity target, View source) {
    this.target = target;

    View view;
    target.edtSetPassword = Utils.findRequiredViewAsType(source, R.id.edt_set_password, "field 'edtSetPassword'", XEditText.class);
    // findRequiredView throws if the id is absent from source, and the description string names
    // the field and method in that error. DebouncingOnClickListener drops rapid repeat clicks
    // before they reach onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_set_password_clear, "field 'ivSetPasswordClear' and method 'onViewClicked'");
    target.ivSetPasswordClear = Utils.castView(view, R.id.iv_set_password_clear, "field 'ivSetPasswordClear'", ImageView.class);
    passwordClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.edtSetRepetitivePassword = Utils.findRequiredViewAsType(source, R.id.edt_set_repetitive_password, "field 'edtSetRepetitivePassword'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_set_repetitive_password_clear, "field 'ivSetRepetitivePasswordClear' and method 'onViewClicked'");
    target.ivSetRepetitivePasswordClear = Utils.castView(view, R.id.iv_set_repetitive_password_clear, "field 'ivSetRepetitivePasswordClear'", ImageView.class);
    repetitivePasswordClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_sure, "field 'btnSetSure' and method 'onViewClicked'");
    target.btnSetSure = Utils.castView(view, R.id.btn_set_sure, "field 'btnSetSure'", Button.class);
    setSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetBindPhonePwdActivity target = this.target;
    // A second call throws instead of silently doing nothing, because target was set to null by
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSetPassword = null;
    target.ivSetPasswordClear = null;
    target.edtSetRepetitivePassword = null;
    target.ivSetRepetitivePasswordClear = null;
    target.btnSetSure = null;

    passwordClearView.setOnClickListener(null);
    passwordClearView = null;
    repetitivePasswordClearView.setOnClickListener(null);
    repetitivePasswordClearView = null;
    setSureView.setOnClickListener(null);
    setSureView = null;
  }
}
