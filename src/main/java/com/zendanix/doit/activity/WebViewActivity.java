/*
 * Shows the page named by the "url" Intent extra in a CustomWebView placed under the toolbar. The
 * back key walks back through page history before it leaves the screen.
 */
package com.zendanix.doit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zendanix.doit.widget.CustomWebView;
import com.zendanix.meirizuodao.R;
import com.sm.lib.base.BaseToolbarActivity;

/**
 * 内置浏览器
 */

@Route(path = "/sys/webView")
public class WebViewActivity extends BaseToolbarActivity {

    private CustomWebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected void onNavigationClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout llRoot = findViewById(R.id.ll_root);
        //web view
        webView = new CustomWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        llRoot.addView(webView);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives a null url, which is passed to loadUrl as it is.
            String url = intent.getStringExtra("url");
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; only when no page is left does the activity
        // handle it and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
