/*
 * Pages through a list of image URLs, one zoomable PhotoView per page, scaled from 0.8x to 2x and
 * loaded with a grey logo as the fallback. Tapping an image finishes the hosting activity. Each
 * page is its own view, added and removed as the pager needs it.
 */
package com.zendanix.doit.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.zendanix.meirizuodao.R;
import com.sm.lib.image.ImageLoader;

import java.util.List;

/**
 * photo pager adapter
 */

public class PhotoPagerAdapter extends PagerAdapter {
    private List<String> imageUrls;
    private Activity activity;

    public PhotoPagerAdapter(Activity activity, List<String> imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for every instantiation, and the application context is used for
        // both the view and the image load.
        PhotoView photoView = new PhotoView(activity.getApplicationContext());
        photoView.setEnabled(true);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setMaximumScale(2f);
        photoView.setMinimumScale(0.8f);

        ImageLoader.loadImageNoFade(activity.getApplicationContext(), imageUrls.get(position),
                photoView, R.drawable.ic_logo_gray, R.drawable.ic_logo_gray);

        // Any tap on the image disables it and finishes the activity; zoom gestures are handled by
        // PhotoView itself.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                // 点击imageview把当前页面关闭
                photoView.setEnabled(false);
                activity.finish();
            }
        });

        // The view is added to the container and also returned as the page key, which is why
        // isViewFromObject compares by identity and destroyItem casts the key back to a View.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
