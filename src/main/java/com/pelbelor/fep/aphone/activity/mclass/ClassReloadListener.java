/*
 * Puts ClassActivity's loading view back into its loading state, then resends request type 25 for
 * the current pupil's class id. ClassActivity is the listener, so the answer goes through its
 * normal handling.
 */
package com.pelbelor.fep.aphone.activity.mclass;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;

import zhl.common.datadroid.base.RequestFactory;

/**
 * Asks for the class ranking again after a failure.
 */
class ClassReloadListener implements RequestLoadingView.OnReloadListener {

    private final ClassActivity activity;

    ClassReloadListener(ClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        activity.loadingView.showLoading();
        activity.executeRequest(RequestFactory.create(25, OwnApplication.getUser().class_id), activity);
    }
}
