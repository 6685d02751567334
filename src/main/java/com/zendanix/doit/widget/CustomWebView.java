/*
 * A WebView with its own WebViewClient, so links load inside the view and goBack can step through
 * the pages it loaded.
 */
package com.zendanix.doit.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置浏览器使用的 WebView，链接在本页内打开，返回键可回退历史
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        // 不交给外部浏览器，页面历史留在本 WebView 中
        setWebViewClient(new WebViewClient());
    }
}
