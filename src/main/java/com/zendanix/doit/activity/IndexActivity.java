/*
 * Hosts the main screen: a ViewPager with an index page and a profile page, kept in step with a
 * bottom navigation bar in both directions. On creation it first replays an intent saved by
 * PushHelper. Otherwise it hands the launching intent to PushHelper and dispatches it once login
 * is in hand, and new intents take the same path. Every dispatch is delayed by 800 ms. User info
 * changes are forwarded to each attached page, and leaving takes two back presses within two
 * seconds.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zendanix.meirizuodao.R;
import com.zendanix.doit.fragment.BaseIndexFragment;
import com.zendanix.doit.fragment.IndexFragment;
import com.zendanix.doit.fragment.ProfileFragment;
import com.zendanix.doit.helper.PushHelper;
import com.zendanix.doit.helper.LoginManager;
import com.zendanix.doit.event.UserVo;
import com.sm.lib.base.BaseActivity;
import com.sm.lib.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import com.sm.lib.thread.ThreadManager;

/**
 * 主活动
 */
public class IndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Time of the last back press that only showed the toast; it is 0 until the first press.
     */
    private long lastBackTime;
    ViewPager pager;
    private BottomNavigationView bottomNav;

    /**
     * Pages in pager order, with the index page first and the profile page last. instantiateItem
     * replaces the entries with the fragments actually shown.
     */
    List<BaseIndexFragment> fragments=new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_main;
    }

    @Override
    protected void initView() {
        fragments.add(new IndexFragment());
        fragments.add(new ProfileFragment());
        pager = findViewById(R.id.pager);
        // The limit equals the page count, so both pages stay alive while the other one is shown.
        pager.setOffscreenPageLimit(fragments.size());
        pager.addOnPageChangeListener(this);
        FragmentManager manager=getSupportFragmentManager();
        pager.setAdapter(new FragmentPagerAdapter(manager) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when its manager holds no fragment for
                // that position. After recreation, restored fragments may differ from these list
                // entries; instantiateItem puts them in the list.
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment actually shown for the page, a restored one after recreation
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, (BaseIndexFragment) fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        bottomNav = findViewById(R.id.bottom_nav);
        bottomNav.setItemIconTintList(null);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener(){
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if(id==R.id.item_index){
                    pager.setCurrentItem(0,true);
                    return true;
                }
                else if(id==R.id.item_profile){
                    // Profile is addressed as the last page, so this still holds if pages are
                    // added before it.
                    pager.setCurrentItem(fragments.size()-1,true);
                    return true;
                }
                return false;
            }
        });
        bottomNav.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener(){
            // With an empty reselect listener set, tapping the current tab does nothing.
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {

            }
        });

        if(PushHelper.getPendingIntent()!=null){
            dispatchIntent(PushHelper.getPendingIntent());
            // Cleared after use so the same saved intent is not replayed on a later creation.
            PushHelper.clearPendingIntent();
        }else {
            Intent intent = getIntent();
            PushHelper.handleIntent(intent);
            //检测登陆状态
            if (ensureLoggedIn()) {
                dispatchIntent(intent);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Menu items are taken in page order, so selecting page 1 checks the second item.
        bottomNav.getMenu().getItem(position).setChecked(true);
    }

    /**
     * 回到首页
     */
    public void goToFirstPage(){
        pager.setCurrentItem(0,true);
    }

    @Override
    public void onBackPressed() {
        long current=System.currentTimeMillis();
        // Presses 2000 ms or more apart only toast. A press at t followed by one at t+1500
        // finishes the activity, while one at t+2500 toasts again and resets the timer.
        if(current-lastBackTime>=2000){
            ToastUtils.showToast(getApplicationContext(),getString(R.string.tip_text_back_again));
            lastBackTime=current;
        }else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //检测登陆状态
        if(ensureLoggedIn()){
            dispatchIntent(intent);
        }
    }

    @Override
    public void onUserInfoChanged(String result) {
        super.onUserInfoChanged(result);
        //通知各页面更新用户信息
        if(ensureLoggedIn()){
            for (BaseIndexFragment fragment : fragments) {
                // Fragments that are detached or being removed are skipped, so only attached pages
                // refresh.
                if(fragment.isDetached()||fragment.isRemoving()){
                    continue;
                }
                fragment.refreshUserInfo(result);
            }
        }
    }

    /**
     * 检测用户是否自动登陆成功
     * @return true 登陆成功
     */
    private boolean ensureLoggedIn(){
        // Returns true when a session exists, or once a re-login starts with the stored mobile and
        // password or wxCode, without waiting for that login to finish. With no user it opens the
        // login page and returns false. A user with no session and no credentials returns false
        // without navigating.
        UserVo user=LoginManager.getCurrentUser();
        if(user!=null){
            if(user.sessionId==null){
                if(user.mobile!=null&&user.password!=null){
                    //重新登陆
                    LoginManager.loginNow(user.mobile,user.password);
                    return true;
                }else if(!TextUtils.isEmpty(user.wxCode)){
                    //重新获取登录状态
                    LoginManager.wxLogin(user.wxCode);
                    return true;
                }
            }else {
                return true;
            }
        }else {
            //回到登录页面
            ARouter.getInstance().build("/user/login").navigation();
        }
        return false;
    }

    /**
     * 延迟处理其他界面传递的Intent
     * @param intent 外部传进来的Intent
     */
    private void dispatchIntent(final Intent intent){
        if(intent!=null){
            // PushHelper.dispatch runs 800 ms later through ThreadManager rather than inside
            // initView or onNewIntent. The intent is captured as final for the runnable.
            ThreadManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushHelper.dispatch(IndexActivity.this, intent);
                }
            },800);
        }
    }
}
