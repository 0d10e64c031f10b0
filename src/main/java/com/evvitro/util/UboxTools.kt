/*
 * Gathers device and network facts and produces RSA signatures over request data. Each getter asks
 * a system service on the given Context and returns an empty string, a fixed value or 0 when the
 * data is absent. Both signing methods take the same path. They load a key from privateKey through
 * Sign, reduce the input to a summary through Sign, sign the summary's UTF-8 bytes with
 * SHA1WithRSA and Base64-encode the result. getStrSignValue first builds a sorted, URI-encoded
 * query string from a map and also URI-encodes the signature. getStrSignValue2 signs a single
 * string as is.
 */
package com.evvitro.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

import com.norvetra.log.L

import java.security.Signature
import java.util.Hashtable

object UboxTools {
    /**
     * 获取App的版本号
     */
    fun getVersion(context: Context): String {
        val manager = context.packageManager
        // Stays empty if the package lookup throws, so callers get "" instead of an exception.
        var version = ""
        try {
            //getPackageName()是当前应用的包名
            val info = manager.getPackageInfo(context.packageName, 0)
            version = info.versionName //如2.0
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * mac地址
     *
     */
    fun getMacAddress(context: Context): String {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        // A null connection info yields an empty string rather than null.
        return info?.macAddress ?: ""
    }

    /**
     * deviceId
     *
     */
    fun getDeviceId(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // When no device ID is reported, a fixed non-empty literal is returned instead.
        return tm.deviceId ?: "123456"
    }


    /**
     * 返回网络类型
     *
     * @return 0 未知
     * 1 wifi
     * 2G   2
     * 3G   3
     */
    fun getNetType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the method returns 0 before any type check.
        @SuppressLint("MissingPermission") val net = manager.activeNetworkInfo ?: return 0
        when (net.type) {
            ConnectivityManager.TYPE_MOBILE -> {
                val info =
                    manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                // The subtype comes from the mobile network's info, not from the active one. Any
                // subtype not listed, such as LTE, falls through to the final return 0.
                when (info.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA -> return 2
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA -> return 3
                    else -> {
                    }
                }
            }
            ConnectivityManager.TYPE_WIFI -> return 1
            else -> {
            }
        }
        return 0
    }

    /**
     * 返回运营商类型
     *
     * @return 0 未知
     * 1 移动
     * 2 联通
     * 3 电信
     */
    fun getCarrierType(context: Context): Int {
        var type = 0
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperator = tm.simOperator
        if (simOperator != null) {
            // This is an exact string match on the SIM operator code, and two codes map to 1. Any
            // other non-null code gives 0, the same as a null operator.
            type = if (simOperator == "46000" || simOperator == "46002") {
                1
            } else if (simOperator == "46001") {
                2
            } else if (simOperator == "46003") {
                3
            } else {
                0
            }
        }
        return type
    }


    /**
     * 获取签名
     *
     * @param hashMap 参与签名的参数
     * @param privateKey 私钥
     */
    fun getStrSignValue(hashMap: Map<String, String>, privateKey: String): String {
        var result = ""
        val sb = StringBuffer()
        val list = ArrayList<String>()
        val hashtable = Hashtable<String, String>()

        // Keys go into a list for sorting and values into a table for lookup by key.
        for ((key, value) in hashMap) {
            hashtable[key] = value
            list.add(key)
        }

        //对所有传入参数按照字段名的 ASCII 码从小到大排序
        list.sortWith(Comparator { obj, anotherString -> obj.compareTo(anotherString) })

        //拼接参数
        val count = list.size
        // Example: {b=2, a="x y"} sorts to a, b and joins as a=x%20y&b=2. String.compareTo orders
        // by character code, so "B" sorts before "a".
        for (i in 0 until count) {
            sb.append(list[i])
            sb.append("=")
            sb.append(Uri.encode(hashtable[list[i]]))
            // This is true for every index but the last, so no trailing & is added.
            if (i <= list.size - 2) {
                sb.append("&")
            }
        }
        val joinedParams = sb.toString()

        L.d("PRIVATE_KEY", "排序结果 = $joinedParams")
        try {
            val key = Sign.getUboxPrivateKey(privateKey)
            // A null key makes !! throw inside the try, so the method then returns "".
            L.d("PRIVATE_KEY", "获得的privateKey = ${key!!.algorithm}")

            // The summary from Sign is what gets signed, not joinedParams itself.
            val sign = Sign.getUboxSummary(joinedParams)
            L.d("PRIVATE_KEY", "生成摘要结果 ＝ $sign")

            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initSign(key)
            signature.update(sign.toByteArray(charset("utf-8")))
            val SignResult = Base64.encode(signature.sign())
            result = SignResult
            L.d("PRIVATE_KEY", "最终签名结果1 ＝ $SignResult")
            // Only this method URI-encodes the Base64 signature. getStrSignValue2 returns it
            // unencoded.
            result = Uri.encode(SignResult)
            L.d("PRIVATE_KEY", "最终签名结果2 ＝ $result")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    //对 currentTime 签名，结果不做 Uri 编码
    fun getStrSignValue2(currentTime: String, privateKey: String): String {
        var signatureResult = ""
        try {

            val key = Sign.getUboxPrivateKey(privateKey)
            L.d("PRIVATE_KEY", "获得的privateKey = ${key!!.algorithm}")

            // currentTime goes straight to Sign.getUboxSummary, with no sorting or encoding.
            val sign = Sign.getUboxSummary(currentTime)
            L.d("PRIVATE_KEY", "生成摘要结果 ＝ $sign")

            L.d("currentTime", " ＝ $currentTime")

            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initSign(key)
            signature.update(sign.toByteArray(charset("utf-8")))
            val SignResult = Base64.encode(signature.sign())
            signatureResult =
                SignResult
            L.d("PRIVATE_KEY", "最终签名结果1 ＝ $SignResult")
            L.d("PRIVATE_KEY", "最终签名结果2 ＝ $signatureResult")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return signatureResult
    }
}
