/*
 * Runs waiter mode end to end under Robolectric. Customer accounts place orders through
 * OrdersTest's login and placeOrder helpers. Another account then opens WaiterActivity from the
 * settings row, picks up a fridge order on the first tab and makes a coffee on the second. Along
 * the way it checks the bound rows, the toasts and the buttons that lose their click listener once
 * done. Further tests cover an account left unmarked as linked to Alipay, an account the coffee
 * list refuses, and a recreated activity. Each list is reached through the activity's first
 * fragment, whose child fragments are the tabs in order.
 */
package com.evvitro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.evvitro.OrdersTest.Companion.login
import com.evvitro.OrdersTest.Companion.placeOrder
import com.evvitro.data.waiter.PayItemsInYouka
import com.evvitro.data.waiter.WaiterActivity
import com.evvitro.data.waiter.WaiterIcebox
import com.evvitro.ui.my.UserSettingActivity
import com.evvitro.ui.waiter.adapter.WHLCoffeeAdapter
import com.evvitro.ui.waiter.adapter.WHLIceboxAdapter
import com.google.android.material.tabs.TabLayout
import com.minovio.ext.spf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Waiter mode, started from the settings row, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WaiterTest {

    @After
    fun tearDown() = Host.quiet()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun waiterPicksUpFridgeOrderAndMakesCoffee() {
        Host.backend()
        login("13800000091")
        val fridge = placeOrder("3", 2, Triple("10010001", "1", 102), Triple("10010001", "1", 101))
        val coffee = placeOrder("3", 1, Triple("10010008", "8", 802))
        login("13800000003")
        app.spf.isAssociatedUser = true // as the My page stores it after checking the link
        val waiter = openFromSettings()

        val rv = list(waiter, 0)
        // The list fills after a network answer, so the looper runs until the order appears in the
        // adapter data; iceboxRow gives -1 until then.
        Host.idleUntil(5) { iceboxRow(rv, fridge) >= 0 }
        // The adapter data is flat: the order's head row comes first, then one row per fridge
        // item, and the last item row also holds the item count and the pickup button.
        val head = iceboxRow(rv, fridge)
        assertEquals(listOf(fridge, "待取货", "房间号：A101", "手机号：13800000091"), Host.texts(row(rv, head)).take(4))
        assertEquals(listOf("机器尾号 ", "0001", "矿泉水", "¥1.80", "x1"), Host.texts(row(rv, head + 1)))
        val last = row(rv, head + 2)
        assertEquals(listOf("机器尾号 ", "0001", "可乐", "¥3.15", "x1", "共计2件商品", "代取货"), Host.texts(last))
        Host.toast("取货成功") { last.findViewById<View>(R.id.btn_item_whlIcebox).performClick() }
        // Re-finds the row on each call, since the list reloads after the pickup and positions or
        // views may change.
        val picked = { row(rv, iceboxRow(rv, fridge) + 2).findViewById<View>(R.id.btn_item_whlIcebox) }
        Host.idleUntil(3) { !picked().hasOnClickListeners() }
        assertFalse(picked().hasOnClickListeners())

        waiter.findViewById<TabLayout>(R.id.tabLayout_waiterHome).getTabAt(1)!!.select()
        // Idled so the coffee tab's fragment has its view before list() calls requireView, which
        // throws when there is none.
        Host.idleUntil(1) { false }
        val crv = list(waiter, 1)
        Host.idleUntil(5) { coffeeRow(crv, coffee) >= 0 }
        assertEquals(coffee, row(crv, coffeeRow(crv, coffee) - 1)
            .findViewById<TextView>(R.id.tv_item_whlCoffeeHead_orderNumber).text)
        val cup = row(crv, coffeeRow(crv, coffee))
        assertEquals(listOf("机器尾号 ", "0008", "拿铁", "¥13.50", "制作"), Host.texts(cup))
        cup.findViewById<View>(R.id.btn_item_whlCoffee_make).performClick()
        Host.toast("制作成功") { Host.confirm() }
        // 3002 is the taken state the backend sets on a made coffee.
        Host.idleUntil(3) { (crv.adapter as WHLCoffeeAdapter).data.any { it is PayItemsInYouka && it.out_trade_no == coffee && it.product_state == 3002 } }
        assertFalse(row(crv, coffeeRow(crv, coffee)).findViewById<View>(R.id.btn_item_whlCoffee_make).hasOnClickListeners())
    }

    @Test
    fun waiterModeClosesWithoutLinkedAlipay() {
        Host.backend()
        login("13800000003")
        val waiter = openFromSettings()
        // isAssociatedUser is left unset here, unlike the tests that reach the lists.
        assertEquals("无userId或支付宝未关联", ShadowToast.getTextOfLatestToast())
        assertTrue(waiter.isFinishing)
    }

    @Test
    fun customerInWaiterModeIsAskedToLinkAndRefusedTheCoffeeList() {
        Host.backend()
        login("13800000092")
        app.spf.isAssociatedUser = true
        val waiter = openFromSettings()
        Host.idleUntil(5) { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains("亲，关联支付宝会员才可以代取货！"))
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        // The backend refuses the coffee list to an account with no waiter store and answers with
        // this message, which is shown as a toast; the list stays empty.
        Host.toast("非店员账号") { waiter.findViewById<TabLayout>(R.id.tabLayout_waiterHome).getTabAt(1)!!.select() }
        assertEquals(0, list(waiter, 1).adapter!!.itemCount)
    }

    @Test
    fun aTurnedScreenKeepsOneListPerTab() {
        Host.backend()
        login("13800000003")
        app.spf.isAssociatedUser = true
        val waiter = Robolectric.buildActivity(WaiterActivity::class.java, Intent(app, WaiterActivity::class.java)).setup()
        Host.idleUntil(1) { false }
        // recreate() destroys and rebuilds the activity from saved state, as a rotation does.
        // Restored fragments plus any added again in onCreate would make the count below exceed
        // one.
        waiter.recreate()
        Host.idleUntil(1) { false }
        // The first tab's list alone, as before the turn.
        assertEquals(1, waiter.get().supportFragmentManager.fragments[0].childFragmentManager.fragments.size)
    }

    // ---- helpers ----

    private fun openFromSettings(): Activity {
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.checkout_waiter).performClick()
        // The click only records the start; the activity is built from that recorded intent below.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WaiterActivity::class.java.name, intent.component!!.className)
        val waiter = Robolectric.buildActivity(WaiterActivity::class.java, intent).setup().get()
        Host.idleUntil(1) { false }
        return waiter
    }

    private fun list(waiter: Activity, tab: Int): RecyclerView =
        (waiter as WaiterActivity).supportFragmentManager.fragments[0].childFragmentManager.fragments[tab]
            .requireView().findViewById(R.id.rv_wHomeList)

    private fun iceboxRow(rv: RecyclerView, no: String) =
        (rv.adapter as WHLIceboxAdapter).data.indexOfFirst { it is WaiterIcebox && it.outTradeNo == no }

    private fun coffeeRow(rv: RecyclerView, no: String) =
        (rv.adapter as WHLCoffeeAdapter).data.indexOfFirst { it is PayItemsInYouka && it.out_trade_no == no }

    private fun row(rv: RecyclerView, position: Int): View {
        // RecyclerView only binds views for laid-out positions, so it scrolls there and idles
        // until the holder exists.
        rv.scrollToPosition(position)
        Host.idleUntil(1) { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

}
