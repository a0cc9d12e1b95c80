/*
 * Gives every screen a shared base: onCreate stores the activity itself as both mContext and
 * mActivity, and there are empty hooks for subclasses and one ProgressDialog built on first use.
 * executeRequest ties that dialog to a request by showing it first and hiding it from the runnable
 * handed to RequestManager. sendBackgroundRequest passes no such runnable and leaves the UI alone.
 */
package com.pelbelor.fep.aphone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import zhl.common.base.BaseActivityMarker;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ObjectUtils;

/**
 * The base of the app's screens: the hooks they fill, toasts, the loading dialog and running requests.
 */
public class BaseActivity extends BaseActivityMarker {

    protected Context mContext;
    protected Activity mActivity;
    /**
     * Bound to the main looper, so work posted here from any thread runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so both fields are null until this screen's onCreate has
        // run.
        mContext = this;
        mActivity = this;
    }

    public void initViews() {
    }

    public void loadData() {
    }

    public void setListeners() {
    }

    public void bindListeners() {
    }

    public void initData() {
    }

    public void loadLesson() {
    }

    public void loadLessonSentences() {
    }

    public void loadScene() {
    }

    public void setupViews() {
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    protected boolean hasCustomTitle() {
        return false;
    }

    public void showToast(String text) {
        ObjectUtils.showToast(this, text);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String message) {
        // A finishing activity can no longer host a window, so no dialog is shown.
        if (isFinishing()) {
            return;
        }
        // Built once and then reused, so repeated calls only change the message of the same
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Runs the request with the loading dialog up until the answer. */
    public void executeRequest(Request request, RequestManager.RequestListener listener) {
        // The dialog goes up before the request is handed over. The runnable passed to
        // RequestManager.execute is what takes it down again.
        showLoadingDialog();
        RequestManager.execute(this, request, listener, new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });
    }

    /** Runs the request with no loading UI. */
    public void sendBackgroundRequest(Request request, RequestManager.RequestListener listener) {
        RequestManager.execute(this, request, listener);
    }
}
