package com.evvitro

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.evvitro.net.Req
import com.evvitro.ui.home.HomeFragment
import com.evvitro.util.UShopCarData
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit

/**
 * The phone's part in the tests and the start: the backend stand-in on this machine, the answer
 * at the permission prompt, and the main looper run while the network threads answer.
 */
object Host {

    /**
     * Starts the backend stand-in once per JVM and points the app's hosts at it; each test then
     * starts as a new process would.
     */
    fun backend(port: Int = 0) {
        // Every call starts from empty in-memory lists, even though the backend itself starts only
        // once.
        newProcess()
        // The property marks the backend as running in this JVM. Port 0 lets the system pick a
        // free port.
        if (System.getProperty("evvitro.backend") == null) {
            val server = backend.Backend.start(port)
            // The URL holds the port actually bound, which differs from [port] when 0 was asked
            // for.
            System.setProperty("evvitro.backend", "http://127.0.0.1:${server.address.port}")
        }
    }

    /** The call queues of the app's four hosts, read from the Retrofit behind each service. */
    private val dispatchers by lazy {
        listOf(Req.apiUbox, Req.apiRobot, Req.apiYsera, Req.apiBean).map {
            val handler = Proxy.getInvocationHandler(it)
            // Retrofit services are java.lang.reflect.Proxy instances; the enclosing Retrofit is
            // read through the handler's synthetic this$0 field, so a change in how the services
            // are built breaks this lookup.
            val retrofit = handler.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(handler)
            ((retrofit as Retrofit).callFactory() as OkHttpClient).dispatcher
        }
    }

    /**
     * Ends a test: waits until none of the app's calls is in flight and the main looper has run
     * their replies, so that nothing a test started can answer into the next one.
     */
    fun quiet() {
        val calls = { dispatchers.sumOf { it.runningCallsCount() + it.queuedCallsCount() } }
        // A call posts its reply before it leaves its queue; a reply run by the looper may send another.
        assertTrue("calls still in flight", idleUntil(60) {
            // The count is checked both before and after the looper runs, since running a reply
            // can send another call. The test fails after 60 seconds.
            calls() == 0 && run { shadowOf(Looper.getMainLooper()).idle(); calls() == 0 }
        })
    }

    /** Runs [action] while the stand-in's [path] answers as a gateway whose server is down (502). */
    fun <T> gatewayDown(path: String, action: () -> T): T {
        System.setProperty("backend.fail", path)
        try {
            // quiet() runs before the property is cleared, so calls made during the failure still
            // get the failing answer.
            return action().also { quiet() }
        } finally {
            System.clearProperty("backend.fail")
        }
    }

    /** A new process: the app's lists kept in memory start empty (files stay). */
    fun newProcess() {
        // These lists outlive a test in the same JVM, so each test clears them.
        UShopCarData.shopCartList.clear()
        HomeFragment.tabItemList.clear()
    }

    /** Answers the last permission prompt of [activity]; returns false when none was shown. */
    fun answerPermissions(activity: Activity, grant: Boolean): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (grant) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /** Runs the main looper until [done] holds, for at most [seconds]. */
    fun idleUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves with the real one, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            // The sleep leaves time for network threads to post their replies.
            Thread.sleep(50)
        }
        // After the deadline, one last idle and check, so a reply posted at the very end still
        // counts.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Does [action], waits for a new toast and checks it says [text]. */
    fun toast(text: String, action: () -> Unit) {
        // The count taken first keeps an earlier toast with the same text from passing.
        val before = ShadowToast.shownToastCount()
        action()
        idleUntil { ShadowToast.shownToastCount() > before && ShadowToast.getTextOfLatestToast() == text }
        // idleUntil's result is ignored; this reports the text actually shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** Confirms the dialog on screen. */
    fun confirm() {
        // Runs the looper for one second so the dialog is showing before the latest one is read.
        idleUntil(1) { false }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    }

    /** The texts shown on screen under [view], in layout order; pages scrolled out of sight left out. */
    fun texts(view: View): List<String> = when {
        // A view that is not shown or is clipped entirely away gives nothing, and neither do its
        // children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
