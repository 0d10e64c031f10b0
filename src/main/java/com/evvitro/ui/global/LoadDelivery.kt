/*
 * Fetches the store state, saves it to preferences, then picks delivery 1 if it equals business,
 * or otherwise toasts and picks 2. Null data changes nothing.
 */
package com.evvitro.ui.global

import com.evvitro.util.ext.launchReqSuspend2
import com.minovio.ext.dialog.toast
import com.minovio.ext.getSpf

internal suspend fun SubmitOrderActivity.loadDelivery() {
    val obj =
        launchReqSuspend2({ requestStoreState() })
    dissLoad()
    obj.data?.let { state ->
        getSpf().storeState = state
        if (state == business) {
            setDelivery(1)
        } else {
            toast("亲,机器人正在休息,建议您选择自取哦~")
            setDelivery(2)
        }
    }
}
