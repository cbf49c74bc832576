/*
 * Provides a WebView that configures its settings at construction, a Handler that loads a URL
 * passed in a Message, and a URL loading path that swallows any exception. UrlLoadHandler reads a
 * url and a JSON headers string from the message bundle, parses the headers into a map and hands
 * both to loadUrlWithHeaders, which calls loadUrlSafely on the view.
 */
package com.rallevex.portalmobile.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import lib.json.parse.core.GsonUtils;
import app.bootstrap.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DadaWebView extends WebView {
    public DadaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public final void initSettings() {
        UrlLoadHandler urlLoadHandler = new UrlLoadHandler(this);
        getSettings().setJavaScriptEnabled(true);
        // File access is turned off outside debug builds; in debug builds the WebView default is
        // kept.
        if(!LogUtil2.isDebug()) getSettings().setAllowFileAccess(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        // 10 * 1024 * 1024 = 10,485,760 bytes of application cache.
        getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setSupportZoom(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Removes any JavaScript interfaces under these names so page scripts can't reach objects
        // exposed under them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSettings().setLoadsImagesAutomatically(true);
            // Remote WebView debugging follows the debug flag.
            WebView.setWebContentsDebuggingEnabled(LogUtil2.isDebug());
        }else {
            // Below KitKat, images are not loaded automatically.
            getSettings().setLoadsImagesAutomatically(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Holds the view weakly so a queued message doesn't keep a discarded view and its context
     * alive. Handler's no-argument constructor binds to the creating thread's Looper, so it must
     * be created on a thread that has one.
     */
    public static class UrlLoadHandler extends Handler {
        public final WeakReference<DadaWebView> viewRef;

        public UrlLoadHandler(DadaWebView dadaWebview) {
            viewRef = new WeakReference<>(dadaWebview);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final DadaWebView webView = viewRef.get();
            if (webView == null) {
                return;
            }
            if (webView.getContext() == null) {
                return;
            }
            // Only what == 1 is handled, using the bundle keys url and headers. An empty url skips
            // loading. Empty headers give a null map, which loadUrlSafely turns into a plain
            // loadUrl.
            if (msg.what == 1) {
                String url = null;
                String headersJson = null;
                if (msg.getData() != null) {
                    url = msg.getData().getString("url");
                    headersJson = msg.getData().getString("headers");
                }
                HashMap<String, String> headers = null;
                if (!TextUtils.isEmpty(headersJson)) {
                    headers = GsonUtils.fromJson(headersJson, HashMap.class);
                }
                if (!TextUtils.isEmpty(url)) {
                    loadUrlWithHeaders(webView, url, headers);
                }
            }
        }
    }

    /**
     * Any Throwable from loading is printed and dropped, so load errors are not passed to the
     * caller.
     */
    public final void loadUrlSafely(String host, Map<String, String> headers) {
        try {
            if (headers == null) {
                super.loadUrl(host);
            } else {
                super.loadUrl(host, headers);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    public static void loadUrlWithHeaders(DadaWebView dadaWebview, String hostUrl,
                                          Map<String, String> headers) {
        dadaWebview.loadUrlSafely(hostUrl, headers);
    }
}
