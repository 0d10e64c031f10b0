package com.evvitro.util.push

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.evvitro.MainActivity

/**
 * Started from the notification's PendingIntent; never bound, so onBind returns null.
 */
class NotificationService : Service(){
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * A sticky restart brings a null intent, which opens nothing; the service stops once it has
     * opened the main screen.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.apply {
            jump(this)
        }
        stopSelf(startId)
        return super.onStartCommand(intent, flags, startId)
    }
    override fun onDestroy() {
        super.onDestroy()

    }
    /**
     * The "function" extra is read but isn't used for the launch; the main screen always opens.
     */
    private fun jump(intent: Intent) {
        val function = intent.getStringExtra("function")
        val mainIntent = Intent().apply {
            setClass(this@NotificationService, MainActivity::class.java)
            // NEW_TASK is needed because a Service has no task to start an activity in.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(mainIntent)
    }
}
