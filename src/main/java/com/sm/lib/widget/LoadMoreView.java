/*
 * FrameLayout footer holding a spinner and a status text, switched between loading, failed and
 * no-more states by its show methods.
 */
package com.sm.lib.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sm.app.R;

/**
 * Load more 视图
 */

public class LoadMoreView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView textView;
    public LoadMoreView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        // Inflates item_footer directly into this view; every constructor calls init, because the
        // show methods use the children looked up here.
        inflate(getContext(), R.layout.item_footer, this);
        progressBar = findViewById(R.id.pb_icon);
        textView = findViewById(R.id.tv_text);
    }

    public void showLoading() {
        // Only the loading state shows the spinner; the failed and no-more states hide it and
        // change only the text.
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.sys_loading_more);
    }

    public void showLoadFailed() {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.sys_load_more_fail);
    }

    public void showNoMore() {
        progressBar.setVisibility(GONE);
        textView.setText(R.string.sys_no_more);
    }

}
