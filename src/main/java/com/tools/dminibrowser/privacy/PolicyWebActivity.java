/*
 * Builds a WebView in code instead of from a layout and loads the address the launching intent
 * carries, so the caller must set that extra.
 */
package com.tools.dminibrowser.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address is in the extra "WEB_URL".
 */
public class PolicyWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("WEB_URL"));
    }
}
