/*
 * Suspending call that asks Req.apiRobot.checkStoreState about the store id saved in preferences.
 */
package com.evvitro.ui.global

import com.evvitro.net.Req
import com.minovio.ext.getSpf

internal suspend fun SubmitOrderActivity.requestStoreState() =
    Req.apiRobot.checkStoreState(getSpf().storeId.toString())
