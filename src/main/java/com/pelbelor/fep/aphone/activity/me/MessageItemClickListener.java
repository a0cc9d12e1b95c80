/*
 * Bound to one row's MessageEn. A click first has the adapter mark it read, then opens
 * MsgDetailActivity with the view's context; that start adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.pelbelor.fep.aphone.activity.me;

import android.view.View;

import com.pelbelor.fep.aphone.entity.MessageEn;

/**
 * Opening a message row marks it read and shows the message.
 */
class MessageItemClickListener implements View.OnClickListener {

    private final MessageActivity.MessageAdapter adapter;
    private final MessageEn entity;

    MessageItemClickListener(MessageActivity.MessageAdapter adapter, MessageEn entity) {
        this.adapter = adapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        adapter.markRead(entity);
        MsgDetailActivity.start(v.getContext(), entity);
    }
}
