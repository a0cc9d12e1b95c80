/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from the chrome client's
 * progress and the page start and finish callbacks. The same callbacks forward start, finish and
 * title events to an optional listener. On a main-frame load error, the client shows a toast on
 * the activity set through setOnErrorExitActivity and finishes it. loadWebUrl resets the bar
 * before loading, and onActivityStop pauses media through script.
 */
package com.pelbelor.fep.aphone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelbelor.fep.aphone.R;

import zhl.common.utils.ObjectUtils;

/**
 * A WebView with a thin progress bar along its top. Page events go to its listener; a failed
 * page closes the activity named by setOnErrorExitActivity.
 */
public class ProgressWebView extends WebView {

    /**
     * The default methods let an implementation override only the events it needs.
     */
    public interface ProgressWebViewListener {
        default void onPageStarted(String url) {
        }

        default void onPageFinished(String url) {
        }

        default void onReceivedTitle(String title) {
        }
    }

    /**
     * Created in the constructor and shown or hidden by every page event.
     */
    private ProgressBar progressBar;
    /**
     * Optional; each forwarding callback checks it for null.
     */
    private ProgressWebViewListener listener;
    /**
     * Activity to finish on a main-frame error; while it is null, errors are not acted on here.
     */
    private Activity errorExitActivity;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A horizontal-style bar whose range of 0 to 100 matches the progress values the chrome
        // client reports.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView extends AbsoluteLayout, so these params are width, height, x and y: full width,
        // a height from ObjectUtils.dipToPx(context, 3), pinned at the top-left corner.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                ObjectUtils.dipToPx(context, 3), 0, 0));
        addView(progressBar);
        // Lets page scripts run; DOM storage gives pages localStorage and sessionStorage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar once progress reaches 100 and shows it again for any lower value,
                // so it also shows during loads that skip onPageStarted.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at the start of each page load, including redirects and link navigations.
                progressBar.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden at page finish even if progress never reported 100.
                progressBar.setVisibility(GONE);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count, so a failed image or script inside a page does
                // not close the screen.
                if (request.isForMainFrame() && errorExitActivity != null) {
                    ObjectUtils.showToast(errorExitActivity, errorExitActivity.getString(R.string.widget_page_error));
                    // The toast text comes from R.string.widget_page_error on the error activity;
                    // finish then closes that activity.
                    errorExitActivity.finish();
                }
            }
        });
    }

    /**
     * Passing null turns off the error exit again.
     */
    public void setOnErrorExitActivity(Activity activity) {
        errorExitActivity = activity;
    }

    public void setProgressWebViewListener(ProgressWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the bar to 0 and shows it before loading, so the previous page's full bar does not
     * flash first.
     */
    public void loadWebUrl(String url) {
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
        loadUrl(url);
    }

    /** Pauses the page's sounds and videos when the activity leaves the screen. */
    public void onActivityStop() {
        // Runs an immediately invoked function that pauses each audio and video element in the
        // main document; the null callback discards the result. evaluateJavascript must run on the
        // UI thread.
        evaluateJavascript("(function(){var m=document.querySelectorAll('audio,video');"
                + "for(var i=0;i<m.length;i++){m[i].pause();}})()", null);
    }
}
