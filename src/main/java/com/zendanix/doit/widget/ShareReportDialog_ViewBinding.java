/*
 * Wires a ShareReportDialog to its views. The constructor looks up each required view in source by
 * id and stores it in the dialog's field. It gives both share buttons debounced listeners that
 * call onViewClicked. unbind reverses this by clearing the fields and the two listeners, and it
 * may run only once.
 */
package com.zendanix.doit.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendanix.meirizuodao.R;

public class ShareReportDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private ShareReportDialog target;

  /**
   * Both button views are kept so unbind can detach their listeners.
   */
  private View shareFriendsCircleView;

  private View shareFriendView;

  public ShareReportDialog_ViewBinding(final ShareReportDialog target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has the wrong type. The quoted text names
    // the field in that error.
    target.ivIconHead = Utils.findRequiredViewAsType(source, R.id.iv_icon_head, "field 'ivIconHead'", ImageView.class);
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
    target.llBaseInfo = Utils.findRequiredViewAsType(source, R.id.ll_base_info, "field 'llBaseInfo'", LinearLayout.class);
    target.tvSignResult = Utils.findRequiredViewAsType(source, R.id.tv_sign_result, "field 'tvSignResult'", TextView.class);
    target.ivHabitLogo = Utils.findRequiredViewAsType(source, R.id.iv_habit_logo, "field 'ivHabitLogo'", ImageView.class);
    target.tvSignTime = Utils.findRequiredViewAsType(source, R.id.tv_sign_time, "field 'tvSignTime'", TextView.class);
    target.tvHabit = Utils.findRequiredViewAsType(source, R.id.tv_habit, "field 'tvHabit'", TextView.class);
    target.tvHabitDesc = Utils.findRequiredViewAsType(source, R.id.tv_habit_desc, "field 'tvHabitDesc'", TextView.class);
    target.ivRocket = Utils.findRequiredViewAsType(source, R.id.iv_rocket, "field 'ivRocket'", ImageView.class);
    target.tvSignDay = Utils.findRequiredViewAsType(source, R.id.tv_sign_day, "field 'tvSignDay'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.llDateInfo = Utils.findRequiredViewAsType(source, R.id.ll_date_Info, "field 'llDateInfo'", LinearLayout.class);
    View view;
    // Button lookups find the view first and then cast it, because the same view also gets a
    // listener below.
    view = Utils.findRequiredView(source, R.id.btn_share_friends_circle, "field 'btnShareFriendsCircle' and method 'onViewClicked'");
    target.btnShareFriendsCircle = Utils.castView(view, R.id.btn_share_friends_circle, "field 'btnShareFriendsCircle'", Button.class);
    shareFriendsCircleView = view;
    // The debounced listener forwards the clicked view, and onViewClicked picks its branch from
    // that view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_friend, "field 'btnShareFriend' and method 'onViewClicked'");
    target.btnShareFriend = Utils.castView(view, R.id.btn_share_friend, "field 'btnShareFriend'", Button.class);
    shareFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Kept as a plain View because the field's type is View. This replaces the value onCreate
    // already set.
    target.llShareInfo = Utils.findRequiredView(source, R.id.ll_share_info, "field 'llShareInfo'");
  }

  @Override
  public void unbind() {
    ShareReportDialog target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIconHead = null;
    target.tvNickname = null;
    target.llBaseInfo = null;
    target.tvSignResult = null;
    target.ivHabitLogo = null;
    target.tvSignTime = null;
    target.tvHabit = null;
    target.tvHabitDesc = null;
    target.ivRocket = null;
    target.tvSignDay = null;
    target.tvDate = null;
    target.llDateInfo = null;
    target.btnShareFriendsCircle = null;
    target.btnShareFriend = null;
    target.llShareInfo = null;

    // Removing the listeners means the buttons no longer hold a path back to the dialog.
    shareFriendsCircleView.setOnClickListener(null);
    shareFriendsCircleView = null;
    shareFriendView.setOnClickListener(null);
    shareFriendView = null;
  }
}
