/*
 * Robolectric tests that drive the account screens the way a user does, by typing into fields and
 * clicking views. They then check the activities started, the toasts, the dialogs and the login
 * state kept in shared preferences. Host.backend runs before each test and Host.quiet after it,
 * and network answers are awaited by polling with Host.idleUntil. Phone numbers come from a
 * counter seeded from the clock, so registered accounts differ between runs. The register and
 * logIn helpers let later tests begin from a new, logged-in account.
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
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.evvitro.data.waiter.WaiterActivity
import com.evvitro.net.Req
import com.evvitro.ui.WebViewActivity
import com.evvitro.ui.login.AuthenticationActivity
import com.evvitro.ui.login.ChangePasswordActivity
import com.evvitro.ui.login.LoginActivity
import com.evvitro.ui.login.RegisteredAccountsActivity
import com.evvitro.ui.my.AboutUsActivity2
import com.evvitro.ui.my.UpdatePwdActivity
import com.evvitro.ui.my.UserSettingActivity
import com.evvitro.ui.order.OrderActivity
import com.evvitro.util.Sign
import com.google.android.material.tabs.TabLayout
import com.minovio.ext.getSpf
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** My page, settings, about, web pages, change password, login, register, reset password, SMS check. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Runs after every test, including failed ones.
     */
    @After
    fun tearDown() = Host.quiet()

    /**
     * Read afresh each time, because Robolectric gives each test its own Application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val spf get() = app.getSpf()

    @Before
    fun setUp() = Host.backend()

    // ---- helpers: the screens driven the way a user drives them ----

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): ActivityController<T> =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup()

    /**
     * Opens the activity a screen has just started, after checking that its intent names the
     * expected class. setClass in the other overload then leaves that component unchanged.
     */
    private fun <T : Activity> open(intent: Intent, cls: Class<T>): T {
        assertEquals(cls.name, intent.component?.className)
        return open(cls, intent).get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns false when the view has no click listener, so this assertion also
     * catches a row that does nothing.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** The next activity the app starts, waiting for the network to answer. */
    private fun started(seconds: Int = 10): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call sees the next start, and
        // null once the wait runs out.
        Host.idleUntil(seconds) { next = shadowOf(app).nextStartedActivity; next != null }
        return next
    }

    private fun dialogWith(text: String): MaterialDialog? {
        var found: Dialog? = null
        // Finds the most recently shown dialog that is still showing and whose views contain the
        // text; the cast throws if that dialog is not a MaterialDialog.
        Host.idleUntil { found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in Host.texts(it.window!!.decorView) }; found != null }
        return found as MaterialDialog?
    }

    /**
     * Each new test instance reseeds this from the clock. newPhone adds it, modulo 90,000,000, to
     * 10,000,000, so a value of 12,345 gives 13910012345: 139 followed by eight digits.
     */
    private var phoneSeq = System.nanoTime() % 90_000_000

    private fun newPhone() = "139" + (10_000_000 + phoneSeq++ % 90_000_000)

    private fun captcha(phone: String, type: String): String? {
        var code: String? = null
        // In these tests, type is "1" for registration, "2" for password reset and "3" for SMS
        // login. The call polls until the backend holds a code.
        Host.idleUntil { code = backend.Backend.captcha(phone, type); code != null }
        return code
    }

    /** Registers [phone] through RegisteredAccountsActivity with the captcha the stand-in sends. */
    private fun register(phone: String, pwd: String) {
        val reg = open(RegisteredAccountsActivity::class.java).get()
        reg.type(R.id.ed_login_phonenumber, phone)
        reg.click(R.id.tv_code)
        // The code is read only after tv_code has been clicked to request it.
        reg.type(R.id.ed_verification_code, captcha(phone, "1")!!)
        reg.type(R.id.ed_login_password, pwd)
        reg.click(R.id.btn_login)
        // started() also consumes this intent, so the next step of the test begins with an empty
        // queue.
        assertEquals(LoginActivity::class.java.name, started()?.component?.className)
    }

    /** Logs in through LoginActivity opened from a screen ([from]); returns the screen. */
    private fun logIn(phone: String, pwd: String, from: String = "test"): LoginActivity {
        // from goes under LoginActivity.TAG, the same extra the My page sets to MyFragment when it
        // sends a user to login.
        val login = open(LoginActivity::class.java, Intent().putExtra(LoginActivity.TAG, from)).get()
        login.type(R.id.ed_login_phonenumber, phone)
        login.type(R.id.ed_login_password, pwd)
        login.click(R.id.btn_login)
        // Waits for login to finish. Callers tell success from refusal by isFinishing, because a
        // wrong password leaves the screen open.
        Host.idleUntil { login.isFinishing }
        return login
    }

    // ---- 15 login ----

    @Test
    fun login_savesProfile_andOpensMain() {
        val login = open(LoginActivity::class.java).get()
        login.type(R.id.ed_login_phonenumber, "13800000001")
        login.type(R.id.ed_login_password, "123456")
        login.click(R.id.btn_login)
        // started() waits for the login answer before checking that MainActivity opened.
        assertEquals(MainActivity::class.java.name, started()?.component?.className)
        assertTrue(login.isFinishing)
        assertTrue(spf.isLogin)
        assertEquals("10001", spf.userId)
        assertEquals("13800000001", spf.userPhoneNum)
        // The login answer brings the key that later requests are signed with, as
        // myPage_keyReplacedOnAnotherDevice relies on.
        assertTrue(spf.privateKey!!.isNotEmpty())
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The server gets the MD5 of the password, never the password.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", Sign.getUserPasswordMD5("123456"))
    }

    @Test
    fun login_refusesEmptyFields_malformedPhone_andWrongPassword() {
        val login = open(LoginActivity::class.java).get()
        // Retypes both fields on each attempt, so one attempt's input never carries over into the
        // next.
        fun tryLogin(phone: String, pwd: String, says: String) {
            login.type(R.id.ed_login_phonenumber, phone)
            login.type(R.id.ed_login_password, pwd)
            Host.toast(says) { login.click(R.id.btn_login) }
        }
        tryLogin("", "123456", "账号不能为空")
        tryLogin("138000", "123456", "手机号码格式错误")
        // Idles a full second on a condition that never holds. Any request sent after the format
        // error would have answered with a different toast by then.
        Host.idleUntil(1) { false }
        assertEquals("no request after a format error", "手机号码格式错误", ShadowToast.getTextOfLatestToast())
        tryLogin("13800000001", "", "密码不能为空")
        tryLogin("13800000001", "654321", "账号或密码错误")
        assertFalse(login.isFinishing)
        assertFalse(spf.isLogin)
        // None of the refused attempts started a screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // The robot service's answer lost at a gateway: the loading ends with a word, and no login.
        Host.gatewayDown("/api/ybk/ybkUserLogin") { tryLogin("13800000001", "123456", "失败") }
        // The failed request must not leave the loading dialog open.
        assertFalse(login.loadingDialog!!.isShowing)
        assertFalse(spf.isLogin)
    }

    // ---- 18 SMS authentication ----

    @Test
    fun login_askingForSms_goesThroughAuthentication() {
        val login = open(LoginActivity::class.java).get()
        login.type(R.id.ed_login_phonenumber, "13800000002")
        login.type(R.id.ed_login_password, "123456")
        login.click(R.id.btn_login)
        // This account asks for SMS, so login starts AuthenticationActivity instead of
        // MainActivity and carries the typed number over.
        val auth = open(started()!!, AuthenticationActivity::class.java)
        assertEquals("请身份认证~", ShadowToast.getTextOfLatestToast())
        assertFalse(spf.isLogin)
        assertEquals("13800000002", auth.findViewById<EditText>(R.id.ed_login_phonenumber).text.toString())

        // The code goes to another number, whose account then logs in.
        auth.type(R.id.ed_login_phonenumber, "13800000001")
        System.clearProperty("backend.captcha.13800000001#3")
        auth.click(R.id.get_code)
        val code = captcha("13800000001", "3")!!
        // Types a code that is sure to be wrong: 000000, or 111111 when the real code happens to
        // be 000000. The other tests use the same approach.
        auth.type(R.id.ed_verification_code, if (code == "000000") "111111" else "000000")
        // The dialog shows while the check is pending and must close once the error toast arrives,
        // which the later assert checks.
        Host.toast("验证码错误") { auth.click(R.id.btn_login); assertTrue(auth.loadingDialog!!.isShowing) }
        assertFalse(spf.isLogin)
        assertFalse("the code can be corrected", auth.loadingDialog!!.isShowing)

        // The code is right, but the robot service's answer is lost at a gateway: no login.
        auth.type(R.id.ed_verification_code, code)
        Host.gatewayDown("/api/ybk/ybkUserLogin") { Host.toast("失败") { auth.click(R.id.btn_login) } }
        assertFalse(auth.loadingDialog!!.isShowing)
        assertFalse(spf.isLogin)

        // A minute on, a new code.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        System.clearProperty("backend.captcha.13800000001#3")
        // The clock was moved on 61 seconds, so this second request comes more than a minute after
        // the first.
        auth.click(R.id.get_code)
        auth.type(R.id.ed_verification_code, captcha("13800000001", "3")!!)
        auth.click(R.id.btn_login)
        assertTrue(auth.loadingDialog!!.isShowing)
        assertEquals(MainActivity::class.java.name, started()?.component?.className)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(spf.isLogin)
        // The session belongs to the number the code was sent to, not to 13800000002, which was
        // typed at login.
        assertEquals("10001" to "13800000001", spf.userId to spf.userPhoneNum)
        assertEquals("4", spf.signType)
    }

    // ---- 16 register ----

    @Test
    fun register_withCaptcha_thenLogIn() {
        val phone = newPhone()
        val reg = open(RegisteredAccountsActivity::class.java).get()
        fun submit(p: String, cap: String, pwd: String, says: String) {
            reg.type(R.id.ed_login_phonenumber, p)
            reg.type(R.id.ed_verification_code, cap)
            reg.type(R.id.ed_login_password, pwd)
            Host.toast(says) { reg.click(R.id.btn_login) }
        }
        // Each attempt leaves exactly one field wrong, in the order the screen checks them: phone
        // empty, phone format, code, password.
        submit("", "1", "abc123", "账号不能为空")
        submit("1380000", "1", "abc123", "手机号格式错误")
        Host.idleUntil(1) { false }
        assertEquals("no request after a format error", "手机号格式错误", ShadowToast.getTextOfLatestToast())
        submit(phone, "", "abc123", "验证码不能为空")
        submit(phone, "1", "", "密码不能为空")

        Host.toast("验证码已发送") { reg.click(R.id.tv_code) }
        val code = captcha(phone, "1")!!
        submit(phone, if (code == "000000") "111111" else "000000", "abc123", "友宝注册接口=验证码错误")
        submit(phone, code, "abc123", "注册成功")
        assertEquals(LoginActivity::class.java.name, started()?.component?.className)
        assertTrue(reg.isFinishing)

        // The new account logs in with its password.
        assertTrue(logIn(phone, "abc123").isFinishing)
        assertTrue(spf.isLogin)
        assertEquals(phone, spf.userPhoneNum)
    }

    // ---- 17 reset a forgotten password ----

    @Test
    fun forgottenPassword_resetWithCaptcha() {
        val phone = newPhone()
        register(phone, "old123")
        val login = open(LoginActivity::class.java).get()
        login.click(R.id.forget_password)
        // forget_password starts from the login activity, so that activity's own shadow holds the
        // intent.
        val reset = open(shadowOf(login).nextStartedActivity, ChangePasswordActivity::class.java)

        reset.type(R.id.ed_login_phonenumber, phone)
        reset.click(R.id.tv_code)
        val code = captcha(phone, "2")!!
        reset.type(R.id.ed_login_password, "new123")
        reset.type(R.id.ed_verification_code, if (code == "000000") "111111" else "000000")
        Host.toast("验证码错误") { reset.click(R.id.btn_login) }
        assertFalse(reset.isFinishing)
        reset.type(R.id.ed_verification_code, code)
        // A failing gateway on the reset call leaves the screen open, so the same form can be
        // submitted again right after.
        Host.gatewayDown("/user/resetPwd") { reset.click(R.id.btn_login) }
        assertFalse(reset.isFinishing)
        Host.toast("密码重置成功") { reset.click(R.id.btn_login) }
        assertTrue(reset.isFinishing)

        // After the reset, the old password is refused and LoginActivity stays open.
        assertFalse(logIn(phone, "old123").isFinishing)
        assertTrue(logIn(phone, "new123").isFinishing)
    }

    // ---- 14 change password ----

    @Test
    fun changePassword_thenBackAtLogin() {
        val phone = newPhone()
        register(phone, "old123")
        logIn(phone, "old123")
        val pwd = open(UpdatePwdActivity::class.java).get()
        fun submit(old: String, new: String, says: String) {
            pwd.type(R.id.oldPassword, old)
            pwd.type(R.id.newPassword, new)
            Host.toast(says) { pwd.click(R.id.submitUpdatePwd) }
        }
        // The attempts fail in this order: old password empty, new password empty, new12 is five
        // characters against a minimum of six, and finally a wrong old password.
        submit("", "new123", "请填写旧密码~")
        submit("old123", "", "请填写新密码~")
        submit("old123", "new12", "新密码至少6位~")
        submit("bad123", "new123", "旧密码错误")
        // Only the old password is retyped. The new field still holds new123 from the last submit,
        // so only the gateway failure stops the change, and the session must survive it.
        Host.gatewayDown("/user/changepasswd") { pwd.type(R.id.oldPassword, "old123"); pwd.click(R.id.submitUpdatePwd) }
        assertTrue(spf.isLogin)
        submit("old123", "new123", "密码修改成功")
        val next = started()!!
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The login screen clears the task, so no logged-in screen stays behind it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(spf.isLogin)
        assertEquals("", spf.userId)

        assertTrue(logIn(phone, "new123").isFinishing)
    }

    // ---- 11 settings, 12 about, 13 web pages ----

    @Test
    fun settings_logoutHidesLoginRows_andRowsOpenTheirScreens() {
        logIn("13800000003", "123456")
        val settings = open(UserSettingActivity::class.java).get()
        // These are the two rows shown only while logged in.
        val rows = listOf(R.id.rl_change_password, R.id.login_out).map { settings.findViewById<View>(it) }
        assertTrue(rows.all { it.visibility == View.VISIBLE })

        // Maps each row to the screen it must start; the agreement row also passes the tag
        // UserAgreement.
        val opens = mapOf(R.id.rl_change_password to UpdatePwdActivity::class.java, R.id.rl_about_us to AboutUsActivity2::class.java,
            R.id.rl_user_agreement to WebViewActivity::class.java, R.id.checkout_waiter to WaiterActivity::class.java)
        for ((row, screen) in opens) {
            settings.click(row)
            // Taken right after each click, so every row is checked against its own start.
            val next = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, next?.component?.className)
            if (screen == WebViewActivity::class.java) assertEquals("UserAgreement", next.getStringExtra("tag"))
        }

        settings.click(R.id.login_out)
        // Lets any work queued by the logout click run before the rows are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(rows.all { it.visibility == View.GONE })
        assertFalse(spf.isLogin)
        assertEquals("", spf.userId)
        // Opened again while logged out, the rows stay hidden.
        val again = open(UserSettingActivity::class.java).get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.login_out).visibility)
    }

    @Test
    fun about_showsVersion_opensSite_andToastsBuglyVersion() {
        val about = open(AboutUsActivity2::class.java).get()
        assertTrue("示例 Android v1.1.3.1" in Host.texts(about.window.decorView))
        about.click(R.id.tv_aboutUs_version)
        assertEquals(AppConfig.Bugly_VERSION, ShadowToast.getTextOfLatestToast())
        about.click(R.id.tv_aboutUs_web)
        val web = open(shadowOf(app).nextStartedActivity, WebViewActivity::class.java)
        // This is the URL AppConfig.WEB_HOST gives when evvitro.backend is set: the property, then
        // /web/, then the tag.
        assertEquals("${System.getProperty("evvitro.backend")}/web/AboutUs",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun webPages_loadThePageOfTheirTag() {
        for ((tag, title) in listOf("CustomerService" to "在线客服", "AboutUs" to "关于我们", "UserAgreement" to "用户协议")) {
            val web = open(WebViewActivity::class.java, Intent().putExtra("tag", tag)).get()
            assertTrue(title in Host.texts(web.findViewById(R.id.ubar_web)))
            val url = shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl
            assertEquals("${System.getProperty("evvitro.backend")}/web/$tag", url)
            // Fetches the page over HTTP and checks that its heading matches the toolbar title, so
            // the tag, title and page all agree.
            assertTrue(URL(url).readText().contains("<h1>$title</h1>"))
        }
    }

    // ---- 10 My page ----

    private fun mainOnMyTab(): ActivityController<MainActivity> {
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.5680; longitude = 113.9910 }
        // A fixed GPS fix gives MainActivity the same location on every run.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(here)
        val main = open(MainActivity::class.java)
        // Tab index 2 is the My page, whose 我的订单 row is awaited below.
        main.get().findViewById<TabLayout>(R.id.mHomeTabLayout).getTabAt(2)!!.select()
        // The pager scrolls as it is drawn.
        val screen = main.get().window.decorView
        val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Draws into a 1×1 bitmap on each poll, for up to five seconds, until 我的订单 appears in the
        // view tree.
        assertTrue(Host.idleUntil(5) { screen.draw(canvas); "我的订单" in Host.texts(screen) })
        // Drops the starts made while opening, so a test sees only the starts its own clicks
        // cause.
        shadowOf(app).clearNextStartedActivities()
        return main
    }

    @Test
    fun myPage_notLoggedIn_sendsToLogin() {
        val main = mainOnMyTab().get()
        assertEquals(listOf("未登录"), Host.texts(main.findViewById(R.id.tv_associatedUser)))
        // Both the order row and the user line send a logged-out user to login, tagged MyFragment.
        for (row in listOf(R.id.rl_my_order, R.id.tv_associatedUser)) {
            main.click(row)
            val next = shadowOf(app).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, next?.component?.className)
            assertEquals("MyFragment", next.getStringExtra(LoginActivity.TAG))
        }
    }

    @Test
    fun myPage_showsProfileAndBalance_andOpensItsScreens() {
        val phone = newPhone()
        register(phone, "abc123")
        logIn(phone, "abc123")
        val main = mainOnMyTab().get()
        // The balance arrives over the network, so the test waits for it; a new account shows
        // ￥0.00.
        assertTrue(Host.idleUntil { "￥0.00" in Host.texts(main.findViewById(R.id.balance)) })
        assertTrue(phone in Host.texts(main.findViewById(R.id.personal_data)))
        assertTrue("未关联" in Host.texts(main.findViewById(R.id.tv_associatedUser)))

        main.click(R.id.rl_my_order)
        assertEquals(OrderActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        main.click(R.id.rl_setup)
        assertEquals(UserSettingActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        main.click(R.id.rl_kefu)
        assertEquals("CustomerService", shadowOf(app).nextStartedActivity?.getStringExtra("tag"))

        main.click(R.id.tv_associatedUser)
        // The associate prompt is simply dismissed with its negative button.
        dialogWith("亲，关联乐享&支付宝会员，可以享受更多优惠哦~")!!.getActionButton(WhichButton.NEGATIVE).performClick()

        main.click(R.id.rl_my_phoneCustomerService)
        dialogWith("温馨提示")!!.getActionButton(WhichButton.POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Granting the permission the call button asks for lets it start ACTION_CALL.
        assertTrue(Host.answerPermissions(main, grant = true))
        assertEquals(Intent.ACTION_CALL, started()?.action)
    }

    /**
     * Balance answers that arrive after the page is destroyed, or that fail at a gateway, must
     * leave no amount on screen.
     */
    @Test
    fun myPage_balanceAnsweredAfterLeavingOrByAFailingGateway_isPassedOver() {
        logIn("13800000001", "123456")
        // The page asks again on resume, and is gone before the answer comes.
        mainOnMyTab().pause().resume().pause().stop().destroy()
        // Lets the destroyed page's pending answers arrive before the next page opens.
        Host.quiet()
        Host.gatewayDown("/user/getUserMoreInfo") {
            val main = mainOnMyTab().get()
            Host.quiet()
            assertFalse(Host.texts(main.findViewById(R.id.balance)).any { it.startsWith("￥") })
        }
    }

    /** Logged in again on another device: the old key's signature is refused (50010), and the page asks to log in. */
    @Test
    fun myPage_keyReplacedOnAnotherDevice_asksToLogInAgain() {
        val phone = newPhone()
        register(phone, "abc123")
        logIn(phone, "abc123")
        val controller = mainOnMyTab()
        val main = controller.get()
        assertTrue("signature with the login key accepted", Host.idleUntil { "￥0.00" in Host.texts(main.findViewById(R.id.balance)) })

        // Logs the same account in again directly through the API, as another device would, so the
        // key the app stored no longer matches.
        val other = Req.apiUbox.login(phone, Sign.getUserPasswordMD5("abc123"), "ssl").execute()
        assertNotNull(other.body())
        // Pausing and resuming makes the page ask again, this time signed with the old key.
        controller.pause().resume()
        dialogWith("您在其它设备上登录啦，请重新登录！")!!.getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the dialog opens login with the task cleared.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
