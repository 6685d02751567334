/*
 * ButterKnife binding for HabitReportShareDialog. The constructor looks up each required view in
 * source, casts it and stores it in the dialog's package-private fields. It also routes both share
 * buttons to onViewClicked through debouncing listeners. The button views are kept here so that
 * unbind can detach their listeners after clearing every field it set; unbind may run only once.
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

public class HabitReportShareDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private HabitReportShareDialog target;

  /**
   * Kept only so unbind can remove the click listener from this button.
   */
  private View shareFriendsCircleView;

  private View shareFriendView;

  /**
   * The dialog calls this through ButterKnife.bind after setContentView; each required lookup
   * throws if the id is missing or the view has the wrong type, and the message names the field.
   */
  public HabitReportShareDialog_ViewBinding(final HabitReportShareDialog target, View source) {
    this.target = target;

    View view;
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
    // The button is looked up once as a plain View so the same reference serves the field, the
    // listener and the later unbind.
    view = Utils.findRequiredView(source, R.id.btn_share_friends_circle, "field 'btnShareFriendsCircle' and method 'onViewClicked'");
    target.btnShareFriendsCircle = Utils.castView(view, R.id.btn_share_friends_circle, "field 'btnShareFriendsCircle'", Button.class);
    shareFriendsCircleView = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap does not share twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Same pattern as the timeline button; onViewClicked tells the buttons apart by view id.
    view = Utils.findRequiredView(source, R.id.btn_share_friend, "field 'btnShareFriend' and method 'onViewClicked'");
    target.btnShareFriend = Utils.castView(view, R.id.btn_share_friend, "field 'btnShareFriend'", Button.class);
    shareFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Bound last and without a type check, since the dialog only needs it as a View to measure and
    // draw.
    target.llShareInfo = Utils.findRequiredView(source, R.id.ll_share_info, "field 'llShareInfo'");
  }

  @Override
  public void unbind() {
    HabitReportShareDialog target = this.target;
    // A second unbind throws instead of silently repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the target is released even though the field work below uses the local
    // copy.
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

    // Removing the listeners stops the buttons from holding the listener objects, which hold the
    // dialog.
    shareFriendsCircleView.setOnClickListener(null);
    shareFriendsCircleView = null;
    shareFriendView.setOnClickListener(null);
    shareFriendView = null;
  }
}
