package com.pelbelor.fep.aphone.activity.recharge;

import com.pelbelor.fep.aphone.ui.ProgressWebView;

/**
 * Shows the member centre page's title in the title bar.
 */
class RechargeWebListener implements ProgressWebView.ProgressWebViewListener {

    private final RechargeMemberActivity activity;

    RechargeWebListener(RechargeMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(String title) {
        activity.titleView.setText(title);
    }
}
