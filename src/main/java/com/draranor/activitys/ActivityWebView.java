package com.draranor.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.R;
import com.draranor.baseclass.BaseFragmentActivity;

/**
 * Shows the web page of the "url" extra inside the app, under the app's toolbar with a back
 * button. A url without a scheme gets "http://"; an empty one shows a message and loads nothing.
 */
public class ActivityWebView extends BaseFragmentActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ImageView toolbarLeftImg = (ImageView) findViewById(R.id.toolbarLeftImg);
        toolbarLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.toolBarTitle);
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is on for pages that need it to render.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in another app.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        // A missing extra is treated like an empty one.
        url = url == null ? "" : url.trim();
        if (url.length() == 0) {
            webView.setVisibility(View.GONE);
            findViewById(R.id.tvNoPage).setVisibility(View.VISIBLE);
            title.setText(R.string.app_name);
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        title.setText(android.net.Uri.parse(url).getHost());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
