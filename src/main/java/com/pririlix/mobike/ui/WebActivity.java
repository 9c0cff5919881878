/*
 * Shows a web page whose title and address come from the intent's CM.TITLE and CM.URL extras. They
 * are applied in onContentChanged, which runs after every setContentView, so a subclass that swaps
 * the extras and sets the content again gets the new page.
 */
package com.pririlix.mobike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririlix.mobike.R;
import com.pririlix.mobike.utils.CM;

/**
 * 网页界面：加载intent中CM.URL的网址，CM.TITLE为标题。
 * 子类可在super.onCreate之后放入这两个extra并重新setContentView，每次设置内容后都按当前extra加载
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_web_act);
        setupAppbar();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        String title = getIntent().getStringExtra(CM.TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = $(R.id.web_view);
        // A layout without web_view still gets its title but loads nothing.
        if (webView == null) return;
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本界面打开
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(CM.URL);
        // A missing or empty address leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
