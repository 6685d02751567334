/*
 * Shows a list of image URLs from the "imageList" extra full screen, opened at the page given by
 * the "position" extra. Each thumbnail URL is rewritten to its original-image URL before
 * PhotoPagerAdapter gets the list. A row of dot views, one per image, marks the current page by
 * enabled state. The page-change listener disables every other dot and enables the selected one,
 * and a page transformer shrinks pages as they move away from the centre.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.adapter.PhotoPagerAdapter;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据按住缩略图的位置，全屏显示
 *
 */
@Route(path = "/image/preview")
public class ImagePreviewActivity extends BaseToolbarActivity {

    /**
     * Filled once in onCreate and shared by the adapter, the dot builder and updateIndicator, so
     * dot i matches page i.
     */
    private List<String> imageUrls = new ArrayList<>();
    private int position;
    private LinearLayout indicatorLayout;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.view_pager);
        indicatorLayout = findViewById(R.id.ll_indicator);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing; the value indexes both the pager and the
            // dot row.
            position = intent.getIntExtra("position", 0);
            ArrayList<String> oldUrls = intent.getStringArrayListExtra("imageList");
            addOriginalUrls(oldUrls, imageUrls);
        }
        pagerAdapter = new PhotoPagerAdapter(ImagePreviewActivity.this, imageUrls);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // 如果只有一张图片(或没有图片)，就不显示指示点
        if (imageUrls.size() <= 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
            addIndicatorDots();
            // Every dot is created disabled, so this marks the starting page.
            indicatorLayout.getChildAt(position).setEnabled(true);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                // updateIndicator skips the selected index, so that dot must be enabled here.
                indicatorLayout.getChildAt(position).setEnabled(true);
                // Keeps the field in step with the page the pager now shows.
                ImagePreviewActivity.this.position = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                // At offset 0 the scale is 1 and at offset 1 or -1 it is 0.5; for example, offset
                // -0.5 gives abs(0.5 - 1) / 2 + 0.5 = 0.75.
                float scaleFactor = Math.abs(Math.abs(position) - 1) / 2 + 0.5f;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            }
        });
    }

    /**
     * 将缩略图的url，转换为原图的url
     *
     * @param oldUrls 原imagePager的url数据源（一般是缩略图的url）
     * @param newUrls 需要加载的新的数据源（原图的url）
     */
    private void addOriginalUrls(ArrayList<String> oldUrls, List<String> newUrls) {
        if (oldUrls != null) {
            for (String thumbUrl : oldUrls) {
                // Every occurrence of "_thumb." is replaced, not only the first, e.g.
                // "a_thumb.jpg" becomes "a.jpg".
                newUrls.add(thumbUrl.replace("_thumb.", "."));
            }
        }
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.dynamics_image_preview);
    }

    /**
     * Disables every dot except the one at position, which keeps whatever state it already had.
     */
    private void updateIndicator(int position) {

        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == position) {
                continue;
            }

            indicatorLayout.getChildAt(i).setEnabled(false);
        }
    }

    private void addIndicatorDots() {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        final int margin = (int) getResources().getDimension(R.dimen.item_padding);
        for (String url : imageUrls) {
            View dot = new View(this);
            dot.setBackgroundResource(R.drawable.indicator);
            dot.setEnabled(false);
            // Each dot is 20 by 20 raw pixels, not scaled for screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            // Every dot but the first gets a left margin.
            if(indicatorLayout.getChildCount() > 0) {
                layoutParams.leftMargin = margin;
            }
            indicatorLayout.addView(dot, layoutParams);
        }
    }
}
