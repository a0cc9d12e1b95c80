/*
 * Puts ChooseBookActivity's loading view back into its loading state with a message, then resends
 * request type 125. That activity is the listener, so the answer reaches its usual handler.
 */
package com.pelbelor.fep.aphone.activity.me;

import com.pelbelor.fep.aphone.ui.RequestLoadingView;

import zhl.common.datadroid.base.RequestFactory;

/**
 * Asks for the enabled books again after a failure.
 */
class BookReloadListener implements RequestLoadingView.OnReloadListener {

    private final ChooseBookActivity activity;

    BookReloadListener(ChooseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadingView.showLoading("正在加载书本信息，请稍后...");
        activity.executeRequest(RequestFactory.create(125), activity);
    }
}
