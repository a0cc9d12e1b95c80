/*
 * Inflates its own layout, which holds a progress bar, a message and a reload button. Each public
 * show method goes through one private show that sets the text, shows or hides the bar and the
 * button, and makes the cover visible. The cover starts hidden, and hideLoading or a non-empty
 * list hides it again. A tap on reload calls the listener set through setOnReloadListener, if one
 * is set.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.fep.aphone.R;

import java.util.List;

/**
 * Lies over a screen's content while its request runs: a loading text, a failure text with a
 * reload button, or an empty text. Hidden, it shows the content beneath.
 */
public class RequestLoadingView extends RelativeLayout {

    /**
     * Called when the reload button is tapped; the caller then starts the request again and
     * usually calls showLoading.
     */
    public interface OnReloadListener {
        void onReload();
    }

    private View progressBar;
    private TextView messageText;
    private View reloadButton;
    private OnReloadListener onReloadListener;

    public RequestLoadingView(Context context) {
        this(context, null);
    }

    public RequestLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the inflated views children of this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.widget_request_loading_view, this, true);
        progressBar = findViewById(R.id.pb_widget_loading);
        messageText = (TextView) findViewById(R.id.tv_widget_message);
        reloadButton = findViewById(R.id.btn_widget_reload);
        // Covers the content with R.color.widget_cover_bg.
        setBackgroundColor(getResources().getColor(R.color.widget_cover_bg));
        // Clickable, so the cover takes the touches and the content beneath cannot be tapped while
        // it shows.
        setClickable(true);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set.
                if (onReloadListener != null) {
                    onReloadListener.onReload();
                }
            }
        });
        // Starts hidden, so the content shows until a show method is called.
        setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    /**
     * Uses the default R.string.widget_loading text.
     */
    public void showLoading() {
        showLoading(getContext().getString(R.string.widget_loading));
    }

    public void showLoading(String text) {
        show(text, true, false);
    }

    /**
     * Uses the default R.string.widget_failure text, with the reload button visible.
     */
    public void showFailure() {
        showFailure(getContext().getString(R.string.widget_failure));
    }

    public void showFailure(String text) {
        show(text, false, true);
    }

    /** Hides the view when the list has items, else shows the empty text over the content. */
    public void showContentOrEmpty(List<?> list, String emptyText) {
        // A null list counts as empty. An empty list shows the text with neither the bar nor the
        // reload button.
        if (list == null || list.isEmpty()) {
            show(emptyText, false, false);
        } else {
            hideLoading();
        }
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    /**
     * Example flags: showLoading passes (true, false), so the bar shows without reload;
     * showFailure passes (false, true); the empty case passes (false, false).
     */
    private void show(String text, boolean loading, boolean failed) {
        messageText.setText(text);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        reloadButton.setVisibility(failed ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
