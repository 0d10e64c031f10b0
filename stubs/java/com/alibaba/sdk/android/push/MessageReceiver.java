// Stand-in for com.alibaba.sdk.android.push.MessageReceiver (Aliyun push SDK), written from this
// project's callers: a BroadcastReceiver that turns push broadcasts into calls a subclass
// overrides. Broadcasts and their string extras (a missing extra counts as ""):
// - "com.alibaba.sdk.android.push.RECEIVE": extra "type" = "notification" gives
//   onNotification(title, summary, extraMap); any other type (or none) is a message and gives
//   onMessage(CPushMessage(messageId, title, content)).
//   Extras: "messageId", "title", "content", "summary", "extraMap" (a JSON object of strings).
// - "com.alibaba.push2.action.NOTIFICATION_OPENED": onNotificationOpened(title, summary, extraMap),
//   extraMap handed on as the raw JSON string.
// - "com.alibaba.push2.action.NOTIFICATION_REMOVED": onNotificationRemoved(messageId).
// onNotificationClickedWithNoAction and onNotificationReceivedInApp are not produced by any of
// these broadcasts.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    private static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    private static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    private static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if ("notification".equals(intent.getStringExtra("type"))) {
                onNotification(context, extra(intent, "title"), extra(intent, "summary"),
                        parseExtraMap(extra(intent, "extraMap")));
            } else {
                onMessage(context, new CPushMessage(extra(intent, "messageId"), extra(intent, "title"),
                        extra(intent, "content")));
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, extra(intent, "title"), extra(intent, "summary"),
                    extra(intent, "extraMap"));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, extra(intent, "messageId"));
        }
    }

    private static String extra(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseExtraMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // Not a JSON object: no extras.
        }
        return map;
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary,
            String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
