package com.evvitro

/**
 * 应用配置
 *
 * The backend hosts are settings: the system property "evvitro.backend" (for example
 * http://127.0.0.1:8765) points every host at one server on this machine (their paths do not
 * overlap); unset, the app talks to the production hosts.
 */
object AppConfig {

    @JvmField
    val MY_DEBUG_ROBOT = false

    @JvmField
    val MY_LOGIN_DEBUG = false

    const val Bugly_VERSION = "4.1.9.3"

    /**
     * Read once, when AppConfig is first used. Setting the property later changes no host.
     */
    private val backend: String? = System.getProperty("evvitro.backend")

    private fun host(production: String) = backend?.let { "$it/" } ?: production

    val UBOX_HOST = host("https://client.vendor.example/")
    val ROBOT_HOST = host("http://deliveryrobot.shopbox.example/")
    val ROBOT_DEV_HOST = host("http://deliveryrobot.dev.vendor.example/")
    val YSERA_HOST = host("http://ysera.vendor.example/")
    val BEAN_HOST = host("http://deliveryrobot.dev.vendor.example/")

    /** Web pages shown by WebViewActivity, one per tag: CustomerService, AboutUs, UserAgreement. */
    val WEB_HOST = backend?.let { "$it/web/" } ?: "https://www.vendor.example/"
}
