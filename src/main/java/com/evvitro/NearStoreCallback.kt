/*
 * Turns a location fix into a nearby-store request and passes the response data to the supplied
 * callback.
 */
package com.evvitro

import com.baidu.location.BDLocation
import com.evvitro.data.base.launchReq
import com.evvitro.net.Req

class NearStoreCallback(private val activity: MainActivity, private val call: (Any) -> Unit) : (BDLocation) -> Unit {

    override fun invoke(it: BDLocation) {
        // Coordinates are sent as strings, with a fixed distance of 10000.
        val map = mapOf("lat" to "${it.latitude}", "distance" to "10000", "lng" to "${it.longitude}")
        activity.launchReq({ Req.apiRobot.nearStoreList(map) }, {
            call(it.data)
        })
    }

}
