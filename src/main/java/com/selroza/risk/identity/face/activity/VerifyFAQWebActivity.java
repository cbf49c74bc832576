/*
 * Shows one URL in a full-screen WebView. intentTo passes the URL as an intent extra, and onCreate
 * reads that extra back and loads it.
 */
package com.selroza.risk.identity.face.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

/**
 * Web page of the face screens' FAQ and guide links.
 */
public class VerifyFAQWebActivity extends FragmentActivity {
    private static final String EXTRA_URL = "url";

    public static void intentTo(Context context, String url) {
        Intent intent = new Intent(context, VerifyFAQWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL the screen stays blank instead of failing.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
