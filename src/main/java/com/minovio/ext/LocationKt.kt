/*
 * Builds a Baidu LocationClient set up for one high-accuracy fix and wires its listener, but does
 * not start it; the caller starts the returned client. Every received result stops the client
 * first. GPS, network and offline fixes then go to success. Any other location type goes to error
 * and is followed by a toast.
 */
package com.minovio.ext

import android.content.Context

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.norvetra.log.L

fun Context.getLocationInfo(
    success: (BDLocation) -> Unit,
    error: (BDLocation) -> Unit = { shortToast("定位失败") }
): LocationClient {
    L.d("开始定位")
    val mLocationClient = LocationClient(applicationContext)
    mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            if (bdLocation.locType == BDLocation.TypeGpsLocation
                || bdLocation.locType == BDLocation.TypeNetWorkLocation
                || bdLocation.locType == BDLocation.TypeOffLineLocation
            ) {
                mLocationClient.stop()
                success(bdLocation)
                L.d("定位成功啦~${bdLocation.longitude}")
            } else {
                mLocationClient.stop()
                error(bdLocation)
                shortToast("定位失败啦~")
            }
        }
    })
    val option = LocationClientOption()
    option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
    option.setCoorType("bd09ll")
    // A scan span of 0 asks for one location rather than periodic updates.
    option.setScanSpan(0)
    option.isOpenGps = true
    option.setLocationNotify(false)
    option.setIgnoreKillProcess(false)
    option.SetIgnoreCacheException(false)
    // 5 * 60 * 1000 is 300000 ms, five minutes.
    option.setWifiCacheTimeOut(5 * 60 * 1000)
    option.setEnableSimulateGps(false)
    mLocationClient.locOption = option
    return mLocationClient
}
