/*
 * Binds rows of a habit-card list built on HeaderFooterAdapter. Each HabitItem row shows a title,
 * join-count text, a logo, a recommend badge, and either a joined label or a join label. A click
 * on the join label reports the row's position to an optional OnHabitClickListener.
 */
package com.zendanix.doit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.image.ImageLoader;
import com.sm.lib.widget.DebouncedClickListener;

import java.util.List;

/**
 * 习惯卡片列表adapter
 */

public class HabitCardAdapter extends HeaderFooterAdapter {
    /**
     * Checked for null at click time, so it can be set or replaced after rows are already bound.
     */
    private OnHabitClickListener listener;

    public HabitCardAdapter(Activity activity, List<Item> items) {
        super(activity, items);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View view) {
        return new HabitViewHolder(view);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_habit_card;
    }

    public void setListener(OnHabitClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only HabitItem instances are bound here; any other Item subclass passed in gets no binding
     * from this method.
     */
    @Override
    protected void bindItem(Item item, RecyclerView.ViewHolder holder, final int position) {
        if(item instanceof HabitItem) {
            HabitItem habitItem = (HabitItem) item;
            HabitViewHolder viewHolder = (HabitViewHolder) holder;

            viewHolder.titleView.setText(habitItem.title);
            viewHolder.joinNumView.setText(habitItem.joinNumText);

            // The default habit icon is passed for both drawable arguments, so a missing or failed
            // logo shows the same image.
            ImageLoader.loadImageNoFade(activity.getApplicationContext(), habitItem.logoUrl,
                    viewHolder.logoView, R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);

            // Both branches set visibility because holders are recycled; setting only one state
            // would leave a previous row's badge showing.
            if(habitItem.recommended) {
                viewHolder.recommendView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.recommendView.setVisibility(View.GONE);
            }

            // Only joinState 1 shows the joined label; every other value, including 0 or -1, shows
            // the join label.
            if(habitItem.joinState == 1) {
                viewHolder.hasJoinView.setVisibility(View.VISIBLE);
                viewHolder.canJoinView.setVisibility(View.GONE);
            } else {
                viewHolder.canJoinView.setVisibility(View.VISIBLE);
                viewHolder.hasJoinView.setVisibility(View.GONE);
            }

            // The listener captures position as passed at bind time; if items move without this
            // row being rebound, the old position is reported.
            viewHolder.canJoinView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface OnHabitClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up all six child views once when the holder is created, so bindItem only sets content.
     */
    private class HabitViewHolder extends ItemViewHolder {
        TextView titleView;
        TextView joinNumView;
        ImageView logoView;
        TextView recommendView;
        TextView hasJoinView;
        TextView canJoinView;

        HabitViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            logoView = itemView.findViewById(R.id.iv_habit_logo);
            recommendView = itemView.findViewById(R.id.tv_recommend);
            joinNumView = itemView.findViewById(R.id.tv_join_num);
            canJoinView = itemView.findViewById(R.id.tv_can_join);
            hasJoinView = itemView.findViewById(R.id.tv_has_join);
        }
    }

    /**
     * joinNumText is shown as given. habitId and rule are not read by this adapter.
     */
    public static class HabitItem extends Item {
        public String title;
        public String rule;
        public String habitId;
        public String logoUrl;
        public boolean recommended;
        public int joinState; // 1为已参加
        public String joinNumText; //xx人参加
    }
}
