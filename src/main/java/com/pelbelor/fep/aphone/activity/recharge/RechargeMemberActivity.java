/*
 * Hosts the member-center web page in a ProgressWebView and ties it to the native purchase flow.
 * Page script reaches the activity through the memberCenter bridge, whose enterMember call is
 * posted as a MemberEnterTask on the activity's handler. requestMemberList shows the purchase
 * dialog from a cached product list, or fetches the list with request 62, whose answer comes back
 * through the RequestListener callbacks. The activity stays registered with EventBus from onCreate
 * to onDestroy and closes itself when a ChargeEvent reports a successful member purchase.
 */
package com.pelbelor.fep.aphone.activity.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.dialog.MemberPurchaseDialog;
import com.pelbelor.fep.aphone.entity.ProductMemberEntity;
import com.pelbelor.fep.aphone.event.ChargeEvent;
import com.pelbelor.fep.aphone.ui.ProgressWebView;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

public class RechargeMemberActivity extends BaseActivity implements RequestManager.RequestListener {

    @ViewInject(R.id.rl_loading)
    private RequestLoadingView loadingView;
    @ViewInject(R.id.web_view)
    private ProgressWebView webView;
    @ViewInject(R.id.tv_back)
    private TextView backView;

    @ViewInject(R.id.tv_title)
    TextView titleView;



    /**
     * Cached product list. It stays null until request 62 succeeds, and it becomes an empty list
     * when the response has no data, so the next requestMemberList asks again.
     */
    private List<ProductMemberEntity> memberList = null;
    /**
     * Built once from the first list shown and reused on later calls, so the dialog keeps the list
     * it was built with.
     */
    private MemberPurchaseDialog memberAdapter ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_recharge_member_activity);
        ViewUtils.inject(this);
        // This registration is matched by the unregister in onDestroy; without that, the bus would
        // keep a reference to the finished activity.
        EventBus.getDefault().register(this);
        bindListeners();
        initData();
    }

    @Override
    public void bindListeners() {
        backView.setOnClickListener(this);
        webView.setOnErrorExitActivity(this);
        webView.setProgressWebViewListener(new RechargeWebListener(this));
    }

    @Override
    public void initData() {
        webView.loadWebUrl("https://web-student.zhihuiliu.com/member-center.html");
        // Page script sees this object under the name memberCenter, and it can call only the
        // methods marked JavascriptInterface.
        webView.addJavascriptInterface(new MemberJsBridge(), "memberCenter");
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused only on API levels above 11.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (webView != null)) {
            webView.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (webView != null)) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Back first walks back through the page history and closes the screen only when
                // there is no page left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    final void requestMemberList() {
        // A cached non-empty list is reused. An empty or missing one triggers request 62, whose
        // result arrives in onRequestFinished.
        if((memberList != null) && (memberList.size() != 0)){
            showMemberList();
        }else{
            executeRequest(RequestFactory.create(62), this);
        }
    }

    private void showMemberList(){
        if(memberAdapter == null){
            memberAdapter = MemberPurchaseDialog.newInstance(memberList);
        }
        memberAdapter.show(this);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult resultMap) {
        // Every outcome clears the loading dialog; onRequestError and onRequestCancelled do the
        // same.
        hideLoadingDialog();
        int id = request.getRequestType();
        if(resultMap.isSuccess()){
            switch (id) {
                case 62://会员充值列表
                    memberList = (List<ProductMemberEntity>) resultMap.getData();
                    // A null payload is replaced by an empty list and no dialog opens. Any
                    // non-null list opens the dialog at once, even an empty one.
                    if(memberList == null){
                        memberList = new ArrayList<ProductMemberEntity>();
                    }else{
                        showMemberList();
                    }
                    break;

                default:
                    break;
            }
        }else{
            // Any unsuccessful result shows the channel-closed message, whatever its request type.
            showToast("充值渠道已关闭！");
        }
    }

    @Override
    public void onRequestError(Request request, String errorMessage, Exception exception) {
        hideLoadingDialog();
        showToast("请求数据失败，请检查网络设置");
    }

    @Override
    public void onRequestCancelled(Request request) {
        hideLoadingDialog();
    }


    /**
     * EventBus calls this on the main thread for each posted ChargeEvent, and only
     * BUY_MEMBER_SUCCESS closes the screen.
     */
    public void onEventMainThread(ChargeEvent event) {
        switch (event.type) {
            case BUY_MEMBER_SUCCESS:
                //购买成功
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 入口
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, RechargeMemberActivity.class));
    }

    class MemberJsBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void enterMember() {
            // JavascriptInterface methods are invoked on a WebView background thread, so the task
            // is posted to mHandler instead of working on the activity here.
            RechargeMemberActivity.this.mHandler.post(new MemberEnterTask(this));
        }

        /**
         * Gives code that holds the bridge, such as the task it passes itself to, a way back to
         * the enclosing activity.
         */
        RechargeMemberActivity getActivity() {
            return RechargeMemberActivity.this;
        }
    }
}
