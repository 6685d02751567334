/*
 * Shows cached habit icon URLs in a three-column grid. Tapping an icon posts TaggedValue(104, url)
 * on EventBus and closes the page, so a registered subscriber receives the chosen URL. The items
 * are loaded once in onCreate from HabitIconCache; the list is filled in place and then the
 * adapter is refreshed.
 */
package com.zendanix.doit.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.adapter.HabitIconAdapter;
import com.zendanix.doit.helper.HabitIconCache;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.adapter.HeaderFooterAdapter;
import com.sm.lib.ui.ViewUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 习惯默认图标页
 */
@Route(path = "/habit/icon")
public class HabitDefaultIconActivity extends BaseToolbarActivity {
    private RecyclerView recyclerView;
    private HabitIconAdapter adapter;
    /**
     * The adapter is given this same list, so filling it later needs adapter.notifyDataSetChanged to show the
     * rows.
     */
    private List<HeaderFooterAdapter.Item> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.rv_habit_list);
        // The span count of 3 must match the column count passed to GridSpacingDecoration below,
        // or the spacing will not line up.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(
                new GridSpacingDecoration((int) ViewUtils.getDimension(getApplicationContext(), R.dimen.item_padding), 3,
                        false));
        adapter = new HabitIconAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HeaderFooterAdapter.Item item) {
                // The instanceof check makes clicks on any item that is not a HabitIcon do
                // nothing.
                if (item instanceof HabitIconAdapter.HabitIcon) {
                    HabitIconAdapter.HabitIcon habitIcon = (HabitIconAdapter.HabitIcon) item;
                    EventBus.getDefault().post(
                            new TaggedValue(104, habitIcon.logoUrl));
                    // The event is posted before finish, and only subscribers already registered
                    // receive it, because it is not posted as sticky.
                    finish();
                }
            }
        });

        // If the cache returns null, the grid stays empty and no refresh happens.
        List<String> habitIcons = HabitIconCache.listCachedIcons(getApplicationContext());
        if (habitIcons != null) {
            fillItems(habitIcons, items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to items without clearing and skips null URLs. For example, [a, null, b] adds two
     * icons.
     */
    private void fillItems(List<String> list, List<HeaderFooterAdapter.Item> items) {
        if (list == null || items == null) {
            return;
        }

        for (String url : list) {
            if (url == null)
                continue;
            HabitIconAdapter.HabitIcon icon = new HabitIconAdapter.HabitIcon();
            icon.logoUrl = url;
            items.add(icon);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_habit_default_icon;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected String getToolbarTitle() {
        // The toolbar reuses the create_habit string as its title.
        return getString(R.string.create_habit);
    }

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }
}
