/*
 * Hosts five habit-list fragments as tabs in a ViewPager, with buttons to create a habit or open
 * the search screen. A guide image covers the screen while the "showHabitSelectionGuide"
 * preference is true, which is its default. Tapping the image hides it and stores false, so it is
 * shown only until dismissed. The activity listens on EventBus from onCreate to onDestroy and
 * closes on TaggedValue 101, which SearchHabitActivity posts after a join, or on 117.
 */
package com.zendanix.doit.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.doit.adapter.TabPagerAdapter;
import com.zendanix.doit.fragment.HabitListFourFragment;
import com.zendanix.doit.fragment.HabitListOneFragment;
import com.zendanix.doit.fragment.HabitListThreeFragment;
import com.zendanix.doit.fragment.HabitListTwoFragment;
import com.zendanix.doit.fragment.HabitListZeroFragment;
import com.zendanix.doit.helper.BitmapHelper;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;
import com.sm.lib.prefs.PreferenceUtils;
import com.sm.lib.vo.TaggedValue;
import com.sm.lib.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择习惯
 */
@Route(path = "/habit/select")
public class SelectHabitActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private ImageView guideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabLayout = findViewById(R.id.tab_habit);
        viewPager = findViewById(R.id.view_pager);
        guideImage = findViewById(R.id.iv_guide);
        // The order of the list is the tab order, and applyTabIcons assigns icons by the same
        // indexes.
        fragments = new ArrayList<>();
        // 添加习惯标签页
        fragments.add(new HabitListZeroFragment());
        fragments.add(new HabitListOneFragment());
        fragments.add(new HabitListTwoFragment());
        fragments.add(new HabitListThreeFragment());
        fragments.add(new HabitListFourFragment());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 covers the four pages besides the current one, so no fragment is destroyed
        // and recreated while swiping.
        viewPager.setOffscreenPageLimit(5);
        // This builds the tabs from the adapter, and it has to run before applyTabIcons. Before it
        // runs, getTabAt would find no tabs.
        tabLayout.setupWithViewPager(viewPager);
        // 创建新习惯事件监听
        findViewById(R.id.tv_create_habit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 跳转到创建习惯界面
                ARouter.getInstance().build("/habit/create").navigation();
            }
        });
        // 跳转到搜索习惯界面
        findViewById(R.id.tv_search_bar).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                ARouter.getInstance().build("/habit/search").navigation();
            }
        });

        // 教学图消失事件
        guideImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                guideImage.setVisibility(View.GONE);
                // 记录用户已看过习惯选择的教学图
                PreferenceUtils.putBoolean(getApplicationContext(), "showHabitSelectionGuide", false);
            }
        });

        // 第一次显示习惯选择界面时，在习惯选择界面之上盖上教学图
        if(PreferenceUtils.getBoolean(getApplicationContext(), "showHabitSelectionGuide", true)){
            // The image is decoded only when the guide is shown.
            guideImage.setImageBitmap(BitmapHelper.decodeBitmap(getApplicationContext(), R.drawable.guide_habit_selection));
            guideImage.setVisibility(View.VISIBLE);
        }

        // 设置每个标签页的小图标
        applyTabIcons();

        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * iconCount is fixed at 5 to match the five fragments. A missing tab is skipped, and a missing
     * array entry gives resource id 0. The TypedArray is recycled after use.
     */
    private void applyTabIcons(){
        TypedArray iconArray = getResources().obtainTypedArray(R.array.tab_icon_array);
        int iconCount = 5;
        TabLayout.Tab tab;
        for(int index = 0; index < iconCount; index++){
            tab = tabLayout.getTabAt(index);
            if(tab != null){
                tab.setIcon(iconArray.getResourceId(index, 0));
            }
        }
        iconArray.recycle();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(TaggedValue event){
        // 加入任一习惯成功后，关闭当前页
        if(event.value == 101){
            // Both event values close the screen the same way.
            finish();
        }
        else if(event.value == 117){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        super.onDestroy();
        // 解注册事件总线
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.select_habit);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_habit;
    }
}
