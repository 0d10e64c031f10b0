/*
 * Adds fixed device and user query parameters to every request. POST requests carrying a form or
 * an empty body get their form rebuilt with a signature and a timestamp in seconds appended.
 * UboxTools computes the signature over the sorted form fields plus that timestamp, using the
 * private key kept in the app's preferences.
 */
package com.evvitro.net

import android.os.Build
import com.evvitro.App
import com.evvitro.util.UboxTools
import com.minovio.ext.getSpf
import java.util.HashMap
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class ReqInterceptor : Interceptor {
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


    //OK的拦截器接口
    override fun intercept(it: Interceptor.Chain): Response {
        var request = it.request()
        val builder = request.newBuilder()

        //如果url有公共参数 就在这里加
        val  oldUrl  = request.url
        val urlBuilder = oldUrl.newBuilder()

        // addEncodedQueryParameter appends, so a key already in the URL is sent twice.
        for ( (key, value) in getQueryMap()) {
            urlBuilder.addEncodedQueryParameter(key, value)
        }
        builder.url(urlBuilder.build())

        //只有post请求才需要加入验签参数; a JSON or multipart body goes on as it is
        if (request.method == "POST" && (request.body is FormBody || request.body?.contentLength() == 0L)) {

            val formBuilder = FormBody.Builder()
            val body = request.body

            //把已有的参数大家拿出来
            val tree = TreeMap<String, String>()
            // Truncated seconds: 1234567 ms gives "1234".
            val timeStamp = (System.currentTimeMillis() / 1000).toString()
            // TreeMap keeps keys sorted, so field order does not change what is signed; the query
            // parameters are not included.
            tree.put(TIMESTAMP, timeStamp)
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    tree.put(body.name(i), body.value(i))
                }
                // The original fields are copied first, so sign and timestamp come last in the new
                // form.
                for (i in 0 until body.size) {
                    formBuilder.add(body.name(i), body.value(i))
                }
            }
            val strSignValue =
                UboxTools.getStrSignValue(tree, App.getApp().getSpf().privateKey.toString())
            formBuilder.add(SIGN_STRING, strSignValue)
            formBuilder.add(TIMESTAMP,timeStamp)
            builder.post(formBuilder.build())
        }

        return it.proceed(builder.build())
    }


    /**
     * HashMap has no fixed order, so these parameters may be appended in any order.
     */
    private fun getQueryMap(): MutableMap<String, String> {
        val queryParamsMap = HashMap<String, String>()
        queryParamsMap.put(DEVICE_ID, DEVICE_ID_VALUE)
        queryParamsMap.put(CLIENT_VERSION, "5.8.7")
        queryParamsMap.put(MACHINE_TYPE, Build.MODEL)
        queryParamsMap.put(OS, android.os.Build.VERSION.RELEASE)
        queryParamsMap.put(IMEI, "123456")
        queryParamsMap.put(UID, App.getApp().getSpf().userId.toString())
        queryParamsMap.put(SIGN_TYPE, "4")
        return queryParamsMap
    }


}
