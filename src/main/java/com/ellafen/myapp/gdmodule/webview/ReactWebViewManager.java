/*
 * Creates WebViews for the RCTWebView component and records each in one static list, so onDestroy
 * can destroy them all at once.
 */
package com.ellafen.myapp.gdmodule.webview;

import android.webkit.WebView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native view manager of Android WebViews; it keeps the WebViews it creates until onDestroy.
 */
public class ReactWebViewManager extends SimpleViewManager<WebView> {
    /**
     * Static, so every manager instance adds to the same list.
     */
    private static final List<WebView> webViews = new ArrayList<>();

    @Override
    public String getName() {
        return "RCTWebView";
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = new WebView(reactContext);
        webViews.add(webView);
        return webView;
    }

    /**
     * Destroys each recorded WebView, then clears the list so a second call destroys nothing.
     */
    public static void onDestroy() {
        for (WebView webView : webViews) {
            webView.destroy();
        }
        webViews.clear();
    }
}
