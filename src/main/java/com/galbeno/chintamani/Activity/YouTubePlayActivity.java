/*
 * Plays a video by loading the URL from the Intent extra "imgur" into a WebView.
 */
package com.galbeno.chintamani.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galbeno.chintamani.R;

public class YouTubePlayActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_play);
        getSupportActionBar().setTitle("Video");
        webView = (WebView) findViewById(R.id.webView);

        // JavaScript is switched on for the loaded page, because WebView leaves it off by default.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps links and redirects inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("imgur"));
    }
}
