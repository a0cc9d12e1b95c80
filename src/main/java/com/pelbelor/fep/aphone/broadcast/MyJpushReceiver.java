/*
 * Receives push-service broadcasts and acts on each by its intent action, after first logging
 * every extra through describeExtras. A new registration id is kept in a static field and in
 * preferences, and then refreshAlias runs. Custom messages and incoming notifications both go to
 * handleCustomMessage, which reads a MessageType from the JSON extra and may refresh tasks. A
 * tapped notification is built into a MessageEn and opens the message detail screen. refreshAlias
 * binds the push alias to the logged-in user id, or clears it, and then starts a background sync
 * thread.
 */
package com.pelbelor.fep.aphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.db.MessageDao;
import com.pelbelor.fep.aphone.activity.me.MsgDetailActivity;
import com.pelbelor.fep.aphone.manager.TaskRefreshManager;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.util.DialogUtil;
import com.pelbelor.fep.aphone.util.ReadProgressStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import zhl.common.utils.LogUtil;

public class MyJpushReceiver extends BroadcastReceiver {
	private static final String logTag = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtil.debug(logTag, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + describeExtras(bundle));

		// The id is stored both in memory and under a preference key before refreshAlias runs, so
		// the alias and sync steps follow each new registration.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.debug(logTag, "[MyReceiver] 接收Registration Id : " + id);
			registrationId = id;
			ReadProgressStore.putString(context, "KEY_JPUSH_Registration_Id", id);
			refreshAlias();

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.debug(logTag, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			handleCustomMessage(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.debug(logTag, "[MyReceiver] 接收到推送下来的通知，且ID = "
					+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			// Notifications take the same path as custom messages, so either kind can trigger a
			// task refresh.
			handleCustomMessage(bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtil.debug(logTag, "[MyReceiver] 用户点击打开了通知");
			handleNotificationOpened(context, bundle);
		} else {
			LogUtil.debug(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 处理收到的自定义消息和通知
	 */
	private void handleCustomMessage(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		MessageDao.getInstance();

		// EXTRA_EXTRA holds a JSON string whose MessageType is a numeric string. For example
		// {"MessageType":"2"} or "3" calls TaskRefreshManager.refresh(), while "1" does nothing. A
		// missing extra, a missing key or a non-numeric value all end in the catch and are only
		// logged.
		try {// 根据MessageType自定义处理业务逻辑
			int messageType = Integer.parseInt(new JSONObject(bundle
					.getString(JPushInterface.EXTRA_EXTRA))
					.getString("MessageType"));
			switch (messageType) {
			case 2:
			case 3:
				TaskRefreshManager.refresh();
				break;
			}
		} catch (Exception e) {
			LogUtil.error(logTag, "Get message extra JSON error!");
		}
	}

	/**
	 * 点击通知后的处理
	 */
	private void handleNotificationOpened(Context context, Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// With no extra data the tap is only logged and no screen opens.
		if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
			LogUtil.warn(logTag, "This message has no Extra data");
		} else {
			try {
				JSONObject json = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));
				// All four keys must be present and MessageType and MessageId must be numeric
				// strings. Otherwise getString or parseInt throws and the catch logs the error
				// without opening anything.
				int messageType = Integer.parseInt(json.getString("MessageType"));
				String title = json.getString("Title");
				String content = json.getString("Content");
				int id = Integer.parseInt(json.getString("MessageId"));

				// An empty title or content, as judged by DialogUtil.isEmpty, returns silently, so
				// no detail screen opens.
				if (DialogUtil.isEmpty(title) || DialogUtil.isEmpty(content)) {
					return;
				}

				MessageEn msg = new MessageEn();
				msg.setTitle(title);
				msg.setContent(content);
				// Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000. The string
				// time below comes from a second clock read in local time.
				msg.setAdd_time((int) (System.currentTimeMillis() / 1000));
				msg.setId(id);
				msg.setUserId(OwnApplication.getUserId());
				msg.setType(messageType);
				msg.setAdd_time_str(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()));

				MsgDetailActivity.start(context, msg);
			} catch (Exception e) {
				LogUtil.error(logTag, "Get message extra JSON error!");
			}
		}
	}

	/**
	 * 拼接所有的 intent extra 数据
	 */
	private static String describeExtras(Bundle bundle) {
		// A null bundle yields an empty string. Each key otherwise adds one line read with the
		// type it carries: notification id as int, connection change as boolean, others as string.
		// The JSON extra is expanded into one line per top-level key, e.g. {"MessageType":"2"}
		// adds "value: [MessageType - 2]". A JSON parse error is logged and the remaining keys are
		// still described.
		StringBuilder sb = new StringBuilder();
		if (bundle == null) {
			return sb.toString();
		}
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					LogUtil.warn(logTag, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(
							bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - "
								+ json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					LogUtil.error(logTag, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Last registration id received from the push service, visible within the package.
	 */
	static String registrationId;

	/**
	 * Returns early without an application context. A user_id of 0 counts as no user, and the
	 * alias is then cleared with an empty string. The sync thread starts in both branches,
	 * possibly with a null user.
	 */
	public static void refreshAlias() {
		Context ctx = OwnApplication.getContext();
		if (ctx == null)
			return;
		UserEntity userEn = OwnApplication.getUser();
		if (userEn != null && userEn.user_id != 0) {
			JPushInterface.setAlias(ctx, "" + userEn.user_id,
					new AliasCallback(userEn));
		} else {
			JPushInterface.setAlias(ctx, "", new ClearAliasCallback());
		}

		new Thread(new RegistrationSyncTask(ctx, userEn)).start();
	}
}
