/*
 * Handles events from the Alibaba Cloud push SDK. The notification callbacks only log. A
 * pass-through message is turned into a local notification, but only after checking that the user
 * allows notifications. The message content is parsed as a JSON map of strings whose entries fill
 * the notification text and its tap intent, and a tap starts NotificationService. If notifications
 * are blocked, the app's settings page opens with a toast instead.
 */
package com.evvitro.util.push

import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvitro.R
import com.evvitro.util.Constant
import com.minovio.ext.goToAppInfoPage
import com.minovio.ext.shortToast
import java.util.Date

class PushMessageReceiver : MessageReceiver() {
    override fun onNotification(
        context: Context,
        title: String,
        summary: String,
        extraMap: Map<String, String>
    ) {
        // Notifications shown by the SDK itself are only logged here, and nothing is posted.
        Log.i(
            "==PushMessageReceiver",
            "Receive notification, title: $title, summary: $summary, extraMap: $extraMap"
        )

    }

    override fun onMessage(context: Context, cPushMessage: CPushMessage) {
        Log.i(
            "==PushMessageReceiver",
            "onMessage, messageId: " + cPushMessage.messageId +
                    ", title: " + cPushMessage.title +
                    ", content:" + cPushMessage.content
        )


        // Custom messages carry the JSON that createONotification parses, so they go through the
        // permission check first.
        judgmentNotificationsEnabled(context,cPushMessage)

    }

    override fun onNotificationOpened(
        context: Context,
        title: String,
        summary: String,
        extraMap: String
        ) {
        Log.i(
            "==PushMessageReceiver",
            "onNotificationOpened, title: $title, summary: $summary, extraMap:$extraMap"
        )
    }

    override fun onNotificationClickedWithNoAction(
        context: Context,
        title: String,
        summary: String,
        extraMap: String
    ) {
        Log.i(
            "==PushMessageReceiver",
            "onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap:$extraMap"
        )
    }

    override fun onNotificationReceivedInApp(
        context: Context,
        title: String,
        summary: String,
        extraMap: Map<String, String>,
        openType: Int,
        openActivity: String,
        openUrl: String
    ) {
        Log.i(
            "==PushMessageReceiver",
            "onNotificationReceivedInApp, title: $title, summary: $summary, extraMap:$extraMap"
                    + ", openType:" + openType
                    + ", openActivity:" + openActivity
                    + ", openUrl:" + openUrl
        )
    }

    override fun onNotificationRemoved(context: Context, messageId: String) {
        Log.i(
            "==PushMessageReceiver",
            "onNotificationRemoved"
        )
    }
    private fun judgmentNotificationsEnabled(context: Context,cPushMessage: CPushMessage) {
        // This manager is also used by the channel check below, so it is fetched before the
        // version branch.
        var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager   // Android 7.0以上判断是否授权通知
        var enabled=if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationManager.areNotificationsEnabled()
        } else {    //  Android 7.0以下判断是否授权通知
            var operationManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            var appInfo = context.applicationInfo

            var pkg = context.applicationContext.packageName

            var uid = appInfo.uid
            try {
                // Below Android 7.0 areNotificationsEnabled does not exist, so the checkOpNoThrow
                // method and the OP_POST_NOTIFICATION constant are found by reflection.
                var appOpsClass=Class.forName(AppOpsManager::class.java.name)
                var checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                var opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                // The field is static, so the object passed to get is ignored.
                var value = opPostNotificationValue.get(Integer::class.java)
                (checkOpNoThrowMethod.invoke(operationManager, value as Int, uid, pkg) as Int) == AppOpsManager.MODE_ALLOWED

            } catch (e: Exception) {
                e.printStackTrace()
                // If the reflection fails, notifications are treated as allowed and the message is
                // still posted.
                true
            }

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //  Android 8.0以上需要通道
            var notificationChannel = notificationManager.getNotificationChannel(Constant.pushChannelId)
            // This relies on the push channel already existing. A channel the user has set to
            // importance none overrides an app-level allowed result.
            if(notificationChannel.importance == NotificationManager.IMPORTANCE_NONE){
                enabled=false
            }
        }
        if(enabled){
            createONotification(context,cPushMessage)
        }else{
            // When notifications are blocked the message is dropped, not kept. The user is sent to
            // the app's settings page with a toast asking them to turn notifications on by hand.
            context.goToAppInfoPage()
            context.shortToast("请手动将通知打开")
        }

    }
    private fun createONotification(context: Context, cPushMessage: CPushMessage){
        val manager=context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val gson=Gson()
        val type = object : TypeToken<Map<String, String>>() {}.type
        // The content must be a JSON object with string values, or fromJson throws. A missing key
        // reads as null, so both the extra and the text can be null.
        val extraNotify: Map<String, String> =gson.fromJson(cPushMessage.content,type)

        val exArgs=Intent().apply {
            setClass(context, NotificationService::class.java)
            action="openNotification"
            // Only the "push" value is passed on, and NotificationService reads it under the key
            // "function".
            putExtra("function", extraNotify["push"])
        }
        // FLAG_IMMUTABLE only exists from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The request code is always 10 and the intent's action and component never change. With
        // FLAG_UPDATE_CURRENT, every notification therefore shares one PendingIntent whose extras
        // are overwritten by the latest message.
        val pendingIntent= PendingIntent.getService(context, 10, exArgs, pendingFlags)
        val notification= NotificationCompat.Builder(context, Constant.pushChannelId)
                .setContentTitle(cPushMessage.title)
                .setContentText(extraNotify["body"])
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // The id is the current time in milliseconds cut down to its low 32 bits. Messages
        // arriving at different milliseconds therefore get different ids and are shown side by
        // side instead of replacing one another.
        manager.notify(Date().time.toInt(),notification)
    }

}
