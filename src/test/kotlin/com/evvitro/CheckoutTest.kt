/*
 * Robolectric tests of SubmitOrderActivity against the backend that Host sets up: totals, delivery
 * or self-pickup, input checks, paying, signature checks and linking an Alipay account. Each test
 * seeds shared preferences with store(), fills UShopCarData, logs in through LoginActivity where
 * needed, opens checkout with checkout(), which waits for the totals, and presses submit through
 * submit(), which waits for the result view. Some preconditions, such as queued orders, a
 * registered account or the captcha, are set up by calling the backend directly through post().
 * Screen helpers come from CartTest's companion.
 */
package com.evvitro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alipay.sdk.app.OpenAuthTask
import com.evvitro.CartTest.Companion.dialog
import com.evvitro.CartTest.Companion.next
import com.evvitro.CartTest.Companion.product
import com.evvitro.CartTest.Companion.start
import com.evvitro.CartTest.Companion.texts
import com.evvitro.ui.global.SubmitOrderActivity
import com.evvitro.ui.login.LoginActivity
import com.evvitro.util.Sign
import com.evvitro.util.UShopCarData
import com.evvitro.util.UboxTools
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.minovio.ext.getSpf
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Checkout and pay, and linking an Alipay account from it. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * Host.quiet() runs after every test here, whatever its outcome.
     */
    @After
    fun tearDown() = Host.quiet()

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Host.backend() runs before each test.
     */
    @Before
    fun setUp() {
        Host.backend()
    }

    @Test
    fun walletPaysShowsSuccessAndThePaidItemsLeaveTheCart() {
        // Login comes first, so checkout loads the balance and can place an order.
        login()
        store("1001", "南山科技园店")
        // The preset shopCount gives a count of 2 after adding, which the 3.60 total relies on.
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30).apply { shopCount = 1 })
        UShopCarData.addShopCar(product("可乐", "3.50", "3.15", stock = 12))
        // Unchecking 可乐 keeps it out of the order and so in the cart afterwards.
        UShopCarData.shopCartList[1].isChecked = false
        val screen = checkout()
        val shown = texts(screen.window.decorView)
        assertTrue(shown.contains("南山科技园店"))
        // The balance must show exactly two decimals.
        assertTrue(shown.any { Regex("余额：￥\\d+\\.\\d{2}").matches(it) })
        // Delivery is preselected for store 1001.
        assertTrue(screen.findViewById<CheckedTextView>(R.id.tv_delivery).isChecked)
        // Only the checked item: 2 × 2.00 retail, 2 × 1.80 to pay.
        assertEquals("实计 3.60", screen.findViewById<TextView>(R.id.tv_total_price).text.toString())
        // The discount is 2 × (2.00 − 1.80) = 0.40.
        assertEquals("共优惠￥0.40", screen.findViewById<TextView>(R.id.tv_total_discount_price).text.toString())

        // The test that skips this click gets 支付失败.
        screen.findViewById<View>(R.id.p_check_root_ubox).performClick()
        screen.findViewById<EditText>(R.id.edit_receiving_address).setText("A-101")
        submit(screen)
        assertTrue(texts(screen.findViewById(R.id.pay_result_root)).contains("支付成功"))
        // Only the paid item leaves; the unchecked 可乐 stays.
        assertEquals(listOf("可乐"), UShopCarData.shopCartList.map { it.shortName })
    }

    @Test
    fun alipayAnswersUnpaidSoTheFailureViewShowsAndTheItemsStay() {
        login()
        store("1001", "南山科技园店")
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30))
        // With no p_check_root_ubox click, payment goes through the path this test expects to
        // answer as unpaid.
        val screen = checkout()
        screen.findViewById<EditText>(R.id.edit_receiving_address).setText("A-102")
        submit(screen)
        assertTrue(texts(screen.findViewById(R.id.pay_result_root)).contains("支付失败"))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        // A failed payment leaves the item and its count untouched.
        assertEquals(listOf("矿泉水" to 1), UShopCarData.shopCartList.map { it.shortName to it.shopCount })
    }

    @Test
    fun loginAddressAndPhoneAreAskedForBeforeAnOrder() {
        // No login here; the order attempt below leads to LoginActivity.
        store("1001", "南山科技园店")
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30))
        // The balance's answer, lost at a gateway (502), is passed over.
        val screen = Host.gatewayDown("/user/getUserMoreInfo") { checkout() }
        // Without the balance answer no 余额 line is shown.
        assertFalse(texts(screen.window.decorView).any { it.startsWith("余额：￥") })
        // Submitting while logged out starts LoginActivity, which next() returns.
        screen.findViewById<View>(R.id.btn_submit_order).performClick()
        CartTest.login(start(next()))

        val address = screen.findViewById<EditText>(R.id.edit_receiving_address)
        val phone = screen.findViewById<EditText>(R.id.tv_phone_number)
        // Each case makes one field invalid.
        for ((room, number, message) in listOf(
            Triple(" ", "13800000001", "收货地址不能为空"),
            Triple("A-103", "", "电话号码不能为空"),
            Triple("A-103", "1380000", "电话号码有误"))) {
            address.setText(room)
            phone.setText(number)
            screen.findViewById<View>(R.id.btn_submit_order).performClick()
            // The check waits for its exact message.
            assertTrue(Host.idleUntil(10) { ShadowToast.getTextOfLatestToast() == message })
            // Clearing the toasts makes each wait see only the next message.
            ShadowToast.reset()
        }
        // No case reached payment, so the result view stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.pay_result_root).visibility)
    }

    @Test
    fun theStoreStateChoosesDeliveryOrSelfPickupAndTheQueueIsShown() {
        // Six paid delivery orders wait at store 1003, placed and signed as the app does.
        val user = post("user/login", "phone=13800000001&passwd=${Sign.getUserPasswordMD5("123456")}")
            .getAsJsonObject("data")
        // The orders are placed over HTTP with the user's private key from the login answer.
        repeat(6) {
            // The timestamp is in whole seconds and is the value that is signed.
            val time = "${System.currentTimeMillis() / 1000}"
            val order = """{"user_id":"10001","pay_channel":"3","delivery_type":"1","room_num":"B-$it",
                "receive_phone":"13800000001","timestamp":"$time",
                "sign":"${UboxTools.getStrSignValue2(time, user["privatekey"].asString)}",
                "products_list":[{"vm_id":"10030001","product_id":"102","product_count":"1"}]}"""
            // Each order must be accepted with code 200.
            assertEquals(200, post("api/ybk/createAliOrder", order, json = true)["code"].asInt)
        }
        login()
        UShopCarData.addShopCar(product("矿泉水", "2.00", null, stock = 20, vm = "10030001"))
        store("1003", "福田中心店")
        // Checkout at 1003 shows the wait count once the queue is fetched.
        val queue = checkout().findViewById<TextView>(R.id.tv_wait_count)
        assertTrue(Host.idleUntil(5) { queue.visibility == View.VISIBLE })
        // Only a lower bound is asserted, since other orders may already be waiting at this store.
        assertTrue(Regex("亲，您的前面还有(\\d+)单待受理~").find(queue.text)!!.groupValues[1].toInt() >= 6)

        // Store 1002 is closed to the robot: self-pickup at the store's address.
        store("1002", "深圳湾店")
        val screen = checkout()
        // At store 1002 self-pickup is preselected and delivery is not.
        assertTrue(screen.findViewById<CheckedTextView>(R.id.tv_self_taking).isChecked)
        assertFalse(screen.findViewById<CheckedTextView>(R.id.tv_delivery).isChecked)
        // The self-pickup address is the userAddress that store() wrote.
        assertEquals("深圳湾店 地址", screen.findViewById<EditText>(R.id.edit_selftaking_address).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.view_phone_root).visibility)
        // The store's state is reported in a toast.
        assertEquals("亲,机器人正在休息,建议您选择自取哦~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anOrderSignedWithAnotherKeyIsRefused() {
        login()
        store("1001", "南山科技园店")
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30))
        // A fresh 1024-bit RSA key that the backend has never seen.
        val other = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        // The PKCS#8 encoded private key is stored Base64-encoded where the app reads its signing
        // key.
        app.getSpf().privateKey = Base64.getEncoder().encodeToString(other.private.encoded)
        val screen = checkout()
        screen.findViewById<View>(R.id.p_check_root_ubox).performClick()
        screen.findViewById<EditText>(R.id.edit_receiving_address).setText("A-104")
        submit(screen)
        // A rejected signature shows this dialog and a failure result.
        assertTrue(dialog("签名校验失败，请重新登录") != null)
        assertTrue(texts(screen.findViewById(R.id.pay_result_root)).contains("支付失败"))
        // Nothing is removed from the cart.
        assertEquals(listOf("矿泉水"), UShopCarData.shopCartList.map { it.shortName })
    }

    @Test
    fun selfPickupAsksToLinkAlipayAndTheLinkHoldsOnceAlipayAgrees() {
        // The nanosecond suffix gives a new phone, so registration finds no existing account.
        val phone = "139${System.nanoTime().toString().takeLast(8)}"
        register(phone)
        login(phone)
        store("1001", "南山科技园店")
        UShopCarData.addShopCar(product("矿泉水", "2.00", "1.80", stock = 30))
        val screen = checkout()
        val selfPickup = screen.findViewById<CheckedTextView>(R.id.tv_self_taking)
        val ask = "亲，关联友宝&支付宝会员，可以享受更多优惠哦~"

        // Alipay's stand-in refuses: nothing is linked, delivery stays.
        selfPickup.performClick()
        // Choosing self-pickup without a link asks first.
        assertTrue(Host.idleUntil(10) { dialog(ask) != null })
        dialog(ask)!!.getActionButton(WhichButton.POSITIVE).performClick()
        // The condition never holds, so this runs to the limit and gives any linking time to
        // finish.
        Host.idleUntil(2) { false }
        assertFalse(app.getSpf().isAssociatedUser)
        assertFalse(selfPickup.isChecked)

        // With an auth_code in the answer, the linking can succeed.
        OpenAuthTask.answer = Bundle().apply { putString("auth_code", "auth-$phone") }
        try {
            selfPickup.performClick()
            assertTrue(Host.idleUntil(10) { dialog(ask) != null })
            dialog(ask)!!.getActionButton(WhichButton.POSITIVE).performClick()
            assertTrue(Host.idleUntil(10) { app.getSpf().isAssociatedUser })
        } finally {
            // Reset in finally, so a failing assertion does not leave the answer set for later
            // tests.
            OpenAuthTask.answer = null
        }
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast())
        assertTrue(selfPickup.isChecked)

        // The backend keeps the link: a fresh checkout goes to self-pickup without asking.
        app.getSpf().isAssociatedUser = false
        // Only the local flag was cleared, so a restored flag shows the link came from the
        // backend.
        val again = checkout()
        again.findViewById<View>(R.id.tv_self_taking).performClick()
        assertTrue(Host.idleUntil(10) { again.findViewById<CheckedTextView>(R.id.tv_self_taking).isChecked })
        assertTrue(app.getSpf().isAssociatedUser)
    }

    /**
     * The extra under LoginActivity.TAG is passed on every login started here.
     */
    private fun login(phone: String = "13800000001") =
        CartTest.login(start(Intent(app, LoginActivity::class.java).putExtra(LoginActivity.TAG, "test")), phone)

    /** The store MainActivity would have stored. */
    private fun store(id: String, name: String) {
        // Writes the store fields and a derived address, "<name> 地址", to the shared preferences.
        app.getSpf().storeId = id
        app.getSpf().storeName = name
        app.getSpf().userAddress = "$name 地址"
    }

    /**
     * Ready once the total starts with 实计.
     */
    private fun checkout(): SubmitOrderActivity {
        val screen = start<SubmitOrderActivity>(Intent(app, SubmitOrderActivity::class.java))
        assertTrue(Host.idleUntil(10) {
            screen.findViewById<TextView>(R.id.tv_total_price).text.startsWith("实计")
        })
        // The condition never holds, so one more full wait lets the remaining load finish.
        Host.idleUntil(1) { false }
        return screen
    }

    private fun submit(screen: SubmitOrderActivity) {
        screen.findViewById<View>(R.id.btn_submit_order).performClick()
        // The result view turning visible marks the end of payment, success or failure.
        assertTrue(Host.idleUntil(10) { screen.findViewById<View>(R.id.pay_result_root).visibility == View.VISIBLE })
    }

    /** A new account, registered as the register screen does, with the captcha the backend sent. */
    private fun register(phone: String) {
        // Asks for a captcha of type 1 for this phone.
        post("user/getCaptcha", "phone=$phone&type=1")
        // The captcha is read from the backend's own record rather than from a message.
        val captcha = backend.Backend.captcha(phone, "1")
        // The password is sent as Sign's MD5 of the same password that login() types.
        val user = post("user/register", "phone=$phone&password=${Sign.getUserPasswordMD5("123456")}&captcha=$captcha")
        val id = user.getAsJsonObject("data")["user_id"].asString
        // The second registration takes the user_id from the first and must return code 200.
        assertEquals(200, post("api/ybk/ybkUserRegist", "user_id=$id&user_phone=$phone")["code"].asInt)
    }

    /**
     * POSTs to the base URL in the evvitro.backend system property and parses the JSON answer.
     */
    private fun post(path: String, body: String, json: Boolean = false): JsonObject {
        val c = URL("${System.getProperty("evvitro.backend")}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // json selects a JSON body; otherwise the body is form-encoded.
        c.setRequestProperty("Content-Type", if (json) "application/json" else "application/x-www-form-urlencoded")
        // Kotlin's toByteArray encodes the body as UTF-8.
        c.outputStream.use { it.write(body.toByteArray()) }
        // For error status codes, reading inputStream throws an IOException, so the test fails
        // there.
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }
}
