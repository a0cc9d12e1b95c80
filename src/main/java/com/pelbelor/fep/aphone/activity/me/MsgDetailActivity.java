/*
 * Shows one MessageEn passed in as a Serializable extra, filling the title, time and content from
 * it. Once these are shown, it sends request type 12 with the message's id as a background
 * request, so no loading dialog appears. Every listener callback is empty, so the result of that
 * request is neither shown nor retried.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.R;
import com.pelbelor.fep.aphone.activity.BaseActivity;
import com.pelbelor.fep.aphone.entity.MessageEn;

import zhl.common.datadroid.base.RequestFactory;
import zhl.common.datadroid.requestmanager.Request;
import zhl.common.datadroid.requestmanager.RequestManager;
import zhl.common.utils.ResponseResult;

/**
 * One message; opening it tells the server it is read.
 */
public class MsgDetailActivity extends BaseActivity implements RequestManager.RequestListener {

    /**
     * Extra key shared by start and onCreate.
     */
    private static final String EXTRA_MESSAGE = "message";

    @ViewInject(R.id.tv_back)
    private TextView backView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_msg_title)
    private TextView msgTitleText;
    @ViewInject(R.id.tv_msg_time)
    private TextView msgTimeText;
    @ViewInject(R.id.tv_msg_content)
    private TextView msgContentText;

    public static void start(Context context, MessageEn message) {
        Intent intent = new Intent(context, MsgDetailActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // NEW_TASK lets start be called with a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_msg_detail_activity);
        ViewUtils.inject(this);
        backView.setOnClickListener(this);
        MessageEn message = (MessageEn) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        titleView.setText("消息详情");
        msgTitleText.setText(message.getTitle());
        msgTimeText.setText(message.getAdd_time_str());
        msgContentText.setText(message.getContent());
        // The id is wrapped in a one-element int array, so the request covers only the message on
        // screen.
        sendBackgroundRequest(RequestFactory.create(12, new int[]{message.getId()}), this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    /**
     * Answers and failures are dropped; nothing on screen depends on them.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData, ResponseResult result) {
    }

    @Override
    public void onRequestError(Request request, String error, Exception exception) {
    }

    @Override
    public void onRequestCancelled(Request request) {
    }
}
