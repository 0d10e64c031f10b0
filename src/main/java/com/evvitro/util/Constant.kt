/*
 * Holds app-wide values: a result code, server hosts, the push notification channel id, and
 * mutable global flags and values.
 */
package com.evvitro.util

object Constant {

    const val resultCode_nearStoreActivity = 100

    const val baseUrl = "https://client.shopbox.example/"

    const val robotHostDev = "http://deliveryrobot.dev.shopbox.example/"

    const val yseraHost = "http://ysera.shopbox.example/"

    var killProcessInonRestoreInstanceState = false

    /**
     * Starts as AppConfig.ROBOT_HOST, but as a var it can be reassigned at runtime.
     */
    var robotHost = com.evvitro.AppConfig.ROBOT_HOST

    var isUseful = 0
    var isUseful_yes = 1
    var isUseful_no = 0

    const val checkoutDevice = 50010


    const val pushChannelId = "push"
}
