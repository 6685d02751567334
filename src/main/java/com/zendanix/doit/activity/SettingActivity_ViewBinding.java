/*
 * Wires SettingActivity's views and clicks when ButterKnife binds the activity, and undoes that
 * wiring in unbind. The constructor looks each id up under the source view, stores the typed views
 * in the activity's fields, and sends clicks from eleven ids into the single onViewClicked
 * dispatcher. The view fields here hold every clickable view so unbind can detach its listener.
 * After unbind the activity's view fields are null, and the binding cannot be unbound a second
 * time.
 */
package com.zendanix.doit.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which uses the null to detect a second call.
   */
  private SettingActivity target;

  /**
   * Kept only so unbind can remove the listener; the row views have no field in the activity.
   */
  private View viewIconHead;

  private View viewNickname;

  private View viewSex;

  private View viewIntroduction;

  private View viewBindingWeixin;

  private View viewBindingPhone;

  private View viewChangePassword;

  private View viewCurrentVersion;

  private View viewRecommend;

  /**
   * The same view as the activity's cbPushSwitch, held separately because unbind nulls the
   * activity field before detaching the listener.
   */
  private View viewPushSwitch;

  private View viewLogout;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or has another type, so a
    // layout mismatch shows up at bind time rather than as a later null.
    target.ivIconHead = Utils.findRequiredViewAsType(source, R.id.iv_icon_head, "field 'ivIconHead'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.tvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
    target.tvIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_introduction, "field 'tvIntroduction'", TextView.class);
    target.tvWeixin = Utils.findRequiredViewAsType(source, R.id.tv_weixin, "field 'tvWeixin'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    // The switch is both a field and a click source, so it is found once and then cast; the
    // description string names both uses in any error.
    view = Utils.findRequiredView(source, R.id.cb_push_switch, "field 'cbPushSwitch' and method 'onViewClicked'");
    target.cbPushSwitch = Utils.castView(view, R.id.cb_push_switch, "field 'cbPushSwitch'", CheckBox.class);
    viewPushSwitch = view;
    // DebouncingOnClickListener ignores a click that follows another in quick succession, so a
    // fast double tap runs one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onViewClicked'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The rows from here on only need click handling, so they are found but never stored in the
    // activity.
    view = Utils.findRequiredView(source, R.id.item_icon_head, "method 'onViewClicked'");
    viewIconHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_nickname, "method 'onViewClicked'");
    viewNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_sex, "method 'onViewClicked'");
    viewSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_introduction, "method 'onViewClicked'");
    viewIntroduction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_binding_weixin, "method 'onViewClicked'");
    viewBindingWeixin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_binding_phone, "method 'onViewClicked'");
    viewBindingPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_change_password, "method 'onViewClicked'");
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_current_version, "method 'onViewClicked'");
    viewCurrentVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_recommend, "method 'onViewClicked'");
    viewRecommend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the views means the activity no longer holds its layout.
    target.ivIconHead = null;
    target.tvNickname = null;
    target.tvSex = null;
    target.tvIntroduction = null;
    target.tvWeixin = null;
    target.tvPhone = null;
    target.tvVersion = null;
    target.cbPushSwitch = null;
    target.btnLogout = null;

    // Removing the listeners stops the views from keeping the activity reachable.
    viewPushSwitch.setOnClickListener(null);
    viewPushSwitch = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewIconHead.setOnClickListener(null);
    viewIconHead = null;
    viewNickname.setOnClickListener(null);
    viewNickname = null;
    viewSex.setOnClickListener(null);
    viewSex = null;
    viewIntroduction.setOnClickListener(null);
    viewIntroduction = null;
    viewBindingWeixin.setOnClickListener(null);
    viewBindingWeixin = null;
    viewBindingPhone.setOnClickListener(null);
    viewBindingPhone = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewCurrentVersion.setOnClickListener(null);
    viewCurrentVersion = null;
    viewRecommend.setOnClickListener(null);
    viewRecommend = null;
  }
}
