/*
 * Drives MainActivity and the screens it opens under Robolectric, against the backend that
 * Host.backend starts. It checks the home store, machine tabs, product grid, cart, product
 * details, store picking, the cached start, the upgrade dialogs and leaving by back. Each test
 * starts with in-memory lists cleared, coarse location granted and a GPS fix beside store 1001,
 * and ends in Host.quiet, so no reply from one test lands in the next. The helpers find views by
 * walking the window's view tree, and settle keeps the main looper running and frames drawn so
 * replies, toasts and scrolls finish before anything is read. Tests that set backend.* system
 * properties clear them in finally, so a failed assertion cannot carry them into later tests.
 */
package com.evvitro

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvitro.data.ProductBean
import com.evvitro.ui.global.ProductDetailsActivity
import com.evvitro.ui.global.ShopCarActivity
import com.evvitro.ui.home.HomeFragment
import com.evvitro.ui.near.NearStoreActivity
import com.evvitro.util.UCache
import com.evvitro.util.UShopCarData
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** MainActivity's home, grid, details, store pick, upgrade and leaving. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Runs after every test, pass or fail, so a call still in flight cannot answer into the next
     * test's screens.
     */
    @After
    fun tearDown() = Host.quiet()

    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the in-memory cart and tab lists, and starts the backend only on the first call
        // in this JVM.
        Host.backend()
        // Granted before any activity is built, so the home screen can read the location without a
        // permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        locate(22.5680, 113.9910) // beside store 1001
    }


    /**
     * The nearest store the home shows follows this fix, which is why the next-start test moves it
     * beside store 1004 to show that the cached store still wins.
     */
    private fun locate(lat: Double, lng: Double) {
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)
    }

    /**
     * Pre-order walk: the root comes before its children, and children go in index order, so
     * results come in layout order, which badge and cell rely on when they index the list; hidden
     * views are included.
     */
    private fun find(root: View, match: (View) -> Boolean): List<View> =
        (if (match(root)) listOf(root) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { find(root.getChildAt(it), match) } else emptyList())

    private fun views(root: View, id: Int) = find(root) { it.id == id }

    /**
     * Only visible, non-blank texts in layout order, so take(7) reads the top of the screen.
     */
    private fun shown(a: Activity) = Host.texts(a.window.decorView)

    /**
     * getShownDialogs also keeps dialogs that were dismissed after being shown, so only those
     * still showing are kept.
     */
    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * The !! assumes every showing dialog has a window, which holds once it has been shown.
     */
    private fun dialogTexts() = dialogs().flatMap { Host.texts(it.window!!.decorView) }

    /** Runs the looper and draws frames, so pager scrolls come to rest. */
    private fun settle(a: Activity, seconds: Int = 1, done: () -> Boolean = { false }): Boolean {
        // Drawing the decor view on each step runs the scrolls that only advance when a frame is
        // drawn; the 480×800 bitmap just gives the draw a surface.
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        // With the default done the loop never ends early, so settle(a) always spends the full
        // seconds and returns false; callers that need an outcome pass done and assert the result.
        return Host.idleUntil(seconds) { a.window.decorView.draw(canvas); done() }
    }

    private fun startMain(): ActivityController<MainActivity> {
        // setup() runs create, start and resume and makes the window visible, so the first
        // location and store requests go out here.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Done only when the tab list is filled and every machine tab has products, not on the
        // first reply; the wait gives up after 20 seconds.
        assertTrue(settle(controller.get(), 20) {
            HomeFragment.tabItemList.isNotEmpty() && HomeFragment.tabItemList.all { it.productList.isNotEmpty() }
        })
        // One more second lets the grid lay out the cells just bound before the tests look them
        // up.
        settle(controller.get())
        return controller
    }

    private fun tap(a: Activity, view: View) {
        // performClick runs the listener at once; settle then lets any request it sent, and that
        // request's reply, run.
        view.performClick()
        settle(a)
    }

    /**
     * mHomeTabLayout is the bottom bar: index 1 shows the cart page, as the grid test checks.
     */
    private fun mainTab(main: Activity, i: Int) =
        tap(main, (main.findViewById<TabLayout>(R.id.mHomeTabLayout)).getTabAt(i)!!.view)

    /** The cart badge on the 购物车 tab; "" when hidden. */
    private fun badge(main: Activity): String {
        // Each bottom tab has its own tv_tab_count; the one at index 1 in layout order belongs to
        // the second tab, the cart.
        val count = views(main.findViewById(R.id.mHomeTabLayout), R.id.tv_tab_count)[1] as TextView
        return if (count.isShown) count.text.toString() else ""
    }

    /** The grid cell of [name] on the home tab shown. */
    private fun cell(main: Activity, name: String): View = views(main.window.decorView, R.id.rv_products)
        .filter { it.isShown }.flatMap { (0 until (it as ViewGroup).childCount).map(it::getChildAt) }
        .first { (views(it, R.id.p_name)[0] as TextView).text == name }

    /**
     * cell's first() throws NoSuchElementException unless the product's cell is laid out in the
     * visible grid, so the product must be scrolled into view first.
     */
    private fun count(main: Activity, name: String) = (views(cell(main, name), R.id.p_shop_count)[0] as TextView).text

    /**
     * The first tap on shop_car_root sets the count to 1; later changes go through p_shop_add and
     * p_shop_reduce.
     */
    private fun addFromGrid(main: Activity, name: String) = tap(main, views(cell(main, name), R.id.shop_car_root)[0])

    @Test
    fun homeShowsNearestStoreWithBannerMachineTabsAndPrices() {
        val main = startMain().get()
        // Layout order: store name, the store-switch link, the coupon banner's two texts, then the
        // three machine tabs.
        assertEquals(listOf("南山科技园店", "切换门店 >", "应急券", "全场9折", "冰箱", "零食柜", "咖啡机"), shown(main).take(7))
        // Fridge prices come in yuan: 2.00 at the coupon's 0.9 is 1.80, 3.50 is 3.15.
        assertTrue(shown(main).containsAll(listOf("矿泉水", "￥1.80", "￥2.00", "可乐", "￥3.15", "￥3.50")))
        // The coffee machine's come in fen: 1200 is ￥12, at 0.9 ￥10.80.
        tap(main, main.findViewById<TabLayout>(R.id.home_tab).getTabAt(2)!!.view)
        // home_tab is the machine tab bar, so tab 2 is the coffee machine; passing shown(main) as
        // the message lists what was on screen when the check fails.
        assertTrue(shown(main).toString(), shown(main).containsAll(listOf("美式", "￥10.80", "￥12")))
    }

    @Test
    fun gridAddsToCartWithinStockAndRaisesTheBadge() {
        val main = startMain().get()
        (views(main.window.decorView, R.id.rv_products).first { it.isShown } as RecyclerView).scrollToPosition(2)
        // Brings position 2 into view so cell can find 三明治, which the first screen need not lay
        // out.
        settle(main)
        addFromGrid(main, "三明治") // 2 in stock
        // Each pair is the cell's count and the badge; with one product in the cart they move
        // together.
        assertEquals("1" to "1", count(main, "三明治") to badge(main))
        tap(main, views(cell(main, "三明治"), R.id.p_shop_add)[0])
        assertEquals("2" to "2", count(main, "三明治") to badge(main))
        tap(main, views(cell(main, "三明治"), R.id.p_shop_add)[0])
        // Stock is 2, so the third unit is refused with this toast and both numbers stay at 2.
        assertEquals("没有更多商品了~", ShadowToast.getTextOfLatestToast())
        assertEquals("2" to "2", count(main, "三明治") to badge(main))
        // Going from 2 to 1 moves the badge as well, so the badge counts units rather than
        // distinct products.
        tap(main, views(cell(main, "三明治"), R.id.p_shop_reduce)[0])
        assertEquals("1" to "1", count(main, "三明治") to badge(main))

        // The cart tab lists it and has no back arrow that would close the app.
        mainTab(main, 1)
        assertTrue(shown(main).contains("三明治"))
        // Checks visibility, not presence, so a hidden return arrow in the cart page's header
        // still passes.
        assertFalse(views(main.window.decorView, R.id.img_head_return).any { it.isShown })
    }

    @Test
    fun productDetailsAddsToCartAndOpensTheCart() {
        val home = startMain()
        val main = home.get()
        // product_root, unlike shop_car_root, opens the details screen instead of adding to the
        // cart.
        tap(main, views(cell(main, "可乐"), R.id.product_root)[0])
        // Paused as it would be under the details screen, so the resume at the end replays coming
        // back to it.
        home.pause()
        // nextStartedActivity takes the intent off the queue, so it can be read only once.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, intent.component!!.className)
        // The product travels as a Serializable extra under "product"; its shortName is the name
        // the grid shows.
        assertEquals("可乐", (intent.getSerializableExtra("product") as ProductBean).shortName)

        // Built from the captured intent, as the system would start it.
        val details = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get()
        // Full name, then the discounted and list prices: 3.50 at 0.9 is 3.15.
        assertTrue(shown(details).containsAll(listOf("可口可乐 330ml", "￥3.15", "￥3.50")))
        val number = details.findViewById<TextView>(R.id.tv_number)
        tap(details, details.findViewById(R.id.btn_add_shopcar))
        // tv_number stays hidden until the cart holds this product, so a hidden view reads as "".
        assertEquals("1", if (number.isShown) number.text else "")
        tap(details, details.findViewById(R.id.btn_add_shopcar))
        assertEquals("2" to "已加入购物车~", number.text to ShadowToast.getTextOfLatestToast())
        // Written to the cache as soon as it is added; index 0 because cola is the only product in
        // the cart.
        assertEquals(2, UCache().getCacheShopCarList()[0]!!.shopCount) // what the next start reads

        tap(details, details.findViewById(R.id.rl_cart))
        // rl_cart starts the cart screen, read off the details screen's queue.
        val cart = shadowOf(details).nextStartedActivity
        assertEquals(ShopCarActivity::class.java.name, cart.component!!.className)
        val cartScreen = Robolectric.buildActivity(ShopCarActivity::class.java, cart).setup().get()
        settle(cartScreen)
        // Two colas at 3.15 make 6.30.
        assertTrue(shown(cartScreen).containsAll(listOf("可乐", "合计：￥6.30")))
        home.resume() // back on the home screen
        // The badge shows the two units added on the details screen, read again on resume.
        assertEquals("2", badge(main))
    }

    @Test
    fun pickedStoreReplacesTheHomeAndEmptiesTheCart() {
        val main = startMain().get()
        // A cola goes into the cart first, to show that switching store empties it.
        addFromGrid(main, "可乐")
        tap(main, main.findViewById(R.id.layout_location))
        // Started for a result, so the choice comes back through onActivityResult with
        // HomeFragment.requestCode_nearStore.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(NearStoreActivity::class.java.name to HomeFragment.requestCode_nearStore,
            pick.intent.component!!.className to pick.requestCode)

        val near = Robolectric.buildActivity(NearStoreActivity::class.java, pick.intent).setup().get()
        // Up to 20 seconds for the store list to load and show 福田中心店.
        assertTrue(settle(near, 20) { shown(near).contains("福田中心店") })
        val search = near.findViewById<EditText>(R.id.edit_search_store)
        // The filter matches by store id as well as by name, as the search below shows.
        search.setText("1002")
        settle(near)
        // Store names end in 店; 选择门店, which also ends in 店, is left out of the check.
        assertEquals(listOf("深圳湾店"), shown(near).filter { it.endsWith("店") && it != "选择门店" })
        search.setText("福田")
        settle(near)
        assertEquals(listOf("福田中心店"), shown(near).filter { it.endsWith("店") && it != "选择门店" })
        // After the 福田 search, row 0 is the only match, 福田中心店.
        tap(near, (near.findViewById<RecyclerView>(R.id.rv_stores)).getChildAt(0))
        // Picking a row sets the result and finishes the picker.
        assertTrue(near.isFinishing)

        // Hands the picker's result to the home, as returning to it would.
        shadowOf(main).receiveResult(pick.intent, shadowOf(near).resultCode, shadowOf(near).resultIntent)
        assertTrue(settle(main, 20) { shown(main).containsAll(listOf("福田中心店", "矿泉水")) })
        // 1003's coupon is no longer valid: banner shown, prices not discounted.
        assertEquals(listOf("福田中心店", "切换门店 >", "开业券", "全场8.8折", "冰箱", "矿泉水", "￥2.00"), shown(main).take(7))
        // Switching store empties the in-memory cart, so the badge is hidden and the list is
        // empty.
        assertEquals("" to 0, badge(main) to UShopCarData.shopCartList.size)
        // The picked store is cached, so a later start opens on it.
        assertEquals(1003, UCache().getCacheStore()[0].id)
    }

    @Test
    fun nextStartLoadsTheCachedStoreAndCartWithoutLocating() {
        val first = startMain()
        addFromGrid(first.get(), "可乐")
        // Two colas: one from shop_car_root, one from p_shop_add.
        tap(first.get(), views(cell(first.get(), "可乐"), R.id.p_shop_add)[0])
        // Ends the activity as a closed app would, after the cart was written to the cache.
        first.pause().stop().destroy()

        // Clears only the in-memory lists; cached files stay, as after a real restart.
        Host.newProcess()
        locate(23.1291, 113.3245) // the phone is now beside store 1004
        val main = startMain().get()
        // The cached store wins over the new fix beside 1004.
        assertEquals("南山科技园店", shown(main)[0])
        // The count and the badge both come back from the cache as 2.
        assertEquals("2" to "2", count(main, "可乐") to badge(main))
    }

    @Test
    fun storeWithoutMachinesSaysSo() {
        // While this is set, the backend answers store 1001 with no machines.
        System.setProperty("backend.storesWithoutMachines", "1001")
        try {
            // Not startMain, whose wait needs machine tabs with products.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // This screen's own reply: its loading ends under the store's name, its toast shown then.
            assertTrue(settle(main, 20) { !main.loadingDialog!!.isShowing && shown(main).firstOrNull() == "南山科技园店" })
            assertEquals("没有机器哦~", ShadowToast.getTextOfLatestToast())
            // The empty reply adds no machine tabs.
            assertEquals(0, main.findViewById<TabLayout>(R.id.home_tab).tabCount)
        } finally {
            System.clearProperty("backend.storesWithoutMachines")
        }
    }

    @Test
    fun noNetworkShowsTheDialog() {
        // With no active network, the screen's connectivity check fails before it loads.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Looked for across all dialogs still showing, by its text.
        assertTrue(settle(main, 5) { dialogTexts().contains("网络异常，请检查网络配置！") })
    }

    /**
     * Drains every intent started since the last read until the queue runs out or an install
     * request is found: ACTION_VIEW with the apk MIME type.
     */
    private fun installerAsked(main: Activity) = settle(main, 20) {
        generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.action == Intent.ACTION_VIEW && it.type == "application/vnd.android.package-archive" }
    }

    /** Waits until the screen's coroutines, the download's among them, have all ended. */
    private fun coroutinesEnded(main: MainActivity) = settle(main, 20) { main.coroutineContext[Job]!!.children.none() }

    /**
     * Read anew on each use, so it follows the directory phoneStorage sets.
     */
    private val apk get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ubk-1.1.3.1-1131.apk")

    /** The phone's storage as on a device: Download lies on external storage, at one place per run. */
    private fun phoneStorage() {
        // External storage and the public directories both point at the same temporary directory.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        // Deleted so that a file from an earlier test cannot pass this test's checks.
        apk.delete()
    }

    companion object {
        /**
         * One temporary directory for the whole class, made once when the companion loads.
         */
        private val storage = Files.createTempDirectory("sdcard")
    }

    @Test
    fun optionalUpgradeDownloadsAndAsksTheInstaller() {
        phoneStorage()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The optional dialog shows the new version's notes; its "更新" text is the confirm action.
        assertTrue(settle(main, 20) { dialogTexts().contains("1.1.4.0: 门店列表与订单页改进") })
        val dialog = dialogs().first { Host.texts(it.window!!.decorView).contains("更新") }
        // Found by its text, as the test uses no id for this button.
        find(dialog.window!!.decorView) { it is TextView && it.text == "更新" }[0].performClick()
        // The toast comes as the download starts, before it ends.
        assertEquals("友吧客开始下载", ShadowToast.getTextOfLatestToast())
        assertTrue(installerAsked(main))
        // The file holds what the backend served for version 1140, written whole.
        assertEquals("stand-in apk 1140", apk.readText())
    }

    @Test
    fun forcedUpgradeFillsTheProgressAndAsksTheInstaller() {
        phoneStorage()
        // Makes the backend's upgrade reply a forced one.
        System.setProperty("backend.forceUpgrade", "true")
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The forced dialog is told apart by its btn_dialog_forceUpdate button.
            assertTrue(settle(main, 20) { dialogs().any { it.findViewById<View>(R.id.btn_dialog_forceUpdate) != null } })
            val dialog = dialogs().first { it.findViewById<View>(R.id.btn_dialog_forceUpdate) != null }
            assertTrue(Host.texts(dialog.window!!.decorView).contains("1.1.4.0: 门店列表与订单页改进"))
            // Back cannot dismiss it.
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.findViewById<View>(R.id.btn_dialog_forceUpdate).performClick()
            assertTrue(installerAsked(main))
            // The bar reaches 100 once the download completes.
            assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pb_dialog_forceUpdate).progress)
            assertEquals("stand-in apk 1140", apk.readText())
            // Waits for every coroutine of the screen, so a second install request could not still
            // be coming.
            assertTrue(coroutinesEnded(main))
            // Everything queued so far was drained in installerAsked, so any apk request found
            // here would be a second one.
            assertFalse("the installer is asked once", generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.type == "application/vnd.android.package-archive" })
        } finally {
            System.clearProperty("backend.forceUpgrade")
        }
    }

    @Test
    fun forcedUpgradeWhoseDownloadIsCutOffEnds() {
        phoneStorage()
        System.setProperty("backend.forceUpgrade", "true")
        // The backend cuts off the download at this path.
        System.setProperty("backend.drop", "/download/ubk-1.1.4.0-1140.apk")
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(settle(main, 20) { dialogs().any { it.findViewById<View>(R.id.btn_dialog_forceUpdate) != null } })
            dialogs().first { it.findViewById<View>(R.id.btn_dialog_forceUpdate) != null }
                .findViewById<View>(R.id.btn_dialog_forceUpdate).performClick()
            // The download must end rather than hang when it is cut off.
            assertTrue(coroutinesEnded(main))
            // No partial file is left where the apk would go.
            assertFalse(apk.exists())
        } finally {
            System.clearProperty("backend.forceUpgrade")
            System.clearProperty("backend.drop")
        }
    }

    @Test
    fun backTwiceLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A full press is a down event then an up event, dispatched to the activity as a key press
        // would be.
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
        back()
        // The first press only warns, and the activity stays.
        assertEquals("再按一次退出程序" to false, ShadowToast.getTextOfLatestToast() to main.isFinishing)
        back()
        // The second press, with no looper time between the two, finishes it.
        assertTrue(main.isFinishing)
    }
}
