/*
 * Robolectric tests of the shopping cart, both as the second tab of MainActivity and as
 * ShopCarActivity, and of the settlement button that leads to LoginActivity or
 * SubmitOrderActivity. Cart state is shared through the static UShopCarData.shopCartList, so tests
 * seed it with product() before starting a screen, and the screen reads it. Screens are reached by
 * clicking and then starting whatever intent next() reports, with start() checking the expected
 * class. Rows are found by walking the live view tree, and idle() lets queued work run before each
 * check. The companion's helpers are also imported by CheckoutTest.
 */
package com.evvitro

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.evvitro.data.ProductBean
import com.evvitro.ui.global.ProductDetailsActivity
import com.evvitro.ui.global.ShopCarActivity
import com.evvitro.ui.global.SubmitOrderActivity
import com.evvitro.ui.login.LoginActivity
import com.evvitro.util.UShopCarData
import com.google.android.material.tabs.TabLayout
import com.minovio.ext.getSpf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

/** The cart: on the 购物车 tab and on its own screen, and the way on to checkout. */
@RunWith(RobolectricTestRunner::class)
class CartTest {

    /**
     * Host.quiet() runs after every test here, whatever its outcome.
     */
    @After
    fun tearDown() = Host.quiet()

    /**
     * A getter, so each use reads the current application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Host.backend() runs before each test, before any screen or cart item is created.
     */
    @Before
    fun setUp() {
        Host.backend()
    }

