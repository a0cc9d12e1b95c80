/*
 * Opens a web address carried in the launching intent inside a ProgressWebView. start packs the
 * address and a title-bar flag into the intent, and onCreate reads them back after the views are
 * injected. The back label and the system back key both go through onBackPressed, which steps back
 * through the page history before it finishes the screen.
 */
package com.pelbelor.fep.aphone.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.ui.ProgressWebView;

/**
 * A web page by its address, with or without the title bar; back walks the page's history, then closes.
 */
public class CommonWebViewActivity extends BaseActivity {

    /**
     * Intent extra keys shared by start and onCreate; both sides must use the same keys.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SHOW_TITLE = "show_title";

    @ViewInject(R.id.head_view)
    private View titleBar;
    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.web_view)
    private ProgressWebView webView;

    public static void start(Context context, String url, boolean showTitle) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_webview_activity);
        ViewUtils.inject(this);
        // A missing flag defaults to true, so the title bar shows unless start asked otherwise.
        titleBar.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(this);
        webView.setOnErrorExitActivity(this);
        webView.loadWebUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // Routed through onBackPressed so the label walks the page history just as the back
            // key does.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
