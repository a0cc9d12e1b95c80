/*
 * Settings screen logic: it injects its views, registers on the event bus, restores the Wi-Fi tip
 * switch from stored preferences, shows the installed version, and starts an automatic version
 * request plus a background measurement of the cache folders. Clicks route through onClick, and
 * the version and share rows send requests whose replies come back to onRequestFinished,
 * onRequestError or onRequestCancelled on this same listener. The manualCheck flag, set before
 * each version request, decides whether replies produce toasts. Cache clearing and size
 * measurement run on worker threads, post their view updates through mHandler, and share the
 * static cacheSize total and the cacheSizeThread reference.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.activity.discover.WebViewActivity;
import com.pelbelor.fep.aphone.activity.home.WelcomeActivity;
import com.pelbelor.fep.aphone.db.BookDao;
import com.pelbelor.fep.aphone.db.CacheDao;
import com.pelbelor.fep.aphone.db.DubbingDao;
import com.pelbelor.fep.aphone.db.ExerciseDao;
import com.pelbelor.fep.aphone.dao.LessonDao;
import com.pelbelor.fep.aphone.db.ResourceDao;
import com.pelbelor.fep.aphone.data.MemoryCache;
import com.pelbelor.fep.aphone.data.WebPageType;
import com.pelbelor.fep.aphone.manager.LocalCacheManager;
import com.pelbelor.fep.aphone.manager.UserDataManager;
import com.pelbelor.fep.aphone.dialog.MeExitDialogfragment;
import com.pelbelor.fep.aphone.dialog.SettingsPrefs;
import com.pelbelor.fep.aphone.event.AccountEvent;
import com.pelbelor.fep.aphone.entity.ApkVersionInfoEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.SwitchView;
import com.pelbelor.fep.aphone.util.helper.AppInitializer;
import com.pelbelor.fep.aphone.util.AppUtils;
import com.pelbelor.fep.aphone.util.FileUtils;
import com.pelbelor.fep.aphone.util.RJReaderHelper;
import com.pelbelor.fep.aphone.util.SimpleShareListener;
import com.pelbelor.fep.aphone.util.StatisticsReporter;

import java.io.File;
import java.util.List;

import zhl.common.base.BaseActivityMarker;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;
import zhl.common.share.ShareUtils;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.PrefUtils;

/**
 * 设置界面
 */

public class MeSettingActivity extends BaseActivity implements RequestManager.RequestListener{

    @ViewInject(R.id.tv_back)
    private View tvBack;
    @ViewInject(R.id.rl_setting_version)
    private RelativeLayout rlSettingVersion;
    @ViewInject(R.id.tv_version)
    private TextView tvVersion;
    @ViewInject(R.id.tv_version_value)
    private TextView tvVersionValue;
    @ViewInject(R.id.iv_new)
    private ImageView ivNew;
    @ViewInject(R.id.rl_about)
    private RelativeLayout rlAbout;
    @ViewInject(R.id.rl_mark)
    private RelativeLayout rlMark;
    @ViewInject(R.id.rl_share)
    private RelativeLayout rlShare;
    @ViewInject(R.id.rl_clear_cache)
    private RelativeLayout rlClearCache;
    @ViewInject(R.id.tv_cache_size)
    private TextView tvCacheSize;
    @ViewInject(R.id.tv_exit)
    private TextView tvExit;
    @ViewInject(R.id.view_switch)
    private SwitchView viewSwitch;

    /**
     * Set true in onClick for the version row and false by the automatic check in
     * initComponentValue; nothing resets it afterwards, so after one tap onRequestError shows a
     * toast for every request type.
     */
    private boolean manualCheck;
    /**
     * Whole megabytes summed over the six cache folders, static so it outlives this activity: a
     * later visit with a nonzero value shows it without measuring. Zero means not yet measured or
     * just cleared, and a total under 1 MB also truncates to zero, so in all these cases
     * refreshCacheSize measures again.
     */
    private static int cacheSize;
    private UMShareListener shareListener;
    private RJReaderHelper rjReaderHelper;
    /**
     * The last measuring thread started by refreshCacheSize, joined by clearCache; it keeps its
     * old value when the stored total was reused.
     */
    private Thread cacheSizeThread;

