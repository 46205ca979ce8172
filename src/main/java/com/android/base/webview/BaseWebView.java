package com.android.base.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView, with scripts and DOM storage on for its H5 pages.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // Set in the constructor, so every instance, including those inflated from layouts, has
        // these on before any page loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
