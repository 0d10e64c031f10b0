/*
 * Opens StartPageActivity with the launcher intent and answers its permission prompt three ways.
 * Granted: MainActivity is expected 1.2 s later with its three tabs. Refused with a rationale
 * advised: a dialog appears whose confirm button asks again. Refused without one: a dialog appears
 * whose confirm opens the app's settings page and finishes the activity. Dialog texts come from
 * the latest dialog's view tree, and started activities are read from Robolectric's queue of
 * recorded starts.
 */
package com.evvitro

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** The launcher StartPageActivity and its permission answers. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = Host.quiet()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.backend()

    private fun launch(): Activity {
        // The package manager's launch intent is the MAIN/LAUNCHER intent a home screen sends; !!
        // fails the test if no launcher activity is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(StartPageActivity::class.java, intent).setup().get()
    }

    /** After a refusal the system advises a rationale ([show]) or, if not, never asks again. */
    private fun rationale(show: Boolean) = listOf(Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        .forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, show) }

    /**
     * A dismissed dialog gives an empty list, so a contains check cannot match stale text.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()!!.let { if (it.isShowing) Host.texts(it.window!!.decorView) else emptyList() }

    private fun confirm() {
        fun find(v: View): View? = if (v is TextView && v.text == "确定") v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user answers the prompt; as the system does, the activity may then ask again. */
    private fun answer(start: Activity, grant: Boolean): Boolean {
        // Activity sets this field while a permission request is pending, and while it is set it
        // answers any new request at once with empty results. Clearing it lets a request made
        // after this answer reach the prompt again.
        ReflectionHelpers.setField(start, "mHasCurrentPermissionsRequest", false)
        return Host.answerPermissions(start, grant)
    }

    /** The next activity started with [match], the permission prompts passed over. */
    private fun started(match: (android.content.Intent) -> Boolean) =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)

    /** Granted: MainActivity after 1.2 s, with its three tabs. */
    private fun assertOpensMain(start: Activity) {
        val isMain = { it: android.content.Intent -> it.component?.className == MainActivity::class.java.name }
        // Brackets the 1.2 s delay: nothing by 1.1 s, MainActivity by 1.3 s. started() drains the
        // queue of recorded starts up to a match, so the permission prompt's start is discarded on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertNull(started(isMain))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val next = started(isMain)!!
        assertTrue(start.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(listOf("首页", "购物车", "我的"), Host.texts(main.findViewById(R.id.mHomeTabLayout)))
    }

    @Test
    fun grantedOpensMain() {
        val start = launch()
        assertTrue(answer(start, grant = true))
        assertOpensMain(start)
    }

    @Test
    fun deniedAsksAgainThroughTheRationaleDialog() {
        val start = launch()
        rationale(true)
        answer(start, grant = false)
        assertTrue(dialogTexts().contains("您拒绝了基本权限,这会影响正常服务,请点击确定按钮重新授权"))
        confirm()
        assertTrue(answer(start, grant = true))
        assertOpensMain(start)
    }

    @Test
    fun neverAskAgainSendsToTheAppSettings() {
        val start = launch()
        rationale(false)
        answer(start, grant = false)
        assertTrue(dialogTexts().contains("您设置了不再提示(拒绝权限),所以无法正常服务,请跳转至设置界面"))
        confirm()
        val settings = started { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }!!
        // ACTION_APPLICATION_DETAILS_SETTINGS names the app to show through a package: URI.
        assertEquals("package:${app.packageName}", settings.dataString)
        assertTrue(start.isFinishing)
    }
}
