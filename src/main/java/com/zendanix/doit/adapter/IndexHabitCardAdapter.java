package com.zendanix.doit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.widget.DebouncedClickListener;

import java.util.List;

/**
 * 首页习惯adapter
 */

public class IndexHabitCardAdapter extends HeaderFooterAdapter {
    /**
     * May stay null; both click handlers skip the callback when it is unset.
     */
    private OnIndexHabitClickListener listener;

    public IndexHabitCardAdapter(Activity activity, List<Item> items) {
        super(activity, items);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View view) {
        return new IndexHabitViewHolder(view);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_index_habit_card;
    }

    public void setOnItemClickListener(OnIndexHabitClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only IndexHabitItem instances are bound; the string fields are shown as given, and signState
     * feeds two helpers that each decide their own visibility.
     */
    @Override
    protected void bindItem(Item item, RecyclerView.ViewHolder holder, final int position) {
        if(item instanceof IndexHabitItem) {
            IndexHabitItem habitItem = (IndexHabitItem) item;
            IndexHabitViewHolder viewHolder = (IndexHabitViewHolder) holder;

            viewHolder.titleView.setText(habitItem.title);
            viewHolder.contentView.setText(habitItem.content);
            viewHolder.timeView.setText(habitItem.signTime);
            viewHolder.signDayView.setText(habitItem.signDays);

            ImageLoader.loadImageNoFade(activity.getApplicationContext(), habitItem.logoUrl,
                    viewHolder.logoView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);

            // Called on every bind because recycled holders keep the previous row's label text and
            // drawable.
            setSignStateText(viewHolder.signStateView, habitItem.signState);

            setSignResultIcon(viewHolder.signResultIcon, habitItem.signState);

            // Both click listeners capture position when the row is bound, so the callbacks
            // receive that position even if the data has since moved without a rebind.
            viewHolder.rightBar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });

            viewHolder.moreButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(listener != null) {
                        listener.onMoreClick(position);
                    }
                }
            });
        }
    }

    /**
     * Only states 2 and -1 show a badge (success and fail icons respectively); 0, 1 and any other
     * value hide it with GONE, so the slot takes no space.
     */
    private void setSignResultIcon(ImageView view, int signState) {
        if(signState == 2) {
            view.setImageResource(R.drawable.ic_sign_success);
            view.setVisibility(View.VISIBLE);
        } else if(signState == -1) {
            view.setImageResource(R.drawable.ic_sign_fail);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a leading icon at its intrinsic size plus matching text for each of the four states -1,
     * 0, 1 and 2. Any other value matches no case and leaves the text and icon from the holder's
     * previous binding.
     */
    private void setSignStateText(TextView signStateView, int signState) {
        switch (signState) {
            case -1:
                signStateView.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.ic_habit_state_fail), null, null, null);
                signStateView.setText(R.string.sign_state_fail);
                break;
            case 1:
                signStateView.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.ic_habit_state_enable), null, null, null);
                signStateView.setText(R.string.sign_state_enable);
                break;
            case 0:
                signStateView.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.ic_habit_state_disable), null, null, null);
                signStateView.setText(R.string.sign_state_disable);
                break;
            case 2:
                signStateView.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.ic_habit_state_success), null, null, null);
                signStateView.setText(R.string.sign_state_success);
                break;
        }
    }

    /**
     * onItemClick corresponds to the right bar and onMoreClick to the more button.
     */
    public interface OnIndexHabitClickListener {
        void onItemClick(final int position);
        void onMoreClick(final int position);
    }

    /**
     * Of these fields the adapter reads only title, content, signTime, signDays, logoUrl and
     * signState; signDays and signTime are strings shown as given.
     */
    public static class IndexHabitItem extends Item {
        public int signTimes;
        public String title;
        public String content;
        public String signDays;
        public String remindState;
        public String remindTime;
        public String remindType;
        public String logoUrl;
        public String habitId;
        public int editable;
        public int joinNum;
        public String signTime;
        public int signState; // 签到状态 1.可签到 0.无法签到 2.已签到 -1.签到失败
    }

    /**
     * Finds all nine child views once per holder; rightBar and moreButton are the click targets
     * set in bindItem.
     */
    private class IndexHabitViewHolder extends ItemViewHolder {
        TextView titleView;
        TextView contentView;
        TextView signDayView;
        TextView signStateView;
        TextView timeView;
        RelativeLayout rightBar;
        ImageView moreButton;
        ImageView signResultIcon;
        ImageView logoView;

        IndexHabitViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            timeView = itemView.findViewById(R.id.tv_time);
            logoView = itemView.findViewById(R.id.iv_habit_logo);
            signDayView = itemView.findViewById(R.id.tv_sign_day);
            signStateView = itemView.findViewById(R.id.tv_sign_state);
            moreButton = itemView.findViewById(R.id.iv_habit_more);
            signResultIcon = itemView.findViewById(R.id.iv_sign_result_label);
            rightBar = itemView.findViewById(R.id.ll_right_bar);
        }
    }
}
