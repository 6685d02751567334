/*
 * List adapter that shows habit icons. For each HabitIcon item it loads logoUrl into the row's
 * single image view through ImageLoader.loadImageNoFade. The default habit icon drawable is passed
 * for both of that call's drawable arguments. The row layout comes from getItemLayoutId, and views
 * are cached in a small holder.
 */
package com.zendanix.doit.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zendanix.meirizuodao.R;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.image.ImageLoader;

import java.util.List;

/**
 * 习惯图标列表适配器
 */
public class HabitIconAdapter extends HeaderFooterAdapter {

    public HabitIconAdapter(Activity activity, List<Item> dataList) {
        super(activity, dataList);
    }

    @Override
    protected ItemViewHolder createItemViewHolder(View itemView) {
        return new HabitIconViewHolder(itemView);
    }

    @Override
    protected void bindItem(Item item, RecyclerView.ViewHolder holder, int position) {
        // Rows whose item is not a HabitIcon are left unbound.
        if (!(item instanceof HabitIcon)) {
            return;
        }
        HabitIcon icon = (HabitIcon) item;
        // The application context is passed rather than the activity.
        ImageLoader.loadImageNoFade(activity.getApplicationContext(), icon.logoUrl, ((HabitIconViewHolder) holder).logoView,
                R.drawable.ic_habit_default_icon, R.drawable.ic_habit_default_icon);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_habit_icon;
    }


    /**
     * 习惯图标属性
     */
    public static class HabitIcon extends Item {
        public String logoUrl;
    }

    /**
     * Resolves the logo ImageView once per inflated row so that binds only load the image.
     */
    private class HabitIconViewHolder extends ItemViewHolder {

        ImageView logoView;

        HabitIconViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_habit_logo);
        }
    }
}
