/*
 * Tests the order list, order detail and after-sale screens against the backend that Host.backend
 * starts, with orders created through the app's own Retrofit services rather than through the
 * checkout screens. Each test starts the backend and logs a phone in with login, which writes the
 * preferences the login screen writes; most then create orders with placeOrder before building
 * OrderActivity or the screen under test. Orders of 13800000091 pile up over the tests, since the
 * backend starts once per JVM, so the checks look at the newest orders at the top of the list. The
 * helpers reach each tab's RecyclerView through its fragment, scroll rows into being before
 * reading them, and drive paging and pull-to-refresh directly.
 */
package com.evvitro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.order.request.CreateAliOrderBeanReq
import com.evvitro.data.order.request.ProductBeanReq
import com.evvitro.data.order.request.YbkUserLoginAndRegister
import com.evvitro.net.Req
import com.evvitro.ui.order.OrderActivity
import com.evvitro.ui.order.OrderDetailActivity
import com.evvitro.ui.order.adapter.OrderListAdapter
import com.evvitro.ui.order.fragment.OrderListFragment
import com.evvitro.ui.order.model.OrderHeaderBean
import com.evvitro.util.Sign
import com.evvitro.util.UboxTools
import com.google.android.material.tabs.TabLayout
import com.minovio.ext.spf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The order list, order detail and after-sale, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /**
     * Runs after every test, so no reply can reach the next test's screens.
     */
    @After
    fun tearDown() = Host.quiet()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun myOrdersFromMyPageShowsEmptyStateWhoseButtonGoesHome() {
        Host.backend()
        login("13800000092")
        // Beside store 1001, as in HomeTest, so the home screen loads normally.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5680; longitude = 113.9910 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the home's first requests three seconds; the result is not checked.
        Host.idleUntil(3) { false }
        // Tab 2 of the bottom bar is the my page, where rl_my_order appears once the page is
        // shown.
        main.findViewById<TabLayout>(R.id.mHomeTabLayout).getTabAt(2)!!.select()
        Host.idleUntil(2) { main.findViewById<View>(R.id.rl_my_order)?.isShown == true }
        main.findViewById<View>(R.id.rl_my_order).performClick()
        // Started for a result, which the empty state's button sets.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(OrderActivity::class.java.name, started.intent.component!!.className)

        val orders = Robolectric.buildActivity(OrderActivity::class.java, started.intent).setup().get()
        // 13800000092 places no orders in this file, so its list ends in the empty state.
        Host.idleUntil(5) { texts(orders).contains("暂无订单") }
        // Title, three tabs, the empty text and its button: nothing else is visible.
        assertEquals(listOf("我的订单", "全部", "自取订单", "售后", "暂无订单", "去逛逛"), texts(orders))
        orders.findViewById<View>(R.id.btn_orderList_emptyData).performClick()
        assertTrue(orders.isFinishing)
        // The button finishes the screen with OrderListFragment.ResultCode.
        assertEquals(OrderListFragment.ResultCode, shadowOf(orders).resultCode)
        // Given to MainActivity with no data, it turns the pager to page 0, the home.
        shadowOf(main).receiveResult(started.intent, shadowOf(orders).resultCode, null)
        assertEquals(0, main.findViewById<ViewPager>(R.id.mHomeViewPager).currentItem)
    }

    @Test
    fun orderRowsShowStatesAndAfterSaleOnlyForPaidOrders() {
        Host.backend()
        login("13800000091")
        placeOrder("1", 2, Triple("10010001", "1", 101))            // Alipay, not paid
        val paid = placeOrder("3", 1, Triple("10010001", "1", 102))  // wallet, robot delivery
        val pickup = placeOrder("3", 2, Triple("10010008", "8", 801))
        // open waits until the 全部 list has rows.
        val orders = open()
        val rv = list(orders)
        // Rows go header, items, footer for each order, newest first. Row 0 is the pickup header,
        // with A101 and texts starting with 20 filtered out; row 1 is its item: name, machine,
        // discounted and list price, state and the make button.
        assertEquals(listOf("订单编号: $pickup", "美式", "机器尾号0008", "¥10.80", "¥12.00", "待取货", "制作"),
            texts(row(rv, 0)).filter { it != "A101" && !it.startsWith("20") }.plus(texts(row(rv, 1))))
        // Row 4 is the wallet order's item.
        assertEquals("待接单", row(rv, 4).findViewById<TextView>(R.id.tv_item_orderDetail_status).text)
        // Row 5 is its footer: one item, 1.80 paid, with after-sale offered.
        assertEquals(listOf("友宝钱包支付", "共1件", "实付：¥1.80", "申请售后"), texts(row(rv, 5)))
        // Row 7 is the unpaid Alipay order's item, which shows no state.
        assertEquals("", row(rv, 7).findViewById<TextView>(R.id.tv_item_orderDetail_status).text)
        assertEquals("支付宝支付", row(rv, 8).findViewById<TextView>(R.id.tv_item_orderFooter_pay).text)

        // Row 8 is that order's footer; its after-sale button starts nothing, since the order is
        // unpaid.
        row(rv, 8).findViewById<View>(R.id.btn_item_orderFooter_afterSale).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        row(rv, 5).findViewById<View>(R.id.btn_item_orderFooter_afterSale).performClick()
        val apply = shadowOf(app).nextStartedActivity
        // The apply screen gets the paid order's number as TradeNo.
        assertEquals(paid, apply.getStringExtra("TradeNo"))

        // 自取订单 holds only self-pickup orders.
        tab(orders, 1)
        // Page 1's adapter data, with only the header rows kept.
        val pickups = (list(orders, 1).adapter as OrderListAdapter).data.filterIsInstance<OrderHeaderBean>()
        // deliveryType 2 matches the delivery argument 2 that placeOrder gave the pickup order.
        assertTrue(pickups.all { it.deliveryType == 2 } && pickups.any { it.orderNo == pickup })
    }

    @Test
    fun moreOrdersAppendPageByPageAndRefreshStartsOver() {
        Host.backend()
        login("13800000091")
        // 21 orders make sure there is more than one page of 20, even for a phone that had none.
        repeat(21) { placeOrder("1", 1, Triple("10010001", "1", 101)) }
        val ctl = Robolectric.buildActivity(OrderActivity::class.java,
            Intent(app, OrderActivity::class.java).putExtra("Type", "1")).setup()
        val rv = list(ctl.get())
        // The first page holds 20 headers.
        Host.idleUntil(5) { headers(rv).size == 20 }
        assertEquals(20, headers(rv).size)
        // Reaching the end makes the list ask for the next page.
        scrollToEnd(rv)
        Host.idleUntil(5) { headers(rv).size > 20 }
        val all = headers(rv)
        assertTrue(all.size > 20)
        // No order appears twice, so the next page does not repeat the first.
        assertEquals(all.size, all.toSet().size)

        // Back from another screen: page 1 again, and scrolling on brings page 2 again.
        ctl.pause().stop()
        // Coming back to the screen reloads from page 1.
        ctl.restart().resume()
        Host.idleUntil(5) { headers(rv).size == 20 }
        // The same first 20 in the same order.
        assertEquals(all.take(20), headers(rv))
        scrollToEnd(rv)
        Host.idleUntil(5) { headers(rv).size > 20 }
        // Page 2 again brings the same full list, with no doubled rows.
        assertEquals(all, headers(rv))

        // Page 0's fragment owns this refresh layout.
        val refresh = ctl.get().supportFragmentManager.fragments[0].requireView()
            .findViewById<SwipeRefreshLayout>(R.id.refresh_orderList)
        pull(refresh)
        Host.idleUntil(5) { headers(rv).size == 20 }
        // A refresh drops the later pages and shows page 1 only.
        assertEquals(all.take(20), headers(rv))
    }

    @Test
    fun orderRowOpensDetailWhereCoffeeIsMade() {
        Host.backend()
        login("13800000091")
        // Two coffees in one self-pickup order; rows 1 and 2 of the list are its two items.
        val no = placeOrder("3", 2, Triple("10010008", "8", 801), Triple("10010008", "8", 802))
        val orders = open()
        val rv = list(orders)
        // Made from the order list.
        row(rv, 1).findViewById<View>(R.id.btn_item_orderDetail_make).performClick()
        // Host.confirm presses the positive button of the confirm dialog; the toast is then
        // awaited.
        Host.toast("制作成功") { Host.confirm() }
        // The list row changes state right after making.
        assertEquals("已接单", row(rv, 1).findViewById<TextView>(R.id.tv_item_orderDetail_status).text)

        // Row 0 is the order's header; tapping it opens the detail.
        row(rv, 0).performClick()
        // The order travels as a Parcelable under "Data".
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(no, intent.getParcelableExtra<com.evvitro.data.order.OrderItemBean>("Data")!!.out_trade_no)
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        Host.idleUntil(1) { false }
        // 美式, made from the list, reads 已取货 here while 拿铁 still reads 待取货.
        assertTrue(texts(detail).containsAll(listOf(no, "自取", "美式", "已取货", "拿铁", "待取货")))
        val drv = detail.findViewById<RecyclerView>(R.id.rv_orderDetail)
        // Row 1 on the detail screen is the item still waiting; making it turns it to 已取货.
        row(drv, 1).findViewById<View>(R.id.btn_item_orderDetail_make).performClick()
        Host.toast("制作成功") { Host.confirm() }
        assertEquals("已取货", row(drv, 1).findViewById<TextView>(R.id.tv_item_orderDetail_status).text)

        // The list has not seen it yet: the backend refuses a second making, the row stays.
        row(rv, 2).findViewById<View>(R.id.btn_item_orderDetail_make).performClick()
        // The list's row 2 still offers making, but the backend refuses with this toast.
        Host.toast("该咖啡不可制作") { Host.confirm() }
        // After the refusal the row keeps its old state.
        assertEquals("待取货", row(rv, 2).findViewById<TextView>(R.id.tv_item_orderDetail_status).text)
    }

    @Test
    fun afterSaleRequestWithReasonShowsUnderAfterSaleTab() {
        Host.backend()
        login("13800000091")
        // Coffee and water in one order: row 0 is the header, rows 1 and 2 the items, row 3 the
        // footer.
        val no = placeOrder("3", 2, Triple("10010008", "8", 801), Triple("10010001", "1", 102))
        val ctl = Robolectric.buildActivity(OrderActivity::class.java,
            Intent(app, OrderActivity::class.java).putExtra("Type", "1")).setup()
        val rv = list(ctl.get())
        // Orders of this phone from earlier tests lie below, so the wait is for this one to reach
        // the top.
        Host.idleUntil(5) { headers(rv).firstOrNull() == "订单编号: $no" }
        // The footer's after-sale button opens the apply screen.
        row(rv, 3).findViewById<View>(R.id.btn_item_orderFooter_afterSale).performClick()
        // Stopped as it would be under the apply screen, so resuming later reloads it.
        ctl.pause().stop()
        val apply = Robolectric.buildActivity(com.evvitro.ui.order.AfterSaleApplyActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // The apply screen has one row per item.
        val arv = apply.findViewById<RecyclerView>(R.id.rv_afterSaleApply)
        assertEquals(listOf("美式", "¥10.80", "待取货", "申请售后", "矿泉水", "¥1.80", "待取货", "申请售后"),
            texts(row(arv, 0)) + texts(row(arv, 1)))
        // Row 1 is the water; tapping it opens its refund form.
        row(arv, 1).performClick()
        val detailIntent = shadowOf(app).nextStartedActivity
        val detail = Robolectric.buildActivity(com.evvitro.ui.order.AfterSaleDetailActivity::class.java,
            detailIntent).setup().get()
        // The form shows the item and a refund amount of 1.80.
        assertEquals(listOf("申请退款", "矿泉水", "1.80", "退款金额：¥", "1.80", "提交申请"), texts(detail))
        detail.findViewById<EditText>(R.id.edt_asDetail_description).setText("买错了")
        // Submitting with a reason finishes the form on success.
        Host.toast("申请成功") { detail.findViewById<View>(R.id.btn_asDetail).performClick() }
        assertTrue(detail.isFinishing)

        // The apply screen still offers the item: a second request is refused and the screen stays.
        row(arv, 1).performClick()
        // A new form from the same row of the apply screen, which was not refreshed.
        val again = Robolectric.buildActivity(com.evvitro.ui.order.AfterSaleDetailActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // The backend refuses the second refund, and the form stays open.
        Host.toast("该商品不可申请退款") { again.findViewById<View>(R.id.btn_asDetail).performClick() }
        assertTrue(!again.isFinishing)

        // Resuming reloads the lists.
        ctl.restart().resume()
        // Tab 2 is 售后.
        tab(ctl.get(), 2)
        val refunds = list(ctl.get(), 2)
        // Waits for the after-sale list to have rows.
        Host.idleUntil(5) { refunds.adapter!!.itemCount > 0 }
        val first = texts(row(refunds, 0))
        // The newest after-sale row is the water, 退款中 at 1.80.
        assertTrue(first.toString(), first.containsAll(listOf("矿泉水", "退款中", "¥1.80")))
        // Each after-sale row shows its sub-order number.
        assertTrue(first.any { it.startsWith("子单编号:") })
        // Reopened from the refreshed list, the refunded item is no longer offered.
        Host.idleUntil(5) { headers(rv).firstOrNull() == "订单编号: $no" }
        // After the reload, row 3 is still this order's footer.
        row(rv, 3).findViewById<View>(R.id.btn_item_orderFooter_afterSale).performClick()
        val reopened = Robolectric.buildActivity(com.evvitro.ui.order.AfterSaleApplyActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        val rrv = reopened.findViewById<RecyclerView>(R.id.rv_afterSaleApply)
        // The water now reads 退款中 and is no longer offered for after-sale.
        assertEquals(listOf("矿泉水", "¥1.80", "退款中"), texts(row(rrv, 1)))
        row(rrv, 1).performClick()
        // Tapping it opens no form.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theTypeAskedForOpensItsTab() {
        Host.backend()
        login("13800000092")
        val orders = Robolectric.buildActivity(OrderActivity::class.java,
            Intent(app, OrderActivity::class.java).putExtra("Type", "4")).setup().get()
        // Type "4" opens page 2, 售后, while "1" opens page 0.
        assertEquals(2, orders.findViewById<ViewPager>(R.id.vp_order).currentItem)
    }

    // ---- helpers ----

    private fun open(): OrderActivity {
        // Type "1" opens page 0, 全部.
        val orders = Robolectric.buildActivity(OrderActivity::class.java,
            Intent(app, OrderActivity::class.java).putExtra("Type", "1")).setup().get()
        // Up to 5 seconds for any row to appear.
        Host.idleUntil(5) { list(orders).adapter!!.itemCount > 0 }
        return orders
    }

    /**
     * Each tab's page is a fragment with its own rv_orderList; fragments[page] relies on the
     * fragments being listed in page order.
     */
    private fun list(orders: Activity, page: Int = 0): RecyclerView =
        (orders as OrderActivity).supportFragmentManager.fragments[page].requireView().findViewById(R.id.rv_orderList)

    /**
     * Formatted the way the header row shows it, so it can be compared with on-screen text.
     */
    private fun headers(rv: RecyclerView) =
        (rv.adapter as OrderListAdapter).data.filterIsInstance<OrderHeaderBean>().map { "订单编号: ${it.orderNo}" }

    private fun row(rv: RecyclerView, position: Int): View {
        // RecyclerView binds only rows near the view, so scrolling first lets the holder exist.
        rv.scrollToPosition(position)
        Host.idleUntil(1) { rv.findViewHolderForAdapterPosition(position) != null }
        // The !! fails the test if the row was not bound within the second.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps tab [index]; the pager scrolls as frames are drawn. */
    private fun tab(orders: Activity, index: Int) {
        // select() alone starts the pager's scroll; it only advances as frames are drawn.
        orders.findViewById<TabLayout>(R.id.tabLayout_order).getTabAt(index)!!.select()
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Done when that page's list is on screen, meaning the pager has finished scrolling; a 1×1
        // bitmap is enough to draw on.
        Host.idleUntil(3) { orders.window.decorView.draw(canvas); list(orders, index).getGlobalVisibleRect(Rect()) }
    }

    private fun texts(activity: Activity) = Host.texts(activity.window.decorView)

    private fun texts(view: View) = Host.texts(view)

    private fun scrollToEnd(rv: RecyclerView) {
        // Starting from the top makes the smooth scroll pass through the rows rather than jump.
        rv.scrollToPosition(0)
        Host.idleUntil(1) { false }
        // RecyclerView stops the scroll at the end, so the large distance just means all the way
        // down.
        rv.smoothScrollBy(0, 1_000_000)
        // Done when the scroll is at rest and cannot go further down, which is when the list asks
        // for more.
        Host.idleUntil(3) { rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1) }
    }

    /** What a pull down on the list ends in: the layout's refresh listener. */
    private fun pull(refresh: SwipeRefreshLayout) {
        // mListener is SwipeRefreshLayout's private listener field; calling its onRefresh skips
        // the gesture but runs the same reload.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }


    companion object {
        /** Stores what LoginActivity stores after the same two calls (Ubox.login, Robot.ybkUserLogin). */
        fun login(phone: String) {
            val spf = RuntimeEnvironment.getApplication().spf
            // Runs synchronously on the test thread; the password 123456 is hashed with
            // Sign.getUserPasswordMD5.
            val body = Req.apiUbox.login(phone, Sign.getUserPasswordMD5("123456"), "ssl").execute().body()!!.string()
            val user = JSONObject(body).getJSONObject("data")
            spf.userId = user.getString("user_id")
            // The private key later signs placeOrder's requests.
            spf.privateKey = user.getString("privatekey")
            spf.userPhoneNum = phone
            spf.nickName = user.optString("nickname")
            // The reply is not checked; only the call is made.
            Req.apiRobot.ybkUserLogin(YbkUserLoginAndRegister(spf.userId!!, phone, "2")).execute()
            // isLogin is set last, after both calls.
            spf.isLogin = true
        }

        /** A checkout as SubmitOrderActivity sends it; items are (vm_id, vm_type, product id), one each. */
        fun placeOrder(channel: String, delivery: Int, vararg items: Triple<String, String, Int>): String {
            val spf = RuntimeEnvironment.getApplication().spf
            // Seconds since the epoch, as text, signed below with the private key.
            val time = "${System.currentTimeMillis() / 1000}"
            // One unit of each product, with the product id passed as text.
            val goods = items.map { ProductBeanReq(it.first, it.second, "${it.third}", "", "1", "", "0", "0") }
            // goods.size is the item count; A101 and 13800000091 are sent whatever phone is logged
            // in.
            val req = CreateAliOrderBeanReq(spf.userId!!, channel, "0", "${goods.size}", "A101", "13800000091",
                "$delivery", "0", goods, time, UboxTools.getStrSignValue2(time, spf.privateKey!!))
            var answer: BaseYBKData<String>? = null
            // createAliOrder is a suspend call, so it runs on IO while idleUntil keeps the main
            // looper turning and the test thread waits.
            GlobalScope.launch(Dispatchers.IO) { answer = Req.apiRobot.createAliOrder(req) }
            Host.idleUntil(10) { answer != null }
            val res = answer!!
            // res.msg is the failure message when the code is not 200.
            assertEquals(res.msg, 200, res.code)
            // Wallet orders return the order number itself; otherwise it is cut out of the data,
            // e.g. "a=1&out_trade_no=X9&b=2" gives "X9".
            return if (channel == "3") res.data else res.data.substringAfter("out_trade_no=").substringBefore("&")
        }
    }
}
