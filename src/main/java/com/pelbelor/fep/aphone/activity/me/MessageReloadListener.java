/*
 * Shows MessageActivity's loading view with a message, then reruns its pull-to-refresh handler on
 * its refresh layout.
 */
package com.pelbelor.fep.aphone.activity.me;

import com.pelbelor.fep.aphone.ui.RequestLoadingView;

/**
 * Asks for the messages again after a failure.
 */
class MessageReloadListener implements RequestLoadingView.OnReloadListener {

    private final MessageActivity activity;

    MessageReloadListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadingView.showLoading("消息获取中，请稍后...");
        activity.onRefresh(activity.refreshLayout);
    }
}
