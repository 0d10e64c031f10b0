/*
 * Sends a broadcast shaped like the push SDK's receive action to the app and checks what follows.
 * Normally that is a notification on the "push" channel, titled and worded from the extras, whose
 * tap starts NotificationService, which opens MainActivity and stops itself. With that channel
 * muted, it is instead no notification, a toast and the app's details settings page. Each send is
 * followed by idling the paused main looper, because deliveries and posted work wait there.
 */
package com.evvitro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.evvitro.util.push.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A pushed message: the push SDK's broadcast, the notification, its tap. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @After
    fun tearDown() = Host.quiet()

    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)

    @Before
    fun setUp() {
        Host.backend()
    }

    private fun push() {
        // setPackage limits delivery to this app's receivers. The content extra is JSON whose body
        // field the test expects as the notification text, while the title extra becomes its
        // title.
        app.sendBroadcast(Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.packageName)
            .putExtra("messageId", "m1").putExtra("title", "订单提醒")
            .putExtra("content", """{"push":"order","body":"您的订单已送达"}"""))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPushedMessageIsNotifiedAndItsTapOpensTheApp() {
        push()
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("push", notification.channelId)
        assertEquals("订单提醒", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("您的订单已送达", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        notification.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val service = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, service.component!!.className)
        // The recorded intent is replayed into a real NotificationService: startCommand(0, 1)
        // calls onStartCommand with flags 0 and start id 1.
        val tapped = Robolectric.buildService(NotificationService::class.java, service).create().startCommand(0, 1).get()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(tapped).isStoppedBySelf)
        // Restarted by the system as a sticky service, with no intent: nothing opens.
        (tapped as Service).onStartCommand(null, Service.START_FLAG_RETRY, 2)
        // MainActivity's start was already taken from the queue by the check above, so null here
        // means the retried start opened nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aMutedPushChannelSendsTheUserToTheAppSettings() {
        manager.deleteNotificationChannel("push")
        // Deleted and made again with IMPORTANCE_NONE, as when the user turns the channel off.
        manager.createNotificationChannel(NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_NONE))
        push()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        assertEquals("请手动将通知打开", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