    /**
     * Opens this screen from any context; a context that is not a BaseActivityMarker, such as the
     * application context, gets FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
     * started from outside an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MeSettingActivity.class);
        if (!(context instanceof BaseActivityMarker)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    @Override
    protected boolean hasCustomTitle()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_activity);
        // Must come before everything below: the @ViewInject fields stay null until this fills
        // them from the layout set just above.
        ViewUtils.inject(this);
        // Paired with the unregister in onDestroy; while registered, posted AccountEvents reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        initComponentValue();
        initComponentEvent();
    }

    @Override
    public void initComponentEvent() {
        // Every clickable row routes to this activity's onClick, which switches on the view id.
        tvBack.setOnClickListener(this);
        rlSettingVersion.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlMark.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);

        // Each branch sets the shown state itself, shows a toast and stores the choice, which
        // initComponentValue reads back on the next visit.
        viewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onOpened(View v) {
                viewSwitch.setOpened(true);
                showToast("已开启wifi提示");
                SettingsPrefs.setWifiTipEnabled(mContext, true);
            }

            @Override
            public void onClosed(View v) {
                viewSwitch.setOpened(false);
                showToast("已关闭wifi提示");
                SettingsPrefs.setWifiTipEnabled(mContext, false);
            }
        });
        // The share listener is used by both ShareUtils paths in onRequestFinished. A usage statistic is
        // reported only when a share produces a result.
        shareListener = new SimpleShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                StatisticsReporter.report(StatisticsReporter.Event.APP_SHARE, 0, 0);
            }
        };
        AppInitializer.init();
        // Created here and used by clearCache, onEventMainThread and onDestroy; onDestroy checks
        // it for null before releasing.
        rjReaderHelper = new RJReaderHelper(this);
    }

    /**
     * Request type 24 is answered in onRequestFinished as version info.
     */
    @Override
    public void initComponentValue() {
        if(SettingsPrefs.isWifiTipEnabled(this)){
            viewSwitch.setOpened(true);
        }else{
            viewSwitch.setOpened(false);
        }
        // The installed version name fills the placeholder in the me_setting_version_value string
        // resource.
        tvVersionValue.setText(String.format(getResources().getString(R.string.me_setting_version_value), AppUtils.getVersionName(this)));
        // 判断是否已经检测到新版本，如果是，则不再做版本更新检测
        boolean isApkUpdate = PrefUtils.getInt(this, "KEY_APK_UPDATE_CODE", 0) > AppUtils.getVersionCode(this);
        // Example: a stored code of 120 with installed code 118 makes isApkUpdate true, so ivNew
        // shows and no request is sent; once 120 is installed the comparison fails and checking
        // resumes. The default 0 means a check is made whenever nothing was stored.
        if (!isApkUpdate) {
            // 检测版本信息
            sendBackgroundRequest(RequestFactory.create(24), this);
            // An automatic check is silent: onRequestFinished and onRequestError show its toasts only
            // when manualCheck is true.
            manualCheck = false;
            // ivNew stays hidden until a reply reports a newer version code.
            ivNew.setVisibility(View.INVISIBLE);
        }else{
            ivNew.setVisibility(View.VISIBLE);
        }
        refreshCacheSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_setting_version:
                // Set before the request so the reply handlers report the outcome, including the
                // already-latest toast.
                manualCheck = true;
                executeRequest(RequestFactory.create(24), this);
                break;
            case R.id.rl_clear_cache:
                // Nothing is deleted until the user confirms in the dialog.
                showClearCacheDialog();
                break;
            case R.id.rl_about:
                WebViewActivity.start(this, WebPageType.ABOUT);
                break;
            case R.id.rl_mark:
                openMarket();
                break;
            case R.id.rl_share:
                // Request type 27 returns the share entries handled in onRequestFinished.
                executeRequest(RequestFactory.create(27, 1), this);
                break;
            case R.id.tv_exit:
                MeExitDialogfragment.newInstance().show(this);
                break;
        }
    }

    /**
     * Builds a cancelable confirm dialog; both buttons dismiss it first, and only the positive one
     * calls clearCache.
     */
    private void showClearCacheDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle("提示");
        dialog.setMessage("清理缓存后，所有课本图片、音频、视频数据将会被删除，点读课本时需要重新加载数据。是否立即清理缓存数据？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearCache();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows a loading dialog, then on a worker thread empties the database tables, the data
     * managers, the six cache folders, the memory cache, RequestManager and the reader helper's
     * cache, and finally posts to the main thread to zero the shown size, hide the dialog and
     * toast. The dialog stays up for at least the 500 ms sleep plus the deletion time.
     */
    private void clearCache(){
        showLoadingDialog("正在清理");
        new Thread(){
            public void run(){
                SystemClock.sleep(500);
                // A size measurement still running ends first, so its older total can't replace "0兆".
                if (cacheSizeThread != null) {
                    try {
                        cacheSizeThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BookDao.getInstance().deleteAll();
                LessonDao.getInstance().deleteAll();
                ResourceDao.getInstance().deleteAll();
                ExerciseDao.getInstance().deleteAll();
                // Only this deleteAll can throw the checked DbException, so it alone is wrapped; a
                // failure is printed and the steps after it still run.
                try {
                    DubbingDao.getInstance().deleteAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                CacheDao.getInstance().deleteAll();
                UserDataManager.clearAll();
                LocalCacheManager.clearAll();
                // The same six paths refreshCacheSize sums, so the shown size and the deleted data
                // cover the same folders.
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/image/");
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/audio/");
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/videos/Android/data/");
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/dubbing/");
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/srt/");
                FileUtils.delete(AppUtils.getSdcardPath() + "/mjyyfep/file/");
                MemoryCache.clear();
                RequestManager.clear();
                rjReaderHelper.clearCache();
                // View changes must run on the main thread, so they are posted through mHandler;
                // nothing is posted when it is null.
                if(mHandler != null){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Zeroing the static total makes the next refreshCacheSize measure the
                            // folders again instead of showing the old figure.
                            cacheSize = 0;
                            tvCacheSize.setText("0兆");
                            hideLoadingDialog();
                            showToast("清理完成");
                        }
                    });
                }
            }
        }.start();
    }

    private void openMarket(){
        String uri = "market://details?id=" + getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        } catch (Exception e) {
            showToast(getString(R.string.me_market_tip));
        }
    }

    /**
     * Measures only when no total is known; otherwise the stored figure appears at once.
     */
    private void refreshCacheSize(){
        if(cacheSize == 0){
            cacheSizeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each folder's byte count is divided by 1024 twice to give megabytes as a
                    // float, the six floats are summed, and the int cast truncates. Example:
                    // folders of 3.6 MB and 1.7 MB sum to 5.3, stored as 5 and shown as 5兆.
                    cacheSize = (int)(FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/image/"))/1024f/1024f
                            + FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/audio/"))/1024f/1024f
                            + FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/videos/Android/data/"))/1024f/1024f
                            + FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/dubbing/"))/1024f/1024f
                            + FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/srt/"))/1024f/1024f
                            + FileUtils.getSize(new File(AppUtils.getSdcardPath() + "/mjyyfep/file/"))/1024f/1024f);
                    if(mHandler != null){
                        // The text view is touched only on the main thread, so the update is
                        // posted rather than set from the worker.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvCacheSize.setText(cacheSize + "兆");
                            }
                        });
                    }
                }
            });
            cacheSizeThread.start();
        }else{
            tvCacheSize.setText(cacheSize + "兆");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reader helper and ends the event bus registration made in onCreate, so the
        // bus keeps no reference to a destroyed activity.
        if(rjReaderHelper != null) rjReaderHelper.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
        // A failed result shows the server message whatever the request type or manualCheck, so
        // the automatic version check can toast here too.
        if(result.isSuccess()){
            switch (request.getRequestType()) {
                case 24:
                    // A null payload falls to the else branch and counts as no newer version.
                    ApkVersionInfoEntity data = (ApkVersionInfoEntity) result.getData();
                    int code = AppUtils.getVersionCode(this);
                    // The update screen opens only when the server version code is strictly
                    // greater than the installed one. Its version code is kept so later visits skip
                    // the check until that version is installed.
                    if (data != null && code < data.version_code) {
                        // Example: installed 118 and server 120 shows ivNew, stores 120 and opens
                        // the update screen; a server code of 118 or lower takes the else branch.
                        ivNew.setVisibility(View.VISIBLE);
                        PrefUtils.putInt(this, "KEY_APK_UPDATE_CODE", data.version_code);
                        ApkUpdateActivity.start(mActivity, data);

                    } else {
                        ivNew.setVisibility(View.INVISIBLE);
                        if(manualCheck){
                            AppUtils.showToast(this, "当前已经是最新版本");
                        }
                    }
                    break;
                case 27:
                    // A null or empty list shows a retry toast; one entry is shared directly, and
                    // two or more go to ShareUtils.shareList with the same listener.
                    List<SocializeShareEntity> shareList = (List<SocializeShareEntity>) result.getData();
                    if(shareList != null && shareList.size() > 0){
                        if(shareList.size() == 1){
                            ShareUtils.share(shareList.get(0), this, shareListener);
                        }else{
                            ShareUtils.shareList(shareList, this, shareListener);
                        }
                    }else{
                        showToast("分享内容获取失败，请重试！");
                    }
                    break;
            }
        }else{
            showToast(result.getMessage());
        }
        // Reached after success and failure alike, so the loading dialog is hidden for every
        // finished request.
        hideLoadingDialog();
    }

    @Override
    public void onRequestError(Request request, String message, Exception exception) {
        hideLoadingDialog();
        // The silent automatic version check shows nothing; a failed share request always says why.
        if (manualCheck || request.getRequestType() == 27) {
            showToast(message);
        }
    }

    @Override
    public void onRequestCancelled(Request request) {
        // A cancelled request hides the dialog but shows no toast.
        hideLoadingDialog();
    }

    /**
     * EventBus calls this on the main thread for each posted AccountEvent; LOGIN_OUT logs out only
     * while rjReaderHelper reports it is logging out, and every other type is ignored.
     */
    public void onEventMainThread(AccountEvent event) {
        switch (event.type) {
            case LOGIN_OUT:
                if (rjReaderHelper.isLoggingOut()) logout();
                break;
            default:
                break;
        }
    }

    /**
     * Clears session state in order: hides the dialog, logs out of the application and of Unicorn,
     * resets Unicorn's options, clears the data managers, then opens the welcome screen and
     * finishes this activity so it is not left on the back stack.
     */
    private void logout() {
        hideLoadingDialog();

        OwnApplicationLike.loginOut(this);
        Unicorn.logout();
        Unicorn.updateOptions(null);
        //清空数据管理
        UserDataManager.clearAll();
        LocalCacheManager.clearAll();

        WelcomeActivity.start(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so the share flows started from
        // onRequestFinished can finish and reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