    /**
     * Both the location grant and the simulated fix are set before MainActivity is built, so its
     * first setup already sees them.
     */
    @Test
    fun productsFromGridAndDetailsShowInCartAndCheckoutNeedsLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5680; longitude = 113.9910 })
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        // The grid loads asynchronously, so the test waits for both rows and fails if the
        // condition does not come true within the limit.
        assertTrue(Host.idleUntil(15) { row(main, "矿泉水") != null && row(main, "可乐") != null })

        // The grid's 加入购物车 on 矿泉水; then 可乐's details screen, added twice, and its cart icon.
        row(main, "矿泉水")!!.findViewById<View>(R.id.shop_car_root).performClick()
        // Opening 可乐's details leaves a started intent that next() picks up below.
        row(main, "可乐")!!.findViewById<View>(R.id.product_root).performClick()
        // MainActivity is paused and stopped so the activity lifecycle matches a real move to the
        // details screen.
        home.pause().stop()
        val details = start<ProductDetailsActivity>(next())
        // Two taps on one product give a count of 2, not two rows, as the cart assertion shows.
        repeat(2) { details.findViewById<View>(R.id.btn_add_shopcar).performClick() }
        details.findViewById<View>(R.id.rl_cart).performClick()
        val cartScreen = start<ShopCarActivity>(next())
        // ShopCarActivity lists the items in the order they were added.
        assertEquals(listOf("矿泉水" to "1", "可乐" to "2"), cart(cartScreen))

        // Back on the main screen, its 购物车 tab.
        home.restart().resume()
        // Index 1 is the cart tab; idle() lets its list refresh from the shared cart.
        main.findViewById<TabLayout>(R.id.mHomeTabLayout).getTabAt(1)!!.select()
        idle()
        assertEquals(listOf("矿泉水" to "1", "可乐" to "2"), cart(main))
        // 1.80 + 2 × 3.15 with the store's 9折 coupon.
        assertEquals("合计：￥8.10", main.findViewById<TextView>(R.id.tv_total_price).text.toString())

        // While logged out, settlement starts LoginActivity instead of checkout.
        main.findViewById<View>(R.id.tv_go_settlement).performClick()
        val login = next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // login() waits until LoginActivity finishes and the login flag is stored.
        login(start(login))
        // The same click, now logged in, is expected to start SubmitOrderActivity.
        main.findViewById<View>(R.id.tv_go_settlement).performClick()
        assertEquals(SubmitOrderActivity::class.java.name, next().component!!.className)
    }

    /**
     * A single add gives count 1 and stock 2, so one plus reaches the limit and a second plus is
     * refused.
     */
    @Test
    fun plusAndMinusKeepToStockAndReducingFromOneAsksFirst() {
        UShopCarData.addShopCar(product("三明治", "12.50", "11.25", stock = 2))
        // ShopCarActivity is started directly from an explicit intent, reading the already seeded
        // cart.
        val screen = start<ShopCarActivity>(Intent(app, ShopCarActivity::class.java))

        click(screen, "三明治", R.id.p_shop_add)
        assertEquals(listOf("三明治" to "2"), cart(screen))
        click(screen, "三明治", R.id.p_shop_add)
        // The refused plus shows a toast and leaves the count at 2.
        assertEquals("没有更多商品了~", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("三明治" to "2"), cart(screen))

        click(screen, "三明治", R.id.p_shop_reduce)
        assertEquals(listOf("三明治" to "1"), cart(screen))
        // Going from 2 to 1 asks nothing, so no dialog is showing.
        assertNull(dialog("确定删除这个商品吗？"))
        click(screen, "三明治", R.id.p_shop_reduce)
        // At count 1 a minus opens the delete dialog, and the negative button keeps the item at 1.
        dialog("确定删除这个商品吗？")!!.getActionButton(WhichButton.NEGATIVE).performClick()
        idle()
        assertEquals(listOf("三明治" to "1"), cart(screen))
        // The positive button on the same dialog removes the row, empties the shared list and
        // shows the empty-cart text.
        click(screen, "三明治", R.id.p_shop_reduce)
        dialog("确定删除这个商品吗？")!!.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(emptyList<Pair<String, String>>(), cart(screen))
        assertTrue(UShopCarData.shopCartList.isEmpty())
        assertTrue(texts(screen.window.decorView).contains("购物车还是空的，快去挑选商品吧~"))
    }

    /**
     * Items start checked, as the first total includes all three.
     */
    @Test
    fun totalFollowsChecksAndSelectAllAndEditModeDeletesTheChosen() {
        UShopCarData.addShopCar(product("薯片", "6.50", "5.85", stock = 8))
        // shopCount is preset to 1 before adding, and the cart then holds 2, as the final
        // assertion shows; that count drives the 2 × 1.80 below.
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30).apply { shopCount = 1 })
        // With a null discount price the retail price counts toward the total.
        UShopCarData.addShopCar(product("可乐", "3.50", null, stock = 12))
        val screen = start<ShopCarActivity>(Intent(app, ShopCarActivity::class.java))
        val total = screen.findViewById<TextView>(R.id.tv_total_price)
        // Discount price where there is one, else retail: 5.85 + 2 × 1.80 + 3.50.
        assertEquals("合计：￥12.95", total.text.toString())

        // Unchecking 矿泉水 drops 2 × 1.80: 12.95 − 3.60 = 9.35; index 1 is 矿泉水 because the list
        // keeps insertion order.
        click(screen, "矿泉水", R.id.p_check_root)
        assertEquals("合计：￥9.35", total.text.toString())
        assertFalse(UShopCarData.shopCartList[1].isChecked)
        // Select-all with one item unchecked checks all of them again.
        screen.findViewById<View>(R.id.layout_check_root).performClick()
        idle()
        assertEquals("合计：￥12.95", total.text.toString())
        assertTrue(UShopCarData.shopCartList.all { it.isChecked })
        // A second select-all unchecks every item, and the total then shows as "￥0" with no
        // decimals.
        screen.findViewById<View>(R.id.layout_check_root).performClick()
        idle()
        assertEquals("合计：￥0", total.text.toString())

        // Edit mode: nothing chosen is refused; the two chosen go, the third stays.
        screen.findViewById<View>(R.id.tv_head_right).performClick()
        // The header's right button switches to edit mode and its label becomes 完成.
        idle()
        assertEquals("完成", screen.findViewById<TextView>(R.id.tv_head_right).text.toString())
        screen.findViewById<View>(R.id.delete).performClick()
        assertEquals("至少选择一件商品！", ShadowToast.getTextOfLatestToast())
        // After select-all cleared every check, these two clicks choose exactly 薯片 and 可乐, so the
        // dialog counts 2.
        click(screen, "薯片", R.id.p_check_root)
        click(screen, "可乐", R.id.p_check_root)
        screen.findViewById<View>(R.id.delete).performClick()
        dialog("确定将这2个商品删除吗？")!!.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals(listOf("矿泉水" to "2"), cart(screen))
        // 矿泉水 stays unchecked after the delete, so the total remains 0.
        assertEquals("合计：￥0", total.text.toString())
    }

    /**
     * This test checks that a remaining row shows no leftover discount styling.
     */
    @Test
    fun aRowTakenOverByAnItemWithoutDiscountShowsItsPlainPrice() {
        UShopCarData.addShopCar(product("薯片", "6.50", "5.85", stock = 8))
        UShopCarData.addShopCar(product("可乐", "3.50", null, stock = 12))
        val screen = start<ShopCarActivity>(Intent(app, ShopCarActivity::class.java))
        // Items start checked, so clicking 可乐 unchecks it, leaving only 薯片 to delete, which is why
        // the dialog counts 1.
        screen.findViewById<View>(R.id.tv_head_right).performClick()
        click(screen, "可乐", R.id.p_check_root)
        screen.findViewById<View>(R.id.delete).performClick()
        dialog("确定将这1个商品删除吗？")!!.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        val row = row(screen, "可乐")!!
        assertEquals(listOf("可乐" to "1"), cart(screen))
        // The surviving row must have no strike-through on p_price and an empty p_discount_price.
        assertEquals(0, row.findViewById<TextView>(R.id.p_price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("", row.findViewById<TextView>(R.id.p_discount_price).text.toString())
    }

    /**
     * Shared helpers, also imported by CheckoutTest.
     */
    companion object {
        /**
         * Builds a ProductBean with stock in num; vm defaults to "10010001" but is ignored for 薯片.
         */
        fun product(name: String, retail: String, discount: String?, stock: Int, vm: String = "10010001") =
            ProductBean().apply {
                // Names missing from the map get a null productId.
                productId = mapOf("可乐" to 101, "矿泉水" to 102, "三明治" to 103, "薯片" to 201)[name]
                shortName = name
                fullName = name
                retailPrice = retail
                discountPrice = discount
                picMap = listOf("")
                num = stock
                // 薯片 always gets its own vm_id and vmTypeId "2"; every other name gets vm and "1".
                vm_id = if (name == "薯片") "10010002" else vm
                vmTypeId = if (name == "薯片") "2" else "1"
            }

        /** Logs in through the app's own LoginActivity screen. */
        fun login(screen: LoginActivity, phone: String = "13800000001") {
            screen.findViewById<EditText>(R.id.ed_login_phonenumber).setText(phone)
            screen.findViewById<EditText>(R.id.ed_login_password).setText("123456")
            screen.findViewById<View>(R.id.btn_login).performClick()
            // The screen finishing is taken as the end of login; the stored login flag is then
            // checked.
            assertTrue(Host.idleUntil(10) { screen.isFinishing })
            assertTrue(screen.getSpf().isLogin)
        }

        /** Starts the screen [intent] names, which must be a [T]. */
        inline fun <reified T : Activity> start(intent: Intent): T {
            // Fails fast if the intent targets a different screen than the caller expects.
            assertEquals(T::class.java.name, intent.component!!.className)
            // setup() drives the activity to resumed; idle() then lets its posted work run.
            return Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }
        }

        /**
         * Returns the next started intent that has an explicit component.
         */
        fun next(): Intent {
            val app = RuntimeEnvironment.getApplication()
            // The sequence ends when no started activity is left, and first() then throws; intents
            // without a component are skipped.
            return generateSequence { shadowOf(app).nextStartedActivity }.first { it.component != null }
        }

        fun idle() {
            // The condition is true at once, so this only lets pending work run; the result is
            // ignored.
            Host.idleUntil(1) { true }
        }

        /**
         * Yields the root and then each descendant depth first, parents before children.
         */
        fun views(root: View): Sequence<View> = sequence {
            yield(root)
            // Recursion walks every nested ViewGroup under root.
            if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
        }

        /** The texts under [root] that are not hidden. */
        fun texts(root: View): List<String> = views(root)
            .filter { v -> generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE } }
            .mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotBlank() }.toList()

        /** The shown list row (a RecyclerView child) whose p_name is [name]. */
        fun row(activity: Activity, name: String): View? = views(activity.window.decorView)
            .filter { it.parent is RecyclerView && it.isShown }
            .firstOrNull { it.findViewById<TextView>(R.id.p_name)?.text?.toString() == name }

        /** The cart rows shown: name and count. */
        fun cart(activity: Activity): List<Pair<String, String>> =
            views(activity.findViewById(R.id.rv_shop_car)).filter { it.parent is RecyclerView && it.isShown }
                .mapNotNull { r -> r.findViewById<TextView>(R.id.p_name)?.let { it.text.toString() to
                    r.findViewById<TextView>(R.id.p_shop_count).text.toString() } }.toList()

        /**
         * Fails with a null pointer if the row is not shown; idle() lets the click's effects
         * settle.
         */
        fun click(activity: Activity, name: String, id: Int) {
            row(activity, name)!!.findViewById<View>(id).performClick()
            idle()
        }

        /** The MaterialDialog showing [text], if one is open. */
        fun dialog(text: String): MaterialDialog? = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
            .lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> text in t } }
    }
}
