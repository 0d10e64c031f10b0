/*
 * Requests the machine groups for one store and hands the first group's nodes to the callback, or
 * shows a toast when the list is null or empty.
 */
package com.evvitro

import com.evvitro.data.VmBean
import com.evvitro.net.Req
import com.evvitro.util.ext.launchReqSuspend2
import com.minovio.ext.dialog.toast

/**
 * 根据商店id获取该商店的所有机器
 * */
class StoreVmsFetcher(private val activity: MainActivity, private val storeId: String, private val call: (List<VmBean>) -> Unit) {

    suspend operator fun invoke() {
        val vmListData = activity.launchReqSuspend2({ Req.apiRobot.getStoreVms(mapOf("store_id" to storeId)) })

        val storeVMList = vmListData.data
        // Only the first entry's nodes are used, and any later entries are ignored.
        if (storeVMList != null && storeVMList.size > 0) {
            call(storeVMList[0].nodes)
        } else {
            activity.toast("没有便利店信息！")
        }
    }
}
