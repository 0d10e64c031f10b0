/*
 * Stores the process's Application in a static field when it is created, then registers the
 * notification channel that push notifications use. getApp works only after onCreate has run,
 * because the field is lateinit and throws if read earlier.
 */
package com.evvitro

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.evvitro.util.Constant

/**
 * 应用入口：保存全局 Application，并建好推送用的通知渠道
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        createPushChannel()
    }

    /**
     * Android 8.0 以上通知必须属于某个渠道，PushMessageReceiver 发到 [Constant.pushChannelId]
     */
    private fun createPushChannel() {
        // Channels exist from API 26 on, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                Constant.pushChannelId, "推送消息", NotificationManager.IMPORTANCE_DEFAULT
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    companion object {
        private lateinit var app: App

        @JvmStatic
        fun getApp(): App = app
    }
}
