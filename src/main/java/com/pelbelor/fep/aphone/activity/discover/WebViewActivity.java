/*
 * Shows one of the app's bundled HTML pages, chosen by a WebPageType carried in the intent. The
 * type gives a string resource for the title and a string resource that holds the page's HTML.
 * That HTML is loaded as data rather than fetched from an address, and back simply finishes the
 * screen.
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
import com.pelbelor.fep.aphone.data.WebPageType;

/**
 * One of the app's own pages (About...).
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Key shared by start and onCreate; the type travels as a Serializable extra.
     */
    private static final String EXTRA_TYPE = "type";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.web_view)
    private ProgressWebView webView;

    public static void start(Context context, WebPageType type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_webview_activity);
        ViewUtils.inject(this);
        backView.setOnClickListener(this);
        WebPageType type = (WebPageType) getIntent().getSerializableExtra(EXTRA_TYPE);
        titleView.setText(type.titleId);
        // No base URL and no history URL are given. The page is the string resource's text, read
        // as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, getString(type.pageId), "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // Unlike the general web screen, back here closes the screen without walking any page
            // history.
            finish();
        }
    }
}
