package com.pelbelor.fep.aphone.util;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/** A share listener that ignores every outcome; subclasses override the ones they need. */
public class SimpleShareListener implements UMShareListener {

    @Override
    public void onResult(SHARE_MEDIA platform) {
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable throwable) {
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
}
