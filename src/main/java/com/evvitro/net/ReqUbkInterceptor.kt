/*
 * Appends a fixed set of query parameters to every outgoing request URL: device id, client
 * version, device model, OS release, sign type and the stored user id. intercept copies the
 * request URL into a builder, adds each map entry as an already-encoded parameter, then proceeds
 * with the rebuilt request.
 */
package com.evvitro.net

import android.os.Build
import com.evvitro.App
import com.minovio.ext.getSpf
import okhttp3.Interceptor
import okhttp3.Response

class ReqUbkInterceptor : Interceptor {
    val SIGN_STRING = "sign"
    val CLIENT_VERSION = "clientversion"
    val DEVICE_NO = "device_no"
    val IMEI = "imei"
    val MACHINE_TYPE = "machine_type"
    val OS = "os"
    val CHANNEL_ID = "channel_id"
    val UID = "u"
    val DEVICE_ID = "device_id"
    val TIMESTAMP = "timestamp"
    val WAKE_ID = "wake_id"
    val CARRIER_TYPE = "carrier_type"
    val NET_TYPE = "net_type"

    val SIGN_TYPE = "s"
    val TYPE_SSL = "type"

    val DEVICE_ID_VALUE = "2"

    var UID_VALUE = ""
    var VERISION = "verision"

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val httpUrl =
            request.url
                .newBuilder()

        // add appends, so a name already in the URL ends up present twice rather than replaced.
        for ((key, value) in getQueryMap()) {
            httpUrl.addEncodedQueryParameter(key, value)
        }

        return chain.proceed(
            request.newBuilder().url(httpUrl.build()).build()
        )
    }


    /**
     * A new map is built on every request, and userId is read from preferences each time, so a
     * changed user shows up on the next call.
     */
    private fun getQueryMap(): Map<String, String> {
        val map = hashMapOf<String, String>()
        map[DEVICE_ID] = DEVICE_ID_VALUE
        map[CLIENT_VERSION] = "1.1.3.1"
        map[MACHINE_TYPE] = Build.MODEL
        map[OS] = Build.VERSION.RELEASE //操作系统版本
        map[SIGN_TYPE] = "4"
        map[UID] = App.getApp().getSpf().userId.toString()
        return map
    }
}
